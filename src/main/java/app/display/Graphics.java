/*
 * Draws J2ME-style shapes, images and text onto an Android Canvas held in a public field that
 * callers may swap between frames. Shapes share one Paint and text uses a separate anti-aliased
 * Paint; both always draw in the stored colour, made opaque. Every anchored call first moves the
 * anchor point to the top-left corner through alignX and alignY, and then draws. setClip tracks
 * the save count of the current canvas so that each call can unwind the previous clip before
 * setting the new one. drawRegion wraps its translate, matrix and clip in its own save and
 * restore, so the clip from setClip is untouched afterwards.
 */
package app.display;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * J2ME style drawing over an Android {@link Canvas}. Anchors are the J2ME ones (HCENTER 1,
 * VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32, BASELINE 64; 0 is TOP|LEFT), and the clip is
 * replaced by setClip, not intersected.
 *
 */
public final class Graphics {

	/**
	 * These bits match the J2ME anchor values. LEFT and TOP need no constant, because alignX and
	 * alignY return 0 whenever none of the other bits is set.
	 */
	private static final int HCENTER = 1;
	private static final int VCENTER = 2;
	private static final int RIGHT = 8;
	private static final int BOTTOM = 32;
	private static final int BASELINE = 64;

	/** The canvas drawn on; DisplaySurface replaces it with each locked surface canvas. */
	public Canvas canvas;

	/** The canvas the clip save count belongs to. */
	private Canvas clipCanvas;

	/** The save count of clipCanvas before the clip was set. */
	private int clipBase;

	/** The current colour, RGB without alpha. */
	private int color;

	private TextFont font;

	/**
	 * Filled and stroked shapes share this paint, so every drawing method sets the style itself
	 * before it draws.
	 */
	private final Paint paint = new Paint();

	/**
	 * Text gets its own paint, so the font settings that applyTo writes into it never affect shape
	 * drawing.
	 */
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * drawRegion reuses this matrix on every call instead of allocating a new one.
	 */
	private final Matrix matrix = new Matrix();

	public Graphics(final Canvas canvas) {
		this.canvas = canvas;
		// The paint starts as opaque black, which agrees with the color field's initial value of
		// 0.
		paint.setColor(0xFF000000);
		paint.setStrokeWidth(1);
		// With a 1-pixel stroke, square caps reach half a pixel past each end point, so drawLine
		// covers both end pixels.
		paint.setStrokeCap(Paint.Cap.SQUARE);
	}

	/**
	 * Sets the colour; the alpha byte is ignored and the colour drawn opaque.
	 */
	public void setColor(final int rgb) {
		// Only the low 24 bits are stored, so getColor gives back the same RGB whatever alpha was
		// passed. Example: 0x80FF0000 is stored as 0xFF0000.
		color = rgb & 0xFFFFFF;
		paint.setColor(0xFF000000 | color);
	}

	public int getColor() {
		return color;
	}

	public void setFont(final TextFont font) {
		this.font = font;
	}

	public TextFont getFont() {
		if (font == null) {
			// When no font has been set, the shared instance is used, so drawString always has a
			// font to measure with.
			font = TextFont.getInstance();
		}
		return font;
	}

	/**
	 * Replaces the clip with the given rectangle.
	 */
	public void setClip(final int x, final int y, final int w, final int h) {
		// The first call on a given canvas records that canvas's save count. Later calls on the
		// same canvas restore to that count first, which drops the previous clip so the new one
		// replaces it rather than intersecting it.
		if (canvas != clipCanvas) {
			clipCanvas = canvas;
			clipBase = canvas.getSaveCount();
		} else {
			canvas.restoreToCount(clipBase);
		}
		// This save is the level that restoreToCount unwinds on the next call. Example: save count
		// 1 gives clipBase 1, this save raises the count to 2, and the next setClip restores to 1.
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	/**
	 * Fills the rectangle in the current colour; nothing is drawn when w or h is 0 or less.
	 */
	public void fillRect(final int x, final int y, final int w, final int h) {
		if (w <= 0 || h <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		// Canvas treats the right and bottom edges as exclusive, so exactly w by h pixels are
		// filled.
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	/**
	 * Fills the rectangle in the given ARGB colour, leaving the current colour as it is.
	 */
	public void fillAlphaRect(final int x, final int y, final int w, final int h, final int argb) {
		if (w <= 0 || h <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(argb);
		canvas.drawRect(x, y, x + w, y + h, paint);
		// The opaque current colour is put back because paint is shared. Without this line, later
		// shapes would be drawn in the ARGB colour.
		paint.setColor(0xFF000000 | color);
	}

	/**
	 * Outlines the rectangle, covering (w + 1) x (h + 1) pixels.
	 */
	public void drawRect(final int x, final int y, final int w, final int h) {
		// A width or height of 0 is still drawn. Example: drawRect(5, 5, 0, 0) fills the single
		// pixel at 5, 5 four times.
		if (w < 0 || h < 0) {
			return;
		}
		// Each side is a 1-pixel fill rather than a stroke, so the corners land on whole pixels.
		// Example: x 2 and w 3 give a top edge covering x 2 to 5.
		fillRect(x, y, w + 1, 1);
		fillRect(x, y + h, w + 1, 1);
		fillRect(x, y, 1, h + 1);
		fillRect(x + w, y, 1, h + 1);
	}

	/**
	 * Draws a one pixel line, both end points included.
	 */
	public void drawLine(final int x1, final int y1, final int x2, final int y2) {
		paint.setStyle(Paint.Style.STROKE);
		// The 0.5 offsets put the stroke on pixel centres, so a 1-wide line covers whole pixels
		// instead of straddling two.
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
	}

	/**
	 * Outlines a rounded rectangle; arcW and arcH are the arc diameters.
	 */
	public void drawRoundRect(final int x, final int y, final int w, final int h, final int arcW, final int arcH) {
		paint.setStyle(Paint.Style.STROKE);
		// Canvas takes corner radii, so each diameter is halved. Example: arcW 8 gives an x radius
		// of 4.
		canvas.drawRoundRect(new RectF(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f), arcW / 2f, arcH / 2f, paint);
	}

	/**
	 * Draws the image with its anchor point at x, y; a null image draws nothing.
	 */
	public void drawImage(final Image img, int x, int y, final int anchor) {
		if (img == null) {
			return;
		}
		// Subtracting the anchor offset gives the top-left corner. Example: a 20-wide image drawn
		// with HCENTER at x 50 starts at x 40.
		x -= alignX(img.getWidth(), anchor);
		y -= alignY(img.getHeight(), anchor);
		canvas.drawBitmap(img.getBitmap(), x, y, null);
	}

	/**
	 * Draws a region of the image turned by a J2ME Sprite transform (0 to 7); the anchor applies
	 * to the turned box.
	 */
	public void drawRegion(final Image src, final int xSrc, final int ySrc, final int w, final int h,
			final int transform, int xDest, int yDest, final int anchor) {
		if (src == null || w <= 0 || h <= 0) {
			return;
		}
		// m holds the top two rows of an affine matrix (scaleX, skewX, transX, skewY, scaleY,
		// transY) that maps the source box 0..w by 0..h onto a box at the origin. Example: ROT180
		// with w 10 and h 4 maps point 0,0 to 10,4 and point 10,4 to 0,0.
		float[] m;
		switch (transform) {
		case 1: // MIRROR_ROT180
			m = new float[] { 1, 0, 0, 0, -1, h };
			break;
		case 2: // MIRROR
			m = new float[] { -1, 0, w, 0, 1, 0 };
			break;
		case 3: // ROT180
			m = new float[] { -1, 0, w, 0, -1, h };
			break;
		case 4: // MIRROR_ROT270
			// This matrix swaps x and y, so an h-wide, w-tall box results, which is why boxW and
			// boxH are swapped below.
			m = new float[] { 0, 1, 0, 1, 0, 0 };
			break;
		case 5: // ROT90
			m = new float[] { 0, -1, h, 1, 0, 0 };
			break;
		case 6: // ROT270
			m = new float[] { 0, 1, 0, -1, 0, w };
			break;
		case 7: // MIRROR_ROT90
			m = new float[] { 0, -1, h, -1, 0, w };
			break;
		default: // NONE
			m = new float[] { 1, 0, 0, 0, 1, 0 };
			break;
		}
		// Transforms 4 to 7 exchange the axes, so the anchor is applied to the box after turning.
		// Example: a 16 by 8 region under ROT90 is anchored as 8 wide and 16 tall.
		int boxW = transform >= 4 ? h : w;
		int boxH = transform >= 4 ? w : h;
		xDest -= alignX(boxW, anchor);
		yDest -= alignY(boxH, anchor);
		// The bottom row 0, 0, 1 keeps the matrix affine.
		matrix.setValues(new float[] { m[0], m[1], m[2], m[3], m[4], m[5], 0, 0, 1 });
		canvas.save();
		// concat applies the matrix to drawing coordinates before this translate, so the region is
		// first turned at the origin and then moved to xDest, yDest.
		canvas.translate(xDest, yDest);
		canvas.concat(matrix);
		// The clip is set in source-box coordinates, so only the w by h region survives from a
		// bitmap that is drawn whole at -xSrc, -ySrc.
		canvas.clipRect(0, 0, w, h);
		canvas.drawBitmap(src.getBitmap(), -xSrc, -ySrc, null);
		// restore drops the translate, the matrix and the region clip together, and leaves the
		// save count as it was before this call.
		canvas.restore();
	}

	/**
	 * Draws the string in the current font and colour. VCENTER centres the text's height on y.
	 */
	public void drawString(final String s, int x, int y, final int anchor) {
		if (s == null) {
			return;
		}
		TextFont f = getFont();
		f.applyTo(textPaint);
		// The colour is written on every call because setColor updates only the shape paint, not
		// textPaint.
		textPaint.setColor(0xFF000000 | color);
		x -= alignX(f.stringWidth(s), anchor);
		// Canvas.drawText treats y as the baseline. Without BASELINE, y is first moved to the
		// baseline and then shifted by the anchor. Example: baseline 12, height 16 and VCENTER
		// give y += 12 - 8, so y grows by 4.
		if ((anchor & BASELINE) == 0) {
			y += f.getBaseline() - alignY(f.getHeight(), anchor);
		}
		canvas.drawText(s, x, y, textPaint);
	}

	public void drawChar(final char c, final int x, final int y, final int anchor) {
		drawString(String.valueOf(c), x, y, anchor);
	}

	/**
	 * HCENTER takes priority over RIGHT when both bits are set. Halving uses integer division, so
	 * a width of 15 gives an offset of 7.
	 */
	private static int alignX(final int w, final int anchor) {
		if ((anchor & HCENTER) != 0) {
			return w / 2;
		}
		if ((anchor & RIGHT) != 0) {
			return w;
		}
		return 0;
	}

	/**
	 * VCENTER takes priority over BOTTOM. BASELINE is not handled here; drawString deals with it
	 * before calling this method.
	 */
	private static int alignY(final int h, final int anchor) {
		if ((anchor & VCENTER) != 0) {
			return h / 2;
		}
		if ((anchor & BOTTOM) != 0) {
			return h;
		}
		return 0;
	}
}
