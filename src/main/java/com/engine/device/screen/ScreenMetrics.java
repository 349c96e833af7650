/*
 * Constants for the fixed 640 by 360 drawing area.
 */
package com.engine.device.screen;

/**
 * The logical screen size the game draws in.
 */
public final class ScreenMetrics {

	public static final int width = 640;
	public static final int height = 360;
}
