/*
 * Runs the app under Robolectric in lockstep with the test thread. The shadow hands the game's
 * SurfaceView a FrameSurface, whose lockCanvas blocks the game thread on the frames semaphore
 * until frames releases one permit; unlockCanvasAndPost signals back through posted. Between
 * frames the test thread dispatches keys and touches to the DisplaySurface and idles the UI
 * looper, and observe logs screen ids, sound starts and the app finishing. Make one driver per
 * test, since the constructor clears the app's statics and replaces the shared surface. Call stop
 * at the end so a blocked game thread is released.
 */
package com.mr.doodle.momark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import app.display.DisplayManager;
import app.display.DisplaySurface;
import com.engine.audio.SoundManager;
import game.GameScreen;
import game.GameWorld;

/**
 * The host part of the start command and of the tests: it does for the app what the missing
 * device would. It launches Doodle_MoMark, gives its DisplaySurface a 640x360 surface whose canvas
 * the game thread locks once per frame (the host lets exactly one frame through at a time, so
 * input lands between frames), registers the raw sounds with ShadowMediaPlayer, delivers keys and
 * taps, and reports screen changes and the sound slots played.
 * Use it with {@code @Config(shadows = AppDriver.FrameSurfaceView.class)}.
 */
public class AppDriver {

	/** Gives every SurfaceView the driver's surface instead of Robolectric's canvas-less one. */
	@Implements(SurfaceView.class)
	public static class FrameSurfaceView extends ShadowSurfaceView {
		@Implementation
		protected SurfaceHolder getHolder() {
			// Returns the surface the latest driver made, never Robolectric's own holder.
			return surface;
		}
	}

	/**
	 * Static because the shadow class has no reference to a driver; each constructor replaces it.
	 */
	static FrameSurface surface;

	/** A 640x360 surface; the game thread may lock it once per frame that the host lets through. */
	static class FrameSurface implements SurfaceHolder {
		final Bitmap screen = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
		final List<Callback> callbacks = new ArrayList<>();
		/**
		 * One permit per frame the host lets through; the game thread takes it in lockCanvas.
		 */
		final Semaphore frames = new Semaphore(0);
		/**
		 * One permit per frame the game thread has posted, taken by frames.
		 */
		final Semaphore posted = new Semaphore(0);
		/**
		 * Volatile because the game thread reads these while the test thread writes them.
		 */
		volatile boolean created;
		volatile boolean stopped;

		public Canvas lockCanvas() {
			// Only the game thread paints; the UI thread and a surface not yet created get none.
			if (!created || stopped || Looper.myLooper() == Looper.getMainLooper()) {
				return null;
			}
			frames.acquireUninterruptibly();
			// stop releases many permits so a waiting game thread wakes here, then gets null
			// instead of a canvas.
			return stopped ? null : new Canvas(screen);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas) {
			posted.release();
		}

		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		/**
		 * Matches the bitmap, the 640x360 the game draws into.
		 */
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, 640, 360);
		}

		public Surface getSurface() {
			// There is no real Surface; drawing goes only through the locked canvas.
			return null;
		}
	}

	public final ActivityController<Doodle_MoMark> controller;
	public final List<String> log = new ArrayList<>();
	/**
	 * The player last seen playing in each of six sound slots, so a sound that goes on playing is
	 * logged once.
	 */
	private final MediaPlayer[] heard = new MediaPlayer[6];
	private int lastScreen = -1;
	private boolean finished;

	/** Launches the app and creates its surface; nothing has been painted yet. */
	public AppDriver() {
		resetStatics();
		surface = new FrameSurface();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Seven ids, 0x7f040000 to 0x7f040006, each given a length of 1000 ms and no preparation
		// delay, so ShadowMediaPlayer can play them and end them after that much looper time.
		for (int i = 0; i <= 6; i++) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + (0x7f040000 + i)),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		// setup takes the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(Doodle_MoMark.class).setup();
		// Set before the callbacks run, because lockCanvas hands out no canvas until then.
		surface.created = true;
		// Iterates over a copy in case a callback adds or removes callbacks while the list is
		// walked.
		for (SurfaceHolder.Callback callback : new ArrayList<>(surface.callbacks)) {
			callback.surfaceCreated(surface);
			callback.surfaceChanged(surface, PixelFormat.RGBA_8888, 640, 360);
		}
		observe();
	}

	/** Lets n game frames run, one at a time; stops early once the game has ended. */
	public void frames(int n) {
		for (int i = 0; i < n && !ended(); i++) {
			// One permit lets the game thread through exactly one lockCanvas.
			surface.frames.release();
			boolean painted = false;
			try {
				while (!painted && GameWorld.running) {
					// Polls in 50 ms steps so a game loop that has stopped running cannot keep
					// this waiting for ever.
					painted = surface.posted.tryAcquire(50, TimeUnit.MILLISECONDS);
				}
				// The frame ends when the game thread, its pad updated, waits for the next one.
				while (GameWorld.running && !surface.frames.hasQueuedThreads()) {
					Thread.sleep(1);
				}
				// A game loop that has ended gets to finish its last frame before the UI thread runs.
				Thread game = GameWorld.gameThread;
				if (!GameWorld.running && game != null) {
					game.join(1000);
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// The UI thread's clock moves on with the frame, so sounds end after their length.
			ShadowLooper.idleMainLooper(70, TimeUnit.MILLISECONDS);
			observe();
		}
	}

	/** Loads a stage straight away, as level select does, and runs until it is played (screen 4). */
	public void playStage(int stage) {
		frames(3);
		GameWorld.loadStage(stage);
		// Up to 150 frames until screen 4, then one more, so the first frame of play has run.
		for (int i = 0; i < 150 && GameWorld.screenId != 4; i++) {
			frames(1);
		}
		frames(1);
	}

	/** Presses and releases an Android key code, with one frame in between. */
	public void key(int keyCode) {
		DisplaySurface view = DisplaySurface.getExisting();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frames(1);
		// The release is dispatched with no frame after it; callers such as SceneFlowTest.key run
		// one more.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Taps a point given in 640x360 game coordinates, held for two frames as a finger would. */
	public void touch(int x, int y) {
		DisplaySurface view = DisplaySurface.getExisting();
		// Scales game coordinates to the view's size; for example, x 320 on a 1280-wide view
		// becomes 640.
		float vx = x * Doodle_MoMark.screenWidth / 640f;
		float vy = y * Doodle_MoMark.screenHeight / 360f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vx, vy, 0));
		frames(2);
		// The up event is stamped 140 ms after the down, and the last argument 0 means no meta
		// state.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 140, MotionEvent.ACTION_UP, vx, vy, 0));
	}

	/** Writes what the screen shows now to the given PNG file. */
	public void shot(File file) throws Exception {
		// Creates the parent folders first, and overwrites an existing file.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			surface.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		note("shot " + file);
	}

	public Bitmap screen() {
		return surface.screen;
	}

	public boolean ended() {
		// The activity finishing or stop having run both count as ended, which also ends frames
		// early.
		return controller.get().isFinishing() || surface.stopped;
	}

	/** Stops the game thread and lets go of the app. */
	public void stop() {
		GameWorld.paused = true;
		GameWorld.running = false;
		surface.stopped = true;
		// Releases 100 permits, so a game thread waiting in lockCanvas wakes, sees stopped and
		// gets no canvas.
		surface.frames.release(100);
	}

	/** Records screen id changes and sound slots that started playing. */
	private void observe() {
		// finished makes the finish line appear only once.
		if (!finished && controller.get().isFinishing()) {
			finished = true;
			note("app finished");
		}
		if (GameWorld.screenId != lastScreen) {
			lastScreen = GameWorld.screenId;
			note("screen " + lastScreen);
		}
		// players is private in SoundManager and null after resetStatics until SoundManager fills
		// it; the loop does nothing while it is null.
		MediaPlayer[] players = (MediaPlayer[]) get(SoundManager.class, "players");
		for (int i = 0; players != null && i < players.length; i++) {
			MediaPlayer player = players[i];
			boolean playing = player != null && player.isPlaying();
			if (playing && heard[i] != player) {
				note("sound " + i);
			}
			// A stopped slot is cleared, so the same player starting again is logged again.
			heard[i] = playing ? player : null;
		}
	}

	private void note(String line) {
		log.add(line);
		System.out.println(line);
	}

	/** The app keeps its singletons in statics; a second launch in the same sandbox needs them cleared. */
	private static void resetStatics() {
		set(DisplaySurface.class, "instance", null);
		DisplayManager.reset();
		GameScreen.world = null;
		GameScreen.instance = null;
		DoodleHost.instance = null;
		set(SoundManager.class, "instance", null);
		set(SoundManager.class, "players", null);
		// Sound and music start switched off for every launch.
		SoundManager.soundEnabled = false;
		SoundManager.musicEnabled = false;
	}

	/**
	 * get and set reach private static fields by name; a missing field becomes an
	 * IllegalStateException.
	 */
	private static Object get(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
