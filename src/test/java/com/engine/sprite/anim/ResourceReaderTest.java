/*
 * Builds uires.bin from HudTest's resource and a second one, and installs it with only b.png
 * beside it. Both groups are loaded through AssetLoader to check that each group's frames and
 * images come in, and that loading again keeps the loaded objects. It then checks that unloading
 * group 0 frees that group's images and keeps the other's.
 */
package com.engine.sprite.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.engine.sprite.AssetFiles;
import com.engine.sprite.Sprite;
import com.engine.ui.AssetLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceReaderTest {

	@After
	public void restoreAssets() {
		AssetFiles.restore();
	}

	@Test
	public void uiGroupsLoadWithTheirImagesAndUnloadAgain() throws Exception {
		byte[] first = HudTest.resource();
		// resource 1: one frame drawing image 2, one action of three steps
		AssetFiles second = new AssetFiles();
		DataOutputStream out = second.out;
		// One frame showing a 1x1 region of image 2, followed by ten zero box shorts.
		out.writeShort(1);
		out.writeByte(1);
		for (int v : new int[] { 2, 0, 0, 1, 1, 0, 0 }) {
			out.writeShort(v);
		}
		out.writeByte(0);
		out.write(new byte[20]);
		// One action: four zero motion bytes, play count 0, then three steps of one tick with no
		// attack.
		out.writeShort(1);
		out.write(new byte[] { 0, 0, 0, 0, 0 });
		out.writeShort(3);
		for (int s = 0; s < 3; s++) {
			out.writeShort(0);
			out.write(new byte[] { 1, 0, 0, 0, 0, 0 });
		}
		AssetFiles uires = new AssetFiles();
		// Three image names; image i is read from the file named by the i-th name plus ".png".
		uires.out.writeShort(3);
		uires.out.writeUTF("a");
		uires.out.writeUTF("b");
		uires.out.writeUTF("c");
		// Entry 0 is HudTest's resource and entry 1 the second one, ending at their summed length.
		AssetFiles.writeOffsets(uires.out, 0, first.length, first.length + second.toByteArray().length);
		uires.out.write(first);
		uires.out.write(second.toByteArray());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		AssetFiles.install("uires.bin", uires.toByteArray(), "b.png", png.toByteArray());

		// Fresh 50-entry tables replace whatever getInstance set up.
		AssetLoader.getInstance();
		// nothing loaded yet
		AssetLoader.animations = new ResourceReader[50];
		AssetLoader.sprites = new Sprite[50];
		// Group 1 is asked for before group 0; each ends up at its own index.
		AssetLoader.loadResources(new int[] { 1, 0 });
		ResourceReader group0 = AssetLoader.animations[0];
		assertEquals(2, new Hud(group0).getFrameCount(1));
		assertEquals(3, new Hud(AssetLoader.animations[1]).getFrameCount(0));
		Sprite[] images = AssetLoader.sprites;
		// image i is "<name i>.png"; a missing file leaves an empty sprite
		assertNull(images[0].image);
		assertEquals(3, images[1].image.getHeight());
		assertNotNull(images[2]);

		// loaded groups are kept as they are
		AssetLoader.loadResources(new int[] { 0 });
		assertSame(group0, AssetLoader.animations[0]);

		// Group 0 draws images 0 and 1 and group 1 draws image 2, so only the first two go.
		AssetLoader.unload(new int[] { 0 });
		assertNull(AssetLoader.animations[0]);
		assertNull(images[0]);
		assertNull(images[1]);
		assertNotNull(images[2]);
		assertNotNull(AssetLoader.animations[1]);
		AssetLoader.unload(new int[] { 1 });
	}
}
