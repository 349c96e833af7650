/*
 * Shared fonts in three sizes, layout metrics taken from smallFont, menu gaps and a 16-entry
 * integer color palette. Static fields initialize in declaration order, so the metrics rely on
 * smallFont being declared first.
 */
package game.ui;

import app.display.TextFont;

public final class UiStyle {

	public static final TextFont smallFont = TextFont.create(0, 0, 8);
	public static final TextFont plainFont = TextFont.create(0, 0, 0);
	public static final TextFont largeFont = TextFont.create(0, 0, 16);
	public static final int lineHeight = smallFont.getHeight() - 1;
	public static final int glyphWidth = smallFont.stringWidth("\u5bbd");
	private static final int fontAscent = smallFont.getBaseline();
	public static final int baselineY = fontAscent - (lineHeight >> 1);
	public static final int[] menuGaps = { 20, 33, 17 };
	public static final int[] palette = { 65535, 0, 255, 16711935,
			8421504, 32768, 65280, 8388608, 128, 8421376, 8388736,
			16711680, 12632256, 32896, 16777215, 16776960 };
}
