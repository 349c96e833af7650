/*
 * Wraps an Android Bitmap either as a new blank ARGB image or as one decoded from the application
 * assets through DisplaySurface.resources. getGraphics then lets the same Graphics drawing code
 * paint into that bitmap.
 */
package app.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

/**
 * J2ME style image over an Android {@link Bitmap}.
 *
 */
public final class Image {

	private final Bitmap bitmap;

	private Image(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Creates a mutable image of the given size.
	 */
	public static Image create(final int w, final int h) {
		// An ARGB_8888 bitmap starts with every pixel fully transparent.
		return new Image(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
	}

	/**
	 * Decodes the named image from the assets; a leading '/' is ignored.
	 */
	public static Image createImage(String name) throws IOException {
		if (name.startsWith("/")) {
			name = name.substring(1);
		}
		// Asset lookup goes through the static resources field, so that field must be set before
		// any image is loaded.
		InputStream in = DisplaySurface.resources.getAssets().open(name);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream returns null for data it cannot read. That case is turned into an
			// IOException so callers have a single failure path.
			if (bitmap == null) {
				throw new IOException("cannot decode " + name);
			}
			return new Image(bitmap);
		} finally {
			// The stream is closed on both the success path and the exception path.
			in.close();
		}
	}

	public Graphics getGraphics() {
		// Each call builds a new Canvas and Graphics, so one caller's clip state is never shared
		// with another's.
		return new Graphics(new Canvas(bitmap));
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
