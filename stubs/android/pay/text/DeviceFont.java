package android.pay.text;

import app.display.Graphics;
import app.display.TextFont;

/**
 * Stand-in for the SMS billing SDK's device font: every font id is the default
 * {@link TextFont}, and a character counts as one full-width glyph.
 */
public class DeviceFont {

	public static int charWidth(byte fontId) {
		return TextFont.getInstance().charWidth('\u5bbd');
	}

	public static int lineHeight(byte fontId) {
		return TextFont.getInstance().getHeight();
	}

	/** Draws the string with its top left at x, y. */
	public static void drawString(String s, byte fontId, int x, int y, Graphics g) {
		TextFont saved = g.getFont();
		g.setFont(TextFont.getInstance());
		g.drawString(s, x, y, 20);
		g.setFont(saved);
	}
}
