/*
 * Draws a source region of an image through one shared DrawHandler, turning the flip index into a
 * transform code via flipCodes for drawRegion. Source offsets are clamped to 0 and the size is
 * trimmed to the image edge, with the full screen as clip.
 */
package game;

import app.display.Image;
import app.display.Graphics;
import com.engine.device.screen.ScreenMetrics;
import com.engine.ui.DrawHandler;

public final class SpriteRotator implements DrawHandler {

	public static DrawHandler instance;

	public static final int[] flipCodes = { 0, 6, 3, 5, 2, 1, 7, 4 };
	public static final int[] angleCodes = { 0, 90, 180, 270, 8192, 16384, 8282, 8462 };

	public static DrawHandler getInstance() {
		if (instance == null) {
			instance = new SpriteRotator();
		}
		return instance;
	}

	private SpriteRotator() {
	}

	@Override
	public final void draw(Graphics g, Image img, int offsetX, int offsetY, int w, int h, int destX, int destY,
			int rotation, int flip) {
		int transform = flipCodes[flip];
		if (offsetX < 0) {
			offsetX = 0;
		}
		if (offsetY < 0) {
			offsetY = 0;
		}
		// Trims at the image edge: width 100, offsetX 90, w 20 gives w 10.
		if (offsetX + w > img.getWidth()) {
			w = w
					- (w + offsetX - img.getWidth());
		}
		if (offsetY + h > img.getHeight()) {
			h = h - (h + offsetY - img.getHeight());
		}
		g.setClip(0, 0, ScreenMetrics.width, ScreenMetrics.height);
		g.drawRegion(img, offsetX, offsetY, w, h, transform, destX, destY, 20);
	}
}
