package android.pay.text;

import android.graphics.Paint;

import app.display.Graphics;
import app.display.TextFont;

/**
 * Stand-in for the SMS billing SDK's text helper: the shared bitmap font (none in this
 * project), the screen size, and wrapping and drawing of lines in the default {@link TextFont}.
 */
public class Player {

	/** The SDK's bitmap font; null, since its glyph images are not part of this project. */
	public static BitmapFont font;

	/** Measures text as drawLines draws it. */
	public static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public static int screenWidth;

	public static int screenHeight;

	static {
		TextFont.getInstance().applyTo(textPaint);
	}

	/**
	 * Breaks the text at each '|' (dropped) and before a character that would pass maxWidth.
	 * Null text gives null.
	 */
	public static String[] wrapText(String text, Paint paint, int maxWidth) {
		if (text == null) {
			return null;
		}
		java.util.ArrayList<String> lines = new java.util.ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '|') {
				lines.add(line.toString());
				line.setLength(0);
				continue;
			}
			if (line.length() > 0 && paint.measureText(line.toString() + c) > maxWidth) {
				lines.add(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		return lines.toArray(new String[lines.size()]);
	}

	/**
	 * Draws the lines from index first down the rectangle, one font height apart: centred as a
	 * block for alignment 3, from the top left otherwise. Null lines draw nothing; the layer
	 * (a colour set of the SDK's fonts) is not used here.
	 */
	public static void drawLines(Graphics g, String[] lines, Bounds rect, int layer, int first,
			int alignment) {
		if (lines == null) {
			return;
		}
		TextFont saved = g.getFont();
		TextFont f = TextFont.getInstance();
		g.setFont(f);
		int y = rect.y;
		if (alignment == 3) {
			y += (rect.height - (lines.length - first) * f.getHeight()) / 2;
		}
		for (int i = first; i < lines.length; i++, y += f.getHeight()) {
			if (alignment == 3) {
				g.drawString(lines[i], rect.x + rect.width / 2, y, 17);
			} else {
				g.drawString(lines[i], rect.x, y, 20);
			}
		}
		g.setFont(saved);
	}
}
