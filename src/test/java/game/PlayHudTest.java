/*
 * Starts stage 1 in touch play before each test and checks it through GameWorld's statics, the
 * player's fields and pixels of the rendered screen. Taps go through app.touch, while a finger
 * that must stay down is sent as raw MotionEvents scaled from game to device coordinates. Each
 * test ends by stopping the driver.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.display.Image;
import app.display.DisplaySurface;
import app.input.KeyReplay;
import app.script.Player;
import com.mr.doodle.momark.AppDriver;
import com.mr.doodle.momark.Doodle_MoMark;

/**
 * Stage 1 in play: the HUD's time, and the top-right toggle between touch play and the
 * on-screen pad (arrow pad at (15, 168), 150 px; fire button at (500, 218), 64 px).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp-land-mdpi", shadows = AppDriver.FrameSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayHudTest {
	AppDriver app;
	Player player;

	@Before
	public void startStage() {
		// Set before the driver is built, so the stage starts in touch play with the pad hidden,
		// as the toggle test's first pixel checks assume.
		GameWorld.touchMode = true;
		app = new AppDriver();
		app.playStage(0);
		assertEquals(4, GameWorld.screenId);
		player = GameWorld.player;
	}

	@After
	public void stop() {
		app.stop();
	}

	/** The pixels where the HUD writes the time, right of its label. */
	int[] timeShown() {
		int[] pixels = new int[60 * 18];
		// Copies the 60x18 block whose top left is (40, 42), with a row stride of 60, so the rows
		// pack without gaps into the 1080-int array.
		app.screen().getPixels(pixels, 0, 60, 40, 42, 60, 18);
		return pixels;
	}

	@Test
	public void theTimeCountsDownOneStepEveryTwelveFramesAndTheHudShowsIt() {
		int time = GameWorld.timeLeft;
		int[] shown = timeShown();
		// The test starts at an unknown point in the countdown, so it waits up to 12 frames for
		// the first step. After that step, 11 frames change nothing and the 12th steps again,
		// which pins the period at exactly 12.
		for (int i = 0; i < 12 && GameWorld.timeLeft == time; i++) {
			app.frames(1);
		}
		assertEquals(time - 1, GameWorld.timeLeft);
		assertFalse("the new time is drawn", Arrays.equals(shown, timeShown()));
		app.frames(11);
		assertEquals(time - 1, GameWorld.timeLeft);
		app.frames(1);
		assertEquals(time - 2, GameWorld.timeLeft);
	}

	/** Sends a touch event at a point given in 640x360 game coordinates, as the device would. */
	void pointer(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Scales to device pixels by a float division, so on a 1280x720 surface the game point
		// (615, 45) becomes (1230, 90).
		DisplaySurface.getExisting().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
				x * Doodle_MoMark.screenWidth / 640f, y * Doodle_MoMark.screenHeight / 360f, 0));
	}

	/** Keeps a finger on the point for the given frames, then lifts it. */
	void hold(int x, int y, int frames) {
		pointer(MotionEvent.ACTION_DOWN, x, y);
		app.frames(frames);
		pointer(MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void theToggleShowsThePadWhoseArrowsAndButtonPlayAndASecondTapHidesIt() {
		Image on = GameWorld.controlOnImage, off = GameWorld.controlOffImage;
		int sky = app.screen().getPixel(532, 235);
		assertEquals(off.getBitmap().getPixel(20, 20), app.screen().getPixel(610, 40));

		// The tap flips touchMode at once, but the new toggle image is drawn only on the next
		// frame.
		app.touch(615, 45);
		assertFalse(GameWorld.touchMode);
		app.frames(1);
		assertEquals(on.getBitmap().getPixel(20, 20), app.screen().getPixel(610, 40));
		assertNotEquals("the fire button shows", sky, app.screen().getPixel(532, 235));

		// the right arrow, the right half of the pad's middle third, walks the player right
		int startX = player.posX;
		// The pad spans (15, 168) to (165, 318). Its middle third is y 218 to 268 and its right
		// half x 90 to 165, so (140, 243) lies on the right arrow. The check needs posX to grow by
		// at least 30 << 8, which is 7680.
		hold(140, 243, 10);
		assertEquals(1, player.actionId);
		assertTrue(player.posX >= startX + (30 << 8));
		// Two frames let the walk end before the position is sampled; three more frames must then
		// leave it unchanged.
		app.frames(2);
		int stopX = player.posX;
		app.frames(3);
		assertEquals("lifting the finger stops the walk", stopX, player.posX);
		assertEquals(0, player.actionId);

		// the fire button attacks
		hold(532, 250, 2);
		assertEquals(3, player.actionId);
		// the bottom-right corner's key stays held while it is touched
		pointer(MotionEvent.ACTION_DOWN, 620, 345);
		app.frames(2);
		assertTrue(KeyReplay.isHeld(8192));
		pointer(MotionEvent.ACTION_UP, 620, 345);

		app.touch(615, 45);
		assertTrue(GameWorld.touchMode);
		app.frames(1);
		assertEquals(off.getBitmap().getPixel(20, 20), app.screen().getPixel(610, 40));
		assertEquals("the pad is gone", sky, app.screen().getPixel(532, 235));
	}
}
