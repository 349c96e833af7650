/*
 * Feeds the script named by play.input to AppDriver one line at a time: each line is trimmed,
 * split on whitespace and dispatched on its first word. A blank line splits to one empty word and,
 * like any unknown command, falls to the default case and is skipped. A command missing its number
 * throws and ends the run. The driver is stopped in finally either way.
 */
package com.mr.doodle.momark;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app under Robolectric and plays the input file named by the system
 * property play.input, one command a line: "key CODE" (an Android key code), "touch X Y" (640x360
 * game coordinates), "wait FRAMES", "shot NAME" (writes target/play/NAME.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp-land-mdpi", shadows = AppDriver.FrameSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

	@Test
	public void play() throws Exception {
		AppDriver app = new AppDriver();
		try {
			for (String line : Files.readAllLines(new File(System.getProperty("play.input")).toPath())) {
				String[] words = line.trim().split("\\s+");
				switch (words[0]) {
				case "key":
					app.key(Integer.parseInt(words[1]));
					break;
				case "touch":
					app.touch(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
					break;
				case "wait":
					app.frames(Integer.parseInt(words[1]));
					break;
				case "shot":
					app.shot(new File("target/play/" + words[1] + ".png"));
					break;
				default:
					break;
				}
			}
		} finally {
			app.stop();
		}
	}
}
