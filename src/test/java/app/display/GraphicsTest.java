/*
 * Paints into offscreen Images through app.display.Graphics and reads pixels back to check
 * behaviour like J2ME's. setClip replaces the clip, even after the canvas is swapped. fillRect
 * draws opaque and ignores empty sizes. SpriteRotator flips and turns regions, and drawRegion
 * applies the anchor to the turned box.
 */
package app.display;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import game.SpriteRotator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

	@Test
	public void setClipReplacesTheClipAlsoOnANewCanvas() {
		Image img = Image.create(40, 40);
		Graphics g = img.getGraphics();
		// A colour with no alpha byte still draws as opaque red, which is Color.RED.
		g.setColor(0xFF0000);
		g.setClip(0, 0, 10, 10);
		// a second clip outside the first one: J2ME replaces, Android would intersect to nothing
		g.setClip(20, 20, 10, 10);
		g.fillRect(0, 0, 40, 40);
		// Pixel 5,5 lies outside the second clip, so it stays 0.
		assertEquals(0, img.getBitmap().getPixel(5, 5));
		assertEquals(Color.RED, img.getBitmap().getPixel(25, 25));

		// DisplaySurface hands the same Graphics a new canvas each frame
		Bitmap next = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// The canvas field is swapped directly, the way a new frame does it.
		g.canvas = new Canvas(next);
		g.setClip(0, 0, 10, 10);
		g.fillRect(0, 0, 40, 40);
		assertEquals(Color.RED, next.getPixel(5, 5));
		assertEquals(0, next.getPixel(25, 25));
	}

	@Test
	public void fillRectDrawsOpaqueAndNothingWhenEmpty() {
		Image img = Image.create(40, 10);
		Graphics g = img.getGraphics();
		// ScreenTransition and UiStyle pass colours with a zero alpha byte
		g.setColor(0x00414141);
		g.fillRect(0, 0, 10, 10);
		assertEquals(0xFF414141, img.getBitmap().getPixel(5, 5));
		// getColor returns the value as it was set, with alpha 0; only drawing forces the colour
		// opaque.
		assertEquals(0x00414141, g.getColor());
		// a shrinking transition bar reaches w = step - i <= 0
		g.fillRect(30, 0, -5, 10);
		g.fillRect(30, 0, 5, 0);
		// Pixel 27 would be inside a leftward rect from 25 to 30, so both empty fills draw
		// nothing.
		assertEquals(0, img.getBitmap().getPixel(27, 5));
		assertEquals(0, img.getBitmap().getPixel(32, 5));
	}

	@Test
	public void spriteRotatorTurnsRegionsAndAnchorsTheTurnedBox() {
		// a 2x1 strip: red then green
		Image strip = Image.create(2, 1);
		strip.getBitmap().setPixel(0, 0, Color.RED);
		strip.getBitmap().setPixel(1, 0, Color.GREEN);
		Image img = Image.create(10, 10);
		Graphics g = img.getGraphics();
		Bitmap out = img.getBitmap();

		// flip 4 is MIRROR: green then red
		SpriteRotator.getInstance().draw(g, strip, 0, 0, 2, 1, 0, 0, 0, 4);
		assertEquals(Color.GREEN, out.getPixel(0, 0));
		assertEquals(Color.RED, out.getPixel(1, 0));
		// flip 3 is ROT90: red above green, in a 1x2 box
		SpriteRotator.getInstance().draw(g, strip, 0, 0, 2, 1, 5, 5, 0, 3);
		assertEquals(Color.RED, out.getPixel(5, 5));
		assertEquals(Color.GREEN, out.getPixel(5, 6));
		// The turned box is 1 px wide, so column 6 stays empty.
		assertEquals(0, out.getPixel(6, 5));
		// flip 1 is ROT270: green above red; a region past the image is cut back to it
		SpriteRotator.getInstance().draw(g, strip, 0, 0, 5, 1, 8, 5, 0, 1);
		assertEquals(Color.GREEN, out.getPixel(8, 5));
		assertEquals(Color.RED, out.getPixel(8, 6));

		// the anchor applies to the turned box: TOP|RIGHT at x 4 puts the 1 px wide box at 3
		g.drawRegion(strip, 0, 0, 2, 1, 5, 4, 8, 24);
		assertEquals(Color.RED, out.getPixel(3, 8));
		assertEquals(0, out.getPixel(2, 8));
		// an empty region draws nothing and does not throw
		g.drawRegion(strip, 2, 0, 0, 1, 0, 0, 9, 20);
		assertEquals(0, out.getPixel(0, 9));
	}
}
