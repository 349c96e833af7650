/*
 * Boots the app through AppDriver on a 640x360 landscape display and checks the start sequence. It
 * then checks that a frame run with no current screen still posts the surface back. Each test
 * stops the driver in finally, so a failed assertion leaves nothing running for the next test.
 */
package com.mr.doodle.momark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.display.DisplaySurface;
import game.GameWorld;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp-land-mdpi", shadows = AppDriver.FrameSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void appStartsThroughItsStartScreensToTheMainMenuWithMusic() {
		AppDriver app = new AppDriver();
		try {
			app.frames(30);
			assertEquals(2, GameWorld.screenId);
			assertTrue(app.log.toString(), app.log.containsAll(java.util.Arrays.asList("screen 0", "screen 22", "screen 2", "sound 4")));
		} finally {
			app.stop();
		}
	}

	@Test
	public void aFrameDrawnWithNoScreenSetStillHandsTheSurfaceBack() throws InterruptedException {
		AppDriver app = new AppDriver();
		try {
			app.frames(2);
			DisplaySurface.getExisting().setCurrent(null);
			// One frame permit is released, then the test waits up to two seconds for a post;
			// tryAcquire returns false rather than blocking, so a stalled frame fails the test
			// instead of hanging it.
			AppDriver.surface.frames.release();
			assertTrue(AppDriver.surface.posted.tryAcquire(2, TimeUnit.SECONDS));
		} finally {
			app.stop();
		}
	}
}
