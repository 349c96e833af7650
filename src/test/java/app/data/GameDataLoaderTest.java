/*
 * Writes binary asset files in memory with DataOutputStream and installs them under their asset
 * names. It then runs GameDataLoader's load methods and checks the static tables they fill. The
 * first test covers config.bin, then stage 1's record in scenes.bin with a key array from
 * keyarray.bin. The second covers choice.bin and css.bin. restore in @After puts the real assets
 * back after each test.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.engine.render.map.MapLoader;
import com.engine.sprite.AssetFiles;

import game.GameWorld;

import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameDataLoaderTest {

	@After
	public void restoreAssets() {
		AssetFiles.restore();
	}

	@Test
	public void configThenStageRecordWithScriptsAndKeyArrays() throws Exception {
		AssetFiles config = new AssetFiles();
		DataOutputStream out = config.out;
		// The leading byte comes back as configCount 2.
		out.writeByte(2);
		// stage 1's record starts 4 bytes into scenes.bin
		for (int v : new int[] { 0, 4, 0 }) {
			out.writeInt(v);
		}
		// 7 and 8 come back as the bubble and portrait animations, and the distinct values 5, 2
		// and 6 as the sizes of the animation, map sprite and image tables.
		for (int v : new int[] { 7, 8, 0, 0, 5, 2, 6 }) {
			out.writeShort(v);
		}
		// Count-prefixed lists: 1 then 3 gives sectionLinks[0] = {3}, and 2 then 1, 4 gives
		// sectionLinks[1] = {1, 4}.
		for (int v : new int[] { 1, 3, 2, 1, 4 }) {
			out.writeShort(v);
		}
		// One class follows: the shorts 2 and 53, then the bytes 1, 21 and 9.
		out.writeByte(1);
		out.writeShort(2);
		out.writeShort(53);
		out.write(new byte[] { 1, 21, 9 });

		AssetFiles scenes = new AssetFiles();
		out = scenes.out;
		out.writeInt(-1);
		out.writeShort(0);
		out.writeShort(1);
		// This int comes back as sceneFlags 4, and the short 2 after the next one as actorCount 2.
		out.writeInt(4);
		out.writeShort(0);
		out.writeShort(2);
		// These are byte offsets into the actor data that come back halved as short indexes: 6 / 2
		// = 3 and 10 / 2 = 5 give {0, 3, 5}.
		for (int v : new int[] { 0, 6, 10 }) {
			out.writeInt(v);
		}
		for (int v : new int[] { 0, 5, 12, 1, 8 }) {
			out.writeShort(v);
		}
		// One script follows, with length 30, one actor (1), then 18 key bytes that come back
		// unchanged as scriptData[0][0].
		out.writeByte(1);
		out.writeShort(30);
		out.writeByte(1);
		out.writeShort(1);
		out.writeByte(2);
		byte[] keys = new byte[18];
		keys[17] = 8;
		out.write(keys);

		AssetFiles keyarray = new AssetFiles();
		AssetFiles.writeOffsets(keyarray.out, 0, 2, 22);
		keyarray.out.writeShort(0);
		keyarray.out.writeShort(1);
		keyarray.out.writeShort(1);
		for (int v = 1; v <= 4; v++) {
			keyarray.out.writeInt(v);
		}
		AssetFiles.install("config.bin", config.toByteArray(), "scenes.bin", scenes.toByteArray(),
				"keyarray.bin", keyarray.toByteArray());
		// The tables are nulled first, so the asserts check what loadConfig allocates.
		GameDataLoader.animations = null;
		GameDataLoader.images = null;

		GameDataLoader.loadConfig();
		assertEquals(2, GameDataLoader.configCount);
		assertEquals(7, GameDataLoader.bubbleAnimation);
		assertEquals(8, GameDataLoader.portraitAnimation);
		assertEquals(5, GameDataLoader.animations.length);
		assertEquals(6, GameDataLoader.images.length);
		assertEquals(2, MapLoader.sprites.length);
		assertArrayEquals(new short[] { 3 }, GameDataLoader.sectionLinks[0]);
		assertArrayEquals(new short[] { 1, 4 }, GameDataLoader.sectionLinks[1]);
		// per class: animation slot, behaviour, then flag A, attributes, flag B
		assertEquals(2, GameDataLoader.stateKeysA[0]);
		assertEquals(53, GameDataLoader.actorTypes[0]);
		assertEquals(21, GameDataLoader.stateFlagC[0]);
		assertEquals(9, GameDataLoader.stateFlagB[0]);

		GameDataLoader.loadScene(1);
		assertEquals(4, GameDataLoader.sceneFlags);
		assertEquals(2, GameDataLoader.actorCount);
		assertArrayEquals(new short[] { 0, 3, 5 }, GameDataLoader.actorOffsets);
		assertArrayEquals(new short[] { 0, 5, 12, 1, 8 }, GameDataLoader.actorData);
		assertEquals(2, GameWorld.actorSlots.length);
		assertEquals(2, GameWorld.actorCellMasks.length);
		assertEquals(1, GameDataLoader.scriptCount);
		assertEquals(30, GameDataLoader.scriptLengths[0]);
		assertArrayEquals(new short[] { 1 }, GameDataLoader.scriptActors[0]);
		assertArrayEquals(keys, GameDataLoader.scriptData[0][0]);
		// sceneKey 1: the second entry, its offset counted from the end of the offset table
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, GameDataLoader.keyArrays[0]);
	}

	@Test
	public void choicesAndTextStyles() throws Exception {
		AssetFiles choice = new AssetFiles();
		DataOutputStream out = choice.out;
		AssetFiles.writeOffsets(out, 0, 0);
		// A count of 3, then the three shorts that become choicePromptSigns[0].
		out.writeShort(3);
		for (int v : new int[] { 0, 2, 1 }) {
			out.writeShort(v);
		}
		out.writeUTF("Go?");
		// Two options follow. yes has one target, 7, and no has a target count of 0, which gives
		// an empty array.
		out.writeShort(2);
		out.writeShort(1);
		out.writeShort(7);
		out.writeUTF("yes");
		out.writeShort(0);
		out.writeUTF("no");
		AssetFiles css = new AssetFiles();
		css.out.writeShort(2);
		// A count of 2, then two styles of three shorts each: {0, 1, 0} and {3, 2, 0}.
		for (int v : new int[] { 0, 1, 0, 3, 2, 0 }) {
			css.out.writeShort(v);
		}
		AssetFiles.install("choice.bin", choice.toByteArray(), "css.bin", css.toByteArray());

		GameDataLoader.loadChoices();
		// choiceResults holds one entry per choice and starts at -1.
		assertArrayEquals(new int[] { -1 }, GameDataLoader.choiceResults);
		assertArrayEquals(new short[] { 0, 2, 1 }, GameDataLoader.choicePromptSigns[0]);
		assertEquals("Go?", GameDataLoader.choicePrompts[0]);
		assertArrayEquals(new String[] { "yes", "no" }, GameDataLoader.choiceOptions[0]);
		assertArrayEquals(new short[] { 7 }, GameDataLoader.choiceTargets[0][0]);
		assertEquals(0, GameDataLoader.choiceTargets[0][1].length);

		GameDataLoader.loadCss();
		assertEquals(2, GameDataLoader.textStyles.length);
		assertArrayEquals(new short[] { 3, 2, 0 }, GameDataLoader.textStyles[1]);
	}
}
