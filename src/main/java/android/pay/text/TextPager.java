package android.pay.text;

import app.display.Graphics;

/**
 * Lays text out as wrapped lines, as pages of lines, or as one scrolling line, then draws it with
 * the bitmap font, the device font, or Player when no bitmap font exists.
 */
public final class TextPager extends TextItem {
	
	private String label = "";
	boolean multiColumn = false;
	boolean scrolling = false;
	public int scrollDir = -1;
	public short scrollOffset = 0;
	public int textWidth = 0;
	public int pageIndex = 0;
	public int columnCount = 0;
	public String[] lines;
	public int lineCount;
	int linesPerPage;
	public String text;
	byte fontId;
	public boolean useBitmapFont;
	public String[] wrapped = null;
	public boolean nativeRender = false;
	public BitmapFont font = Player.font;
	public static int maxLines = 15;

	/**
	 * 构造方法
	 */
	public TextPager() {
		
		// With no shared bitmap font at construction time, both paint and setText always go
		// through Player's wrapping and drawing instead of the lines array.
		if (font == null) {
			nativeRender = true;
		}
		
		rect = new Bounds(0, 0, 0, 0);
		alignment = 3;
		visible = true;
		layerIndex = -1;
		lineCount = 0;
	}
	
	/**
	 * 绘图
	 * 
	 * @param g
	 */
	@Override
	public final void paint(Graphics g) {
		if (!visible)
			return;

		if (nativeRender) {
			Player.drawLines(g, wrapped, rect, layerIndex, 0, alignment);
		} else {

			// Only the non-native path fills lines, so without text there is nothing to draw.
			if (text == null || text == "") {
				return;
			}

			// The font layer is switched only for this paint and restored at the end, so other
			// users of the shared font keep their layer.
			int savedLayer = 0;
			if (layerIndex != -1) {
				savedLayer = font.getLayer();
				font.setLayer(layerIndex);
			}

			if (!multiColumn && !scrolling) {

				// loop over each line and render it to the screen
				for (int i = 0; i < lines.length && lines[i] != null
						&& i <= lineCount; i++) {

					if (useBitmapFont) {

						// if alignment is center
						if (alignment == 3) {
							int x = rect.x
									+ (rect.width - font
											.stringWidth(lines[i])) / 2;
							
							int fontHeight = font.lineHeight();
							// Centres the whole block vertically. For example, a height of 100
							// with 3 lines of 20 gives rect.y + 20, and each later line steps down
							// one line height.
							int y = rect.y
									+ (rect.height - lineCount * fontHeight) / 2;
							// if this is the only line, center vertically
							if (lineCount == 1) {
								y = rect.y + (rect.height - fontHeight) / 2;
							}
							font.drawString(g, lines[i], x, y + (font.lineHeight() * i), 0);
						}
						// align left (default)
						else {
							font.drawString(g, lines[i], rect.x, rect.y
									+ (font.lineHeight() * i), 0);
						}
					}
					// device font
					else {
						// The device font width is estimated as the character count times a fixed
						// character width. Vertical centring uses one line height, so later lines
						// fall below the centre.
						int w = lines[i].length()
								* DeviceFont.charWidth(fontId);
						int h = DeviceFont.lineHeight(fontId);
						int x = 0;
						int y = 0;

						// top-left alignment
						if (alignment == 20) {
							x = rect.x;
							y = rect.y;
						}
						// if alignment is center
						else if (alignment == 3) {
							x = rect.x + (rect.width - w) / 2;
							y = rect.y + (rect.height - h) / 2;
						}
						DeviceFont.drawString(lines[i],
								fontId,
								x,
								y + (DeviceFont.lineHeight(fontId) * i),
								g);
					}
				}

			} else if (!multiColumn && scrolling) {
				// clip to the text bounds
				g.setClip(rect.x, rect.y, rect.width, rect.height
						+ 20);

				if (useBitmapFont) {
					font.drawString(g, lines[0], rect.x + scrollOffset,
							rect.y, 0);
				} else {
					DeviceFont.drawString(lines[0], fontId, rect.x
							+ scrollOffset, rect.y, g);
				}

				// if the text is wider than the bounds
				if (textWidth > rect.width) {

					// The offset may drift up to widthDiff either way before the direction flips,
					// at 3 px per paint. For example, a width of 200 in a 150 box bounces at about
					// ±50.
					int widthDiff = textWidth - rect.width;

					// if the text has scrolled past either edge
					if (rect.x + scrollOffset < rect.x
							- widthDiff
							|| rect.right + scrollOffset > rect.right
									+ widthDiff) {

						// reverse scroll direction
						scrollDir = -scrollDir;
					}

					// move the text
					scrollOffset += scrollDir * 3;
				}

				// restore the full-screen clip
				g.setClip(0, 0, Player.screenWidth,
						Player.screenHeight);
			}

			// multicolumn
			else {

				for (int i = (pageIndex * linesPerPage), j = 0; i < (pageIndex
						* linesPerPage + linesPerPage); i++, j++) {

					if (i < lines.length && lines[i] != null && i <= lineCount) {

						if (useBitmapFont) {
							font.drawString(g, lines[i], rect.x, rect.y
									+ (font.lineHeight() * j), 0);
						} else {
							DeviceFont.drawString(lines[i], fontId, rect.x,
									rect.y
											+ (DeviceFont.lineHeight(fontId) * j),
									g);
						}
					}
				}
			}

			if (layerIndex != -1) {
				font.setLayer(savedLayer);
			}
		} // use bitmap font
	}

	/**
	 * 设置文本
	 * 
	 * @param txt
	 */
	public final void setText(String txt) {

		// 还原变量状态
		lineCount = 0;
		this.text = txt;

		lines = null;
		if (lines == null) {
			// A new array on every call means lines from earlier text never remain. Each character
			// ends at most one line, so a longer text gets one slot per character.
			lines = new String[Math.max(maxLines, txt == null ? 0 : txt.length())];
		}

		if (nativeRender) {
			// Native wrapping uses the screen width minus 10, not rect.width.
			wrapped = Player.wrapText(text, Player.textPaint,
					Player.screenWidth - 10);
		} else {

			String str = text;
			if (lines == null) {
				lines = new String[maxLines];
			}

			if (str != null) {

				if (!scrolling) {
					int currentWidth = 0;
					int clipLength = 0;
					String itemString = "";
					int i = 0;
					int j = 0;
					int k = 0;
					int characterWidth = 0;

					// split the text into lines at '|' and at the bounds width
					for (; i < str.length(); i++, j++) {

						// a separator or the last character ends the line
						if ((str.charAt(i) == '|')
								|| (i == str.length() - 1)) {
							// On the last character j moves past it so the substring includes it.
							// A '|' is dropped, because clipLength skips it. For example, "ab|cd"
							// gives "ab" and "cd".
							if (i == str.length() - 1) {
								j++;
							}

							itemString = str.substring(clipLength, j);

							lines[k] = itemString;
							lineCount++;
							k++;
							currentWidth = 0;
							clipLength = j + 1;
						}
						else {

							// if we have a bitmap font active
							if (useBitmapFont) {
								characterWidth = font.substringWidth(str,
										i, 1);
							}
							// device font active
							else {
								characterWidth = DeviceFont.charWidth(fontId)
										* str.substring(i, i + 1).length();
							}

							// if current width plus this character pushes
							// this line past the right hand side of the bounds
							if (currentWidth + characterWidth > rect.width) {

								// The line is cut before the character that would overflow
								// rect.width, and that character's width starts the next line.
								itemString = str.substring(clipLength, j);

								// set the current line
								lines[k] = itemString;
								lineCount++;

								// increment the line
								k++;

								// the new line starts with this character
								currentWidth = characterWidth;
								clipLength = j;
							}
							// the current line size (pixels) is less than the
							// bounds
							else {
								currentWidth += characterWidth;
							}
						}
					}

					// count columns and the lines of the first column
					if (multiColumn) {
						// Stacks line heights until rect.height is exceeded to count columns.
						// columnCount changes only when a break occurs, and linesPerPage comes
						// from the lines counted before the first break.
						int columnHeight = 0;
						int columns = 1;
						int pageLines = 0;
						boolean nextColumn = false;

						for (int l = 0; l < lines.length && lines[l] != null; l++) {

							if (useBitmapFont) {
								if (columnHeight + font.lineHeight() > rect.height) {
									columnHeight = 0;
									columns++;
									columnCount = columns;
									nextColumn = true;
								}

								columnHeight += font.lineHeight();
							} else {
								if (columnHeight + DeviceFont.lineHeight(fontId) > rect.height) {
									columnHeight = 0;
									columns++;
									columnCount = columns;
									nextColumn = true;
								}
								columnHeight += DeviceFont.lineHeight(fontId);
							}

							// lines before the first column break make up a page
							if (!nextColumn) {
								pageLines++;
								linesPerPage = pageLines;
							}
						}
					}

				} else {
					// a scrolling text is a single line
					lines[0] = str;
					// Scrolling text stays on one line. Its width decides whether paint moves it,
					// and the offset resets so new text starts unshifted.
					lineCount = 1;

					// measure the width of the string
					// if we have a bitmap font active
					if (useBitmapFont && font != null) {
						textWidth = font.stringWidth(str);
					}

					// device font
					else {
						textWidth = DeviceFont.charWidth(fontId)
								* str.length();
					}

					// reset scroll offsets
					scrollDir = -1;
					scrollOffset = 0;
				}
			}
		}
	}
}
