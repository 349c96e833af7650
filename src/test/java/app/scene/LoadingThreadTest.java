/*
 * Builds small in-memory versions of config.bin, animation.bin, scenes.bin and map.bin, installs
 * them as assets and runs LoadingThread for a change from stage 0 to stage 1. Before the run, the
 * state is set up as a finished stage 0 would leave it: config is read and animation slot 0 is
 * loaded into the shared GameDataLoader arrays. The second test runs the thread with no stage
 * tables at all and checks only that it still reports the end of loading.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.data.GameDataLoader;

import com.engine.sprite.AssetFiles;
import com.engine.sprite.anim.HudTest;
import com.engine.sprite.anim.ResourceReader;

import game.GameWorld;

import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingThreadTest {

	@After
	public void restoreAssets() {
		AssetFiles.restore();
	}

	@Test
	public void stageLoadSwapsAnimationSlotsAndReadsSceneAndMap() throws Exception {
		AssetFiles config = new AssetFiles();
		DataOutputStream out = config.out;
		out.writeByte(2);
		for (int v : new int[] { 0, 0, 0 }) {
			out.writeInt(v);
		}
		// three animation slots; stage 0 needs slot 0, stage 1 slots 2 and 1
		for (int v : new int[] { 0, 0, 0, 0, 3, 1, 2, 1, 0, 2, 2, 1 }) {
			out.writeShort(v);
		}
		out.writeByte(0);
		byte[] resource = HudTest.resource();
		AssetFiles animation = new AssetFiles();
		animation.out.writeShort(2);
		animation.out.writeUTF("a");
		animation.out.writeUTF("b");
		// The offsets mark the boundaries of the three copies of resource written below, each
		// resource.length bytes long.
		AssetFiles.writeOffsets(animation.out, 0, resource.length, 2 * resource.length, 3 * resource.length);
		for (int i = 0; i < 3; i++) {
			animation.out.write(resource);
		}
		AssetFiles scenes = new AssetFiles();
		for (int v : new int[] { 0, -1, 0, 0, 0, 1 }) {
			scenes.out.writeShort(v);
		}
		scenes.out.writeInt(0);
		scenes.out.writeInt(2);
		scenes.out.writeShort(0);
		scenes.out.writeByte(0);
		AssetFiles map = new AssetFiles();
		map.out.writeShort(1);
		map.out.writeUTF("t");
		AssetFiles.writeOffsets(map.out, 0, 0, 9);
		map.out.write(new byte[] { 0, 1, 0, 1, 0, 0, -1, -1, 10 });
		AssetFiles.install("config.bin", config.toByteArray(), "animation.bin", animation.toByteArray(),
				"scenes.bin", scenes.toByteArray(), "map.bin", map.toByteArray());
		GameDataLoader.animations = null;
		GameDataLoader.images = null;
		GameDataLoader.loadConfig();
		// Reads slot 0 into the shared arrays, as a finished stage 0 would have left them.
		ResourceReader.readFile("animation.bin", new int[] { 0 }, GameDataLoader.animations, GameDataLoader.images);
		GameWorld.previousStage = 0;
		GameWorld.stage = 1;

		LoadingScreen screen = new LoadingScreen();
		// run is called directly rather than start, so the whole load finishes on the test thread
		// before the assertions.
		new LoadingThread(screen).run();
		// A loadStep of 100 marks the load as finished.
		assertEquals(100, screen.loadStep);
		// the previous stage's slots are dropped, this stage's are read
		assertArrayEquals(new int[] { 0 }, GameWorld.visibleTiles);
		assertArrayEquals(new int[] { 1, 2 }, GameWorld.activeTiles);
		assertNull(GameDataLoader.animations[0]);
		assertNotNull(GameDataLoader.animations[1]);
		assertNotNull(GameDataLoader.animations[2]);
		assertNotNull(GameDataLoader.images[1]);
		// After the load, the images array is the one the reader draws sprites from.
		assertSame(GameDataLoader.images, ResourceReader.activeSprites);
		assertEquals(1, GameDataLoader.actorCount);
		assertEquals(16, GameWorld.levelView.map.width);
	}

	@Test
	public void aFailingStepStillEndsTheLoading() {
		GameWorld.previousStage = -1;
		GameWorld.stage = 0;
		// config.bin could not be read: no stage tables
		GameDataLoader.sectionLinks = null;
		LoadingScreen screen = new LoadingScreen();
		// Even with sectionLinks null, run returns and loadStep still reaches 100.
		new LoadingThread(screen).run();
		assertEquals(100, screen.loadStep);
	}
}
