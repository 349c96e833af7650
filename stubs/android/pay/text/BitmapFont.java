package android.pay.text;

import app.display.Graphics;
import app.display.TextFont;

/**
 * Stand-in for the SMS billing SDK's bitmap font. Its glyph images are not part of this
 * project, so it measures and draws with the given device font; the layer is only kept.
 */
public class BitmapFont {

	private final TextFont font;

	private int layer;

	public BitmapFont(TextFont font) {
		this.font = font;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public int stringWidth(String s) {
		return font.stringWidth(s);
	}

	/** The width of one glyph cell, that of a full-width character. */
	public int charWidth() {
		return font.charWidth('\u5bbd');
	}

	public int substringWidth(String s, int offset, int length) {
		return font.stringWidth(s.substring(offset, offset + length));
	}

	public int lineHeight() {
		return font.getHeight();
	}

	/** Draws the string with its top left at x, y (the SDK passes anchor 0). */
	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		TextFont saved = g.getFont();
		g.setFont(font);
		g.drawString(s, x, y, 20);
		g.setFont(saved);
	}
}
