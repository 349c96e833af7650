package app.display;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Device font measured and applied through an Android {@link Paint}.
 *
 */
public final class TextFont {

	private Paint paint;

	/** The height of the text */
	private int height;

	/** The typeface associated with this <code>TextFont</code>. */
	private Typeface typeface = Typeface.DEFAULT;

	/** The style of the font. */
	private int style = 0;

	private int pad = 0;

	/**
	 * The value used to calculate the size of the font from the paint
	 * attributes.
	 */
	private int sizeKind;

	/** The height minus the font's descent. */
	private int baseline;

	/** The singleton instance of this TextFont */
	private static TextFont instance;

	/**
	 * Creates a new <code>TextFont</code> of the given size kind; face and
	 * style are not applied.
	 */
	public static TextFont create(final int face, final int style, final int size) {
		// Face and style are ignored, so every font uses the default typeface with style 0.
		return new TextFont(0, 0, size);
	}

	/** Creates a new instance of <code>Font</code> */
	private TextFont(final int face, final int style) {
	}

	/**
	 * The multiplier depends on sizeKind: 0 gives 1.85, 8 gives 1.5, anything else 2.35.
	 */
	private TextFont(final int face, final int style, final int sizeKind) {
		this(0, 0);

		// save the size kind
		this.sizeKind = sizeKind;

		// variables for the font size
		double multiplier = 1.85d;

		// case by font size
		switch (sizeKind) {
		case 0:
			multiplier = 1.85d;
			break;

		case 8:
			multiplier = 1.5;
			break;

		default:
			multiplier = 2.35;
			break;
		}

		// instance the paint object used for text rendering
		this.paint = new Paint();

		// Uses the new paint's default text size before applyTo sets the size to height, and
		// truncates. For example, a size of 12 at 1.85 gives 22. The baseline below then uses
		// metrics at the final size.
		this.height = (int) (float) (multiplier * paint.getTextSize());

		// apply the style of this font to the paint object
		applyTo(this.paint);

		// used to determine the baseline of the text/font
		Paint.FontMetricsInt fmi = this.paint.getFontMetricsInt();

		// assign the baseline of this text
		this.baseline =  this.height-fmi.descent;
	}

	/**
	 * Returns the shared default <code>TextFont</code>.
	 *
	 */
	public static TextFont getInstance() {

		// if there is no instance
		if (TextFont.instance == null) {

			// create an instance
			try {

				// On failure the instance stays null, callers get null, and the next call tries
				// again.
				TextFont.instance = new TextFont(0, 0, 0);
			}
			catch (final Exception e) {

				// ignored; the instance stays null
			}
		}

		// return the singleton
		return TextFont.instance;
	}

	/**
	 * 
	 * @return
	 */
	public final int charWidth(final char ch) {
		float width = paint.measureText("" + ch);
		// Truncated toward zero. For example, 7.8 px gives 7.
		return (int) width;
	}

	/**
     * Returns the advance width of the specified string in this
     * <code>Font</code>.
	 * @return the width of the string
	 */
	public final int stringWidth(final String str) {

		// measure the text during paint
		float width = paint.measureText(str);

		return (int) width;
	}

	/**
	 * Apply this type's attributes to the given text painter.
	 * 
	 */
	public final void applyTo(Paint paint) {
		paint.setTypeface(typeface);
		// Style bit 4 sets underline and bit 2 sets italic as a skew of -0.25.
		paint.setUnderlineText((style & 4) == 4);
		boolean bIsItalic = (style & 2) == 2;
		if (bIsItalic) {
			paint.setTextSkewX(-0.25f);
		} else {
			paint.setTextSkewX(0);
		}
		// The text size equals the computed height, so glyphs are drawn at that pixel size.
		paint.setTextSize(height);
	}

	/**
     * Determine the height of this font.
	 * @return the height of this font in pixels
	 */
	public final int getHeight() {
		return height;
	}

	/**
     * Determine the baseline of this font, the height minus the descent.
	 * @return the baseline of this font in pixels
	 */
	public final int getBaseline() {
		return baseline;
	}

}
