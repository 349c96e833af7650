/*
 * Saves GameWorld progress and best scores through SaveManager, then reads them back after the
 * in-memory fields are reset, as after a restart of the app. It first loads from a store that is
 * still empty. It then saves twice to record 1 under the same name, and a last load must bring
 * back the values of the second save.
 */
package app.save;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.engine.script.SceneState;
import com.mr.doodle.momark.Doodle_MoMark;

import game.GameWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveManagerTest {

	@Test
	public void progressAndBestScoresSurviveANewStoreOpen() {
		// the record store keeps its files in the Activity's private files directory
		Doodle_MoMark.instance = Robolectric.buildActivity(Doodle_MoMark.class).get();
		GameWorld.bestScores = new int[16];
		// Filled before the first save; the last assertion shows vars coming back from the record.
		SceneState.vars = new short[] { 5, 6 };
		SceneState.switches = new short[] { 1 };
		SceneState.savedVars = new short[] { 5, 6 };

		// nothing saved yet: the empty store gives no record and nothing is changed
		GameWorld.maxLevel = 7;
		assertFalse(SaveManager.load("KINGOFHADES_GAME", 1));
		assertEquals(7, GameWorld.maxLevel);

		GameWorld.stage = 2;
		GameWorld.maxLevel = 3;
		GameWorld.bestScores[2] = 1234;
		assertTrue(SaveManager.save("KINGOFHADES_GAME", 1));
		// a second save overwrites record 1
		GameWorld.bestScores[15] = 99;
		assertTrue(SaveManager.save("KINGOFHADES_GAME", 1));

		// as after a restart of the app: the fields are back at their start values
		GameWorld.stage = 0;
		GameWorld.maxLevel = 0;
		GameWorld.bestScores = new int[16];
		// Cleared so that the last assertion shows load itself refilling vars from the record.
		SceneState.vars = null;
		assertTrue(SaveManager.load("KINGOFHADES_GAME", 1));
		assertEquals(2, GameWorld.stage);
		assertEquals(3, GameWorld.maxLevel);
		assertEquals(1234, GameWorld.bestScores[2]);
		// Set only before the second save, so this value proves that the second save replaced
		// record 1.
		assertEquals(99, GameWorld.bestScores[15]);
		assertArrayEquals(new short[] { 5, 6 }, SceneState.vars);
	}
}
