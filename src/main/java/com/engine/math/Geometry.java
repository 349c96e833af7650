/*
 * Fixed-point trigonometry on a 256-step circle. A sine table scaled by 256 is built once when the
 * class loads. offsetX and offsetY scale a radius by it and shift back down, and angleOf maps
 * atan2 onto the same steps.
 */
package com.engine.math;

/**
 * Integer geometry on a 256-step circle: angle 0 points right (+x), 64 down (+y), 128 left and
 * 192 up, as on the screen.
 */
public final class Geometry
{
	/** sin of each of the 256 angles, scaled by 256. */
	static final short[] sines = new short[256];

	static {
		for (int a = 0; a < 256; a++) {
			sines[a] = (short) Math.round(Math.sin(a * Math.PI / 128) * 256);
		}
	}

	private Geometry() {
	}

	/**
	 * Length of the vector (dx, dy), rounded down; 1 or more for any non-zero vector.
	 */
	public static int distance( int dx, int dy ) {
		return (int) Math.sqrt( (double) dx * dx + (double) dy * dy );
	}

	/**
	 * Angle of the vector (x, y) in 0..255; (0, 0) gives 0.
	 */
	public static int angleOf( int x, int y ) {
		// atan2 yields -128..128 steps, and & 255 folds that range into 0..255, so straight up
		// (-64) becomes 192.
		return (int) Math.round( Math.atan2( y, x ) * 128 / Math.PI ) & 255;
	}

	/** r * cos(angle), in the units of r. */
	public static int offsetX( int r, int angle ) {
		// Cosine is the sine 64 steps ahead: angle 0 reads sines[64] = 256, so offsetX(10, 0) =
		// 2560 >> 8 = 10; long keeps large radii from overflowing.
		return (int) ((long) r * sines[(angle + 64) & 255] >> 8);
	}

	/** r * sin(angle), in the units of r. */
	public static int offsetY( int r, int angle ) {
		return (int) ((long) r * sines[angle & 255] >> 8);
	}

	/**
	 * sin (axis 0) or cos (axis 1) of an angle given in degrees, scaled by 256.
	 */
	public static int unitComponent( int axis, int degrees ) {
		double rad = Math.toRadians( degrees );
		return (int) Math.round( (axis == 0 ? Math.sin( rad ) : Math.cos( rad )) * 256 );
	}
}
