/*
 * Base class the Activity drives through startApp, pauseApp and destroyApp. The constructor stores
 * the newest instance in a static field. The shutdown and pause calls reach back into the Activity
 * through its static instance.
 */
package com.mr.doodle.momark;

import android.content.Context;

/**
 * MIDlet-like base of the game: the Activity drives it through startApp, pauseApp and destroyApp.
 */
public abstract class DoodleHost {

	/**
	 * Holds the host built last; each new host overwrites it.
	 */
	public static DoodleHost instance;

	public DoodleHost() {
		instance = this;
	}

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	/**
	 * Returns the Activity the game runs in.
	 */
	public Context getContext() {
		return Doodle_MoMark.instance;
	}

	/**
	 * Tells the host the game has finished: the Activity is finished unless it already is.
	 */
	public void notifyDestroyed() {
		final Doodle_MoMark activity = Doodle_MoMark.instance;
		if (activity != null && !activity.isFinishing()) {
			// finish is posted to the UI thread because this can be called from the game thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.finish();
				}
			});
		}
	}

	/**
	 * Ends the app from the game thread. Only the Activity is finished here; its onDestroy then
	 * calls destroyApp on the UI thread.
	 */
	public void dispose() {
		notifyDestroyed();
	}

	/**
	 * A paused host is no longer marked running, so closing the surface leaves the screen alone.
	 */
	public void setPaused(boolean paused) {
		if (Doodle_MoMark.instance != null) {
			// Writes the Activity's running flag. It does nothing while no Activity exists.
			Doodle_MoMark.instance.running = !paused;
		}
	}
}
