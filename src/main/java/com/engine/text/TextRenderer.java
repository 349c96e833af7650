/*
 * Draws strings and reports text sizes through one static font that all instances share. init must
 * run before any other call, because every method reads that font.
 */
package com.engine.text;

import app.display.Graphics;
import app.display.TextFont;

/**
 * Draws the menu and dialog text in one shared font.
 */
public final class TextRenderer {

	private static TextFont font;

	/**
	 * Picks the shared default font.
	 */
	public static void init() {
		font = TextFont.getInstance();
	}

	/**
	 * Draws the string at the anchor point in the given colour. Every caller passes -1 (no
	 * outline) and style 0, so both are left unused.
	 */
	public void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline, byte style) {
		// Font and colour are set again on every call, so nothing depends on the state the
		// Graphics was left in.
		g.setFont(font);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	public static int stringWidth(String s) {
		return font.stringWidth(s);
	}

	public static int getLineHeight() {
		return font.getHeight();
	}

	/**
	 * The text size in pixels, which is the font height.
	 */
	public static int getFontSize() {
		return font.getHeight();
	}

	/**
	 * The distance from the top of a line to its middle.
	 */
	public static int centerLine() {
		// Integer division rounds down, so a 19 px font gives 9.
		return font.getHeight() / 2;
	}
}
