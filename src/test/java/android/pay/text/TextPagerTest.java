/*
 * Checks TextPager's line breaking, paging, centring and scrolling in a 640 by 360 layout. Each
 * test paints into an offscreen image and measures the box around the non-zero pixels. bitmapPager
 * sets the static Player.font to take the bitmap-font path, and the @After method clears it, so
 * the test without that font is not affected by the order tests run in.
 */
package android.pay.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.display.Image;
import app.display.TextFont;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextPagerTest {

	@Before
	public void screen() {
		// Sets up the 640 by 360 layout before each test.
		TextLayout.init(640, 360, true);
	}

	@After
	public void noBitmapFont() {
		Player.font = null;
	}

	/** The bitmap font path: a pager made while the SDK has a bitmap font (18 px lines). */
	private static TextPager bitmapPager(int x, int y, int w, int h) {
		Player.font = new BitmapFont(TextFont.create(0, 0, 8));
		TextPager pager = new TextPager();
		pager.useBitmapFont = true;
		pager.rect = new Bounds(x, y, w, h);
		return pager;
	}

	private static Bitmap paint(TextPager pager) {
		Image img = Image.create(640, 360);
		pager.paint(img.getGraphics());
		return img.getBitmap();
	}

	/** The box around the drawn pixels, or null when nothing was drawn. */
	private static Rect ink(Bitmap b) {
		Rect r = null;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				// A new image is all zero, so any pixel that is not zero was drawn.
				if (b.getPixel(x, y) != 0) {
					if (r == null) {
						r = new Rect(x, y, x + 1, y + 1);
					}
					r.union(x, y);
				}
			}
		}
		return r;
	}

	@Test
	public void withoutBitmapFontTheTextHelperWrapsAndCentresTheText() {
		TextPager pager = new TextPager();
		// The box is centred at x 100 + 440 / 2 = 320 and y 100 + 160 / 2 = 180, so two 22 px
		// lines cover about rows 158 to 202.
		pager.rect = new Bounds(100, 100, 440, 160);
		pager.setText("短信付费|确认");
		Rect r = ink(paint(pager));
		// two lines of 22 px centred in the box: about rows 158 to 202, around x 320
		assertTrue(r.toString(), r.top >= 150 && r.bottom <= 206 && r.height() > 30);
		assertTrue(r.toString(), Math.abs(r.centerX() - 320) <= 2);
	}

	@Test
	public void bitmapFontLinesBreakAtBarsAndAtTheBoundsWidth() {
		TextPager pager = bitmapPager(20, 20, 100, 200);
		pager.setText("ABCDEFGHIJKLMNOPQRSTUVWXYZ|end");
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < pager.lineCount; i++) {
			// Every line must fit in the 100 px bounds width.
			assertTrue(pager.lines[i], Player.font.stringWidth(pager.lines[i]) <= 100);
			all.append(pager.lines[i]);
		}
		// The joined lines give back the text without the bar, so wrapping loses nothing but the
		// bar.
		assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZend", all.toString());
		assertEquals("end", pager.lines[pager.lineCount - 1]);
		Rect r = ink(paint(pager));
		assertTrue(r.toString(), r.left >= 20 && r.right <= 120 && r.top >= 20 && r.bottom <= 220);
		// centred as a block: as much room above as below
		assertTrue(r.toString(), Math.abs((r.top - 20) - (220 - r.bottom)) <= 6);
	}

	@Test
	public void pagesHoldTheLinesThatFitTheBoundsHeight() {
		TextPager pager = bitmapPager(20, 20, 200, 60);
		pager.multiColumn = true;
		pager.setText("a|b|c|d|e|f|g");
		// 18 px lines: three fit in 60 px
		assertEquals(3, pager.linesPerPage);
		Rect first = ink(paint(pager));
		// The first page stays within rows 20 to 80.
		assertTrue(first.toString(), first.bottom <= 80);
		// Page 2 is the third page. With 7 lines at 3 a page, it holds only g.
		pager.pageIndex = 2;
		Bitmap last = paint(pager);
		// the third page holds only "g", on its first row
		assertTrue(ink(last).toString(), ink(last).bottom <= 38);
	}

	@Test
	public void aTextOfMoreThanFifteenLinesKeepsThemAllAndItsLastPageDraws() {
		TextPager pager = bitmapPager(20, 20, 0, 60);
		// room for one W a line
		pager.rect = new Bounds(20, 20, Player.font.stringWidth("W") * 3 / 2, 60);
		pager.multiColumn = true;
		pager.setText("WWWWWWWWWWWWWWWWWWWW");
		// the last character joins the line before it
		assertEquals(19, pager.lineCount);
		// pages of three: the seventh holds the last line
		pager.pageIndex = 6;
		Rect r = ink(paint(pager));
		// The single line sits in the first row, 20 to 40.
		assertTrue(r.toString(), r.top >= 20 && r.bottom <= 40);
	}

	@Test
	public void aScrollingLineBouncesOnlyWhenWiderThanItsBounds() {
		TextPager pager = bitmapPager(50, 50, 100, 30);
		pager.scrolling = true;
		pager.setText("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		assertEquals(1, pager.lineCount);
		// over is how many pixels the line is wider than its 100 px bounds.
		int over = pager.textWidth - 100;
		assertTrue(over > 0);
		Rect r = ink(paint(pager));
		assertTrue(r.toString(), r.left >= 50 && r.right <= 150);
		// min and max start at 0 so the first offset, 0, is counted.
		int min = 0;
		int max = 0;
		// The offset is read before each paint, and each paint moves it. The loop runs long enough
		// for the offset to reach both ends, and the asserts expect it to pass over in each
		// direction by at most 3 px.
		for (int i = 0; i < 4 * over / 3 + 8; i++) {
			min = Math.min(min, pager.scrollOffset);
			max = Math.max(max, pager.scrollOffset);
			paint(pager);
		}
		assertTrue(min + " " + over, min < -over && min >= -over - 3);
		assertTrue(max + " " + over, max > over && max <= over + 3);

		// A line that fits sets the offset back to 0, and painting leaves it there.
		pager.setText("AB");
		assertEquals(0, pager.scrollOffset);
		paint(pager);
		assertEquals(0, pager.scrollOffset);
	}
}
