/*
 * Static helpers for a fixed 640x360 screen: drawing bars, digit strips and text, decoding
 * big-endian bytes and length-prefixed short arrays from assets, testing and moving rectangles
 * stored as short[] {x1, y1, x2, y2}, and steering or line-of-sight checks for actors.
 * drawScrollingText keeps its scroll position in offset and lastText between calls, so each call
 * advances the scroll. isPathClear and wrapText read GameWorld state (levelView's map and
 * customFont).
 */
package game;

import app.display.Image;
import app.display.DisplaySurface;
import app.display.Graphics;
import app.display.TextFont;
import com.engine.math.Geometry;
import app.script.Actor;
import game.ui.UiStyle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class GameUtil {

	public static Image background;
	public static Image foreground;

	static Random random = new Random();

	private static int offset = 0;

	private static String lastText = "";

	/**
	 * In the 36-character table digitBase is 26, upperBase 0, and lowerBase -1, since the table
	 * holds no lowercase letters.
	 */
	static final int digitBase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf('0');
	static final int upperBase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf('A');
	static final int lowerBase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf('a');
	static final int alphabetSize = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length();

	/**
	 * Inclusive on both ends: randomPercent(10, 20) draws nextInt(11) and returns 10 to 20; max
	 * below min gives a non-positive bound and nextInt throws.
	 */
	public static int randomPercent(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	// Reads count bytes as a big-endian value; 1 and 2 byte values are sign-extended.
	public static final int readSignedBytes(byte[] buf, int off, int count) {
		int result = 0;
		// The last byte is least significant, and masking with 0xFF << shift drops the sign bits a
		// negative byte carries: {0x12, 0xFE} with count 2 gives 0xFE, then 0x1200, so 0x12FE.
		for (int i = count - 1; i >= 0; --i) {
			int shift = ((count - i - 1) << 3);
			result |= ((0xFF << shift) & (buf[off + i] << shift));
		}
		// Casting sign-extends counts 1 and 2, so a single byte 0xFE yields -2; count 3 stays
		// positive.
		switch (count) {
			case 1:
				result = ((byte) result);
				break;
			case 2:
				result = ((short) result);
				break;
		}
		return result;
	}

	/**
	 * On any load failure prints the stack trace and returns null.
	 */
	public static final Image loadPng(String imgName) {
		Image img = null;
		try {
			img = Image.createImage(new StringBuilder(String.valueOf(imgName)).append(".png").toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return img;
	}

	public static short combineBytes(byte highByte, byte lowByte) {
		// Masking the low byte keeps its sign out of the high bits: (0x01, (byte) 0xFF) gives
		// 0x01FF, which is 511.
		return (short) ((highByte << 8) | (lowByte & 0xFF));
	}

	public static void drawScreen(Graphics g, int x, int y, int color) {
		// Clears the whole 640x360 screen to color 0, whatever the arguments.
		g.setClip(0, 0, 640, 360);
		g.setColor(0);
		g.fillRect(0, 0, 640, 360);
		g.setClip(0, 0, 640, 360);
	}

	public static final void drawBar(Graphics g, int x, int y, int width, int height, int color) {
		int xPoints[] = { 0, 640, 640, 0 };
		int yPoints[] = { y, y, y + height, y + height };
		// The band always starts at column 0 and spans the full 640-pixel width.
		g.fillAlphaRect(0, y, 640, height, color);
	}

	public static final void drawNumbers(Graphics g, Image img, String str, int pos[], int anchor) {
		// The image is a strip of 11 equal cells, digits 0-9 then '-' in cell 10; the position
		// comes from pos[1] and pos[2].
		int w = img.getWidth() / 11;
		int h = img.getHeight();
		int x0 = pos[1];
		int y = pos[2];
		for (int i = 0; i < str.length(); i++) {
			int idx;
			switch (str.charAt(i)) {
				case '-':
					idx = 10;
				break;
				default:
					idx = str.charAt(i) - '0';
			}
			// Clips to this character's cell and shifts the strip left by idx cells: with a
			// 110-pixel strip w is 10, and '7' at i=2 clips at x0+20 and draws the strip at x0-50.
			g.setClip(x0 + i * w, y, w, h);
			g.drawImage(img, (x0 + i * w) - idx * w, y, 20);
		}
		g.setClip(0, 0, 640, 360);
	}

	public static void drawCenteredText(Graphics g, String str, int x, int y, int anchor, int colorText,
			int colorBg) {
		// An x of -1 centers the text on the 640-pixel width using smallFont's measure.
		if (x == -1) {
			x = (640 - UiStyle.smallFont.stringWidth(str)) / 2;
		}
		g.setFont(UiStyle.smallFont);
		g.setColor(colorText);
		g.drawString(str, x, y, anchor);
	}

	public static final void drawScrollingText(Graphics g, String str, int x, int y, int w, int h, int colorText,
			int colorBg) {
		if (str == null || str == "") {
			return;
		}
		if (!lastText.equals(str)) {
			offset = 0;
			lastText = str;
		}
		g.setClip(x, y, w - 3, h);
		drawCenteredText(g, str, x - offset, y, 20, colorText, 11010048);
		// Each call moves the text 6 pixels left; past the string width offset jumps to -w so the
		// text re-enters from the right. With w 100 and width 60: 0, 6 … 60, then -100.
		offset = offset + 6;
		if (offset > UiStyle.smallFont.stringWidth(str)) {
			offset = -w;
		}
		g.setClip(0, 0, 640, 360);
	}

	public static void drawTextList(Graphics graphics, String[] textList, int p1, int p2, int x, int y, int color) {
		for (int i = 0; i < textList.length; i++) {
			// Every line is centered on x 320 with anchor 17, starting at y 100 and stepping by
			// UiStyle.lineHeight.
			drawCenteredText(graphics, textList[i], 320, 100 + UiStyle.lineHeight * i, 17, 0, 16777215);
		}
	}

	public static final void moveRect(short[] rect, int dx, int dy) {
		rect[0] += dx;
		rect[2] += dx;
		rect[1] += dy;
		rect[3] += dy;
	}

	/**
	 * Length goes first as a short, the format readShortArray reads back.
	 */
	public static final void writeShortArray(short[] arr, DataOutputStream outStream) throws IOException {
		int len = arr.length;
		outStream.writeShort(len);
		for (int i = 0; i < len; i++) {
			outStream.writeShort(arr[i]);
		}
	}

	public static boolean isPathClear(int x1, int y1, int x2, int y2) {
		boolean path_clear = true;
		int dx = x2 - x1;
		int dy = y2 - y1;
		// Samples at twice the larger 16-pixel tile distance, at least once, in 8.8 fixed point;
		// the end point is tested, the start is not. (0,0) to (64,0) takes 8 steps of 8 pixels
		// over tiles 0 to 4; tile type 10 blocks.
		int absDx = Math.abs(dx / 16);
		int absDy = Math.abs(dy / 16);
		int maxDistance = Math.max(absDx, absDy);
		maxDistance <<= 1;
		maxDistance = (maxDistance > 0) ? maxDistance : 1;
		int stepX = (dx << 8) / maxDistance;
		int stepY = (dy << 8) / maxDistance;
		int currentX = x1 << 8;
		int currentY = y1 << 8;
		for (int step = 0; step < maxDistance; step++) {
			currentX += stepX;
			currentY += stepY;
			int tileX = (currentX >> 8) / 16;
			int tileY = (currentY >> 8) / 16;
			int tile = GameWorld.levelView.map.typeAt(tileX, tileY);
			if (tile == 10) {
				path_clear = false;
				break;
			}
		}
		return path_clear;
	}

	// Uses an approximate distance; returns false after setting a velocity toward the target,
	// true when no step is taken.
	public static final boolean steerActor(Actor act, int destX, int destY, int speed) {
		boolean reached = true;
		int curX = act.posX;
		int curY = act.posY;
		int dx = destX - curX;
		int dy = destY - curY;
		if (dx < 0)
			dx = -dx;
		if (dy < 0)
			dy = -dy;
		// Approximates distance as max plus 3/8 of min: dx 30, dy 40 gives 70 - 15 - 7 + 3 = 51
		// against a true 50.
		int minVal = (dx > dy) ? dy : dx;
		int dist = dy + dx - (minVal >> 1) - (minVal >> 2) + (minVal >> 3);
		// Steers only while distance exceeds speed * 256; each part is delta * speed / dist
		// shifted left 8, so dx 3000, dy 0, speed 2 gives velocityX 512. When true is returned
		// velocity is left unchanged.
		if (dist != 0 && (speed << 8) < dist && speed != 0) {
			int velX = ((destX - curX) * speed) / dist;
			int velY = ((destY - curY) * speed) / dist;
			act.velocityX = velX << 8;
			act.velocityY = velY << 8;
			reached = false;
		}
		return reached;
	}

	public static boolean rectsIntersect(short r1[], short r2[]) {
		// A rectangle whose x1 equals x2 never intersects; otherwise edges are inclusive, so
		// touching rectangles count.
		return r1[0] != r1[2]
				&& r2[0] != r2[2]
				&& (r1[0] <= r2[2])
				&& (r1[2] >= r2[0])
				&& (r1[1] <= r2[3])
				&& (r1[3] >= r2[1]);
	}

	/**
	 * Breaks at each '|' and before a character that would pass maxWidth; customFont replaces font
	 * when set. "a||b" gives "a", "", "b"; text yielding no lines returns null.
	 */
	public static String[] wrapText(String text, TextFont font, int maxWidth) {
		Vector textlines = new Vector(10, 5);
		StringBuffer subtext = new StringBuffer();

		int i = 0;
		int length = text.length();
		for (; i < length; i++) {
			char c = text.charAt(i);
			if (c == '|') {
				textlines.addElement(subtext.toString());
				subtext.delete(0, subtext.length());
			} else {
				int wSeg = 0;
				int wChar = 0;
				if (GameWorld.customFont == null) {
					wSeg = font.stringWidth(subtext.toString());
					wChar = font.charWidth(c);
				} else {
					wSeg = GameWorld.customFont.stringWidth(subtext.toString());
					wChar = GameWorld.customFont.charWidth();
				}
				if (wSeg + wChar > maxWidth) {
					textlines.addElement(subtext.toString());
					subtext.delete(0, subtext.length());
				}
				subtext.append(c);
			}
		}
		if (i == length && subtext.length() > 0) {
			textlines.addElement(subtext.toString());
		}
		int numlines = textlines.size();
		if (numlines > 0) {
			String[] wrappedText = new String[numlines];
			for (int line = 0; line < numlines; line++) {
				wrappedText[line] = (String) textlines.elementAt(line);
			}
			return wrappedText;
		}
		return null;
	}

	public static Vector cache = new Vector(1);
	static Vector pending = new Vector();

	public static final short[] readShortArray(DataInputStream inStream) throws IOException {
		// A negative length makes the array allocation throw.
		short len = inStream.readShort();
		short[] arr = new short[len];
		for (short i = 0; i < len; ++i) {
			arr[i] = inStream.readShort();
		}
		return arr;
	}

	static String[] textLines = null;

	public static DataInputStream openDataStream(String s) {
		return new DataInputStream(openAsset(s));
	}

	// Maps the angle towards (x, y) to one of six direction indices.
	public static final short regionAt(int x, int y) {
		// 48-80 gives 3, up to 136 gives 0, to 176 gives 4, to 208 gives 2, below 248 gives 5;
		// values under 48 or from 248 give 1.
		final int val = Geometry.angleOf(x, y);
		if (48 <= val && val <= 80) {
			return 3;
		}
		if (80 < val && val <= 136) {
			return 0;
		}
		if (136 < val && val <= 176) {
			return 4;
		}
		if (176 < val && val <= 208) {
			return 2;
		}
		if (208 < val && val < 248) {
			return 5;
		}
		return 1;
	}

	public static boolean rectContains(short r[], int x, int y) {
		return r[0] <= x && r[2] >= x && r[1] <= y && r[3] >= y;
	}

	public static InputStream openAsset(String assetName) {
		try {
			return DisplaySurface.resources.getAssets().open(assetName);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * The unchecked cast lets a checked exception escape undeclared; the RuntimeException return
	 * type lets callers write throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
