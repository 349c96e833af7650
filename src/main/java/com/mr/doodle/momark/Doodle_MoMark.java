/*
 * The Activity hands its lifecycle on to one GameScreen. onCreate records the instance, takes the
 * first screen size from the display metrics, reuses an existing GameScreen or makes one, and
 * shows the shared DisplaySurface. onResume, onPause and onDestroy then call startApp, pauseApp
 * and destroyApp. The static screen sizes are later updated by the surface through sizeChanged,
 * while the game size can be set through its setters.
 */
package com.mr.doodle.momark;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

import app.display.DisplaySurface;
import game.GameScreen;

/**
 * The launcher Activity: it holds the screen sizes and runs the game (a {@link GameScreen}) on a
 * {@link DisplaySurface}.
 */
public class Doodle_MoMark extends Activity {

	public static Doodle_MoMark instance;

	/** The surface size in view pixels; touches arrive in these units. */
	public static int screenWidth;
	public static int screenHeight;

	/** The logical size the game draws in. */
	public static int gameWidth = 640;
	public static int gameHeight = 360;

	public static AudioManager audioManager;

	/** True while the app is alive, paused or not. */
	public boolean running;

	private GameScreen host;

	public static void setGameWidth(int width) {
		gameWidth = width;
	}

	public static void setGameHeight(int height) {
		gameHeight = height;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// A window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// until the surface reports its size
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// A recreated Activity keeps the running GameScreen, so game state lives on across
		// recreation.
		host = GameScreen.instance != null ? GameScreen.instance : new GameScreen();

		// The surface comes first: the world built by startApp loads its assets through
		// DisplaySurface.resources.
		DisplaySurface surface = DisplaySurface.getInstance(host);
		// The surface is one shared view. If an earlier Activity still holds it, it must be
		// detached first, because adding a view that already has a parent throws
		// IllegalStateException.
		if (surface.getParent() != null) {
			((ViewGroup) surface.getParent()).removeView(surface);
		}
		setContentView(surface);
		surface.requestFocus();

		running = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		host.startApp();
	}

	@Override
	protected void onPause() {
		// The game pauses before the Activity's own pause handling.
		host.pauseApp();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		running = false;
		// destroyApp is called only when a GameScreen exists.
		if (GameScreen.instance != null) {
			GameScreen.instance.destroyApp(true);
		}
		super.onDestroy();
	}

	/**
	 * Called by the surface with its new size in view pixels.
	 */
	public void sizeChanged(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}
}
