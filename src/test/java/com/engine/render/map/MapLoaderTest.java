/*
 * Builds a map file and a tileset image in memory and serves them as the app's assets through
 * AssetFiles. It loads stage 1's map with MapLoader to check its size, tile types and flags, then
 * draws it with MapView at two camera positions. The asset swap is undone after each test, so
 * later tests read the app's own files.
 */
package com.engine.render.map;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.display.Image;
import app.display.Graphics;

import com.engine.sprite.AssetFiles;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapLoaderTest {

	@After
	public void restoreAssets() {
		AssetFiles.restore();
	}

	@Test
	public void stageMapGivesTileTypesAndIsDrawnForTheCamera() throws Exception {
		// tileset 32x32: cell 0 red, 1 green, 2 blue
		Bitmap tileset = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		tileset.eraseColor(Color.BLUE);
		// The top 16 rows become red in the left half and green in the right, and the bottom 16
		// rows keep the blue from eraseColor.
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 16; y++) {
				tileset.setPixel(x, y, x < 16 ? Color.RED : Color.GREEN);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		tileset.compress(Bitmap.CompressFormat.PNG, 100, png);
		AssetFiles file = new AssetFiles();
		// After the count and the name, the ints 0, 9 and 33 bound the entries: map 0 takes the
		// next 9 bytes, and map 1 takes nine shorts (18 bytes) plus its 6 tile bytes, so 9 + 24 =
		// 33.
		file.out.writeShort(1);
		file.out.writeUTF("tiles");
		// map 0 is 1x1; map 1 (stage 1) is 3x2
		AssetFiles.writeOffsets(file.out, 0, 9, 9 + 6 + 18);
		file.out.write(new byte[] { 0, 1, 0, 1, 0, 0, -1, -1, 10 });
		for (int v : new int[] { 3, 2, 0, -1, 0, 1, -1, -1, 2 }) {
			file.out.writeShort(v);
		}
		// Map 1's tiles row by row are 0, 10, 0x85 on top and 0, 14, 17 below; 0x85 has its top
		// bit set and its low six bits give 5.
		file.out.write(new byte[] { 0, 10, (byte) 0x85, 0, 14, 17 });
		AssetFiles.install("map.bin", file.toByteArray(), "tiles.png", png.toByteArray());
		// Cleared, as AssetFiles.restore does, so sprites from an earlier load are not kept.
		MapLoader.sprites = null;

		MapLoader map = MapLoader.getInstance();
		map.load(1, "map.bin");
		// 3 columns by 2 rows of 16-pixel tiles give 48 by 32 pixels.
		assertEquals(48, map.width);
		assertEquals(32, map.height);
		assertEquals(3, map.columns);
		assertEquals(10, map.typeAt(1, 0));
		assertEquals(17, map.typeAt(2, 1));
		// the type is the low 6 bits; the whole byte stays in lastTileFlags for the slope mirror
		assertEquals(5, map.typeAt(2, 0));
		assertEquals(0x80, MapLoader.lastTileFlags & 0x80);
		// outside the map: empty
		assertEquals(0, map.typeAt(-1, 0));
		assertEquals(0, map.typeAt(3, 0));
		assertEquals(0, map.typeAt(0, 2));

		MapView.init();
		MapView view = new MapView(map);
		Image screen = Image.create(640, 360);
		Graphics g = screen.getGraphics();
		view.update(8, 0, true);
		view.draw(g, 8, 0);
		// With the camera at x 8 the map fills screen columns 8 to 39, and columns 7 and 40 stay
		// untouched.
		assertEquals(0, screen.getBitmap().getPixel(7, 0));
		assertEquals(Color.RED, screen.getBitmap().getPixel(8, 15));
		assertEquals(Color.GREEN, screen.getBitmap().getPixel(24, 0));
		assertEquals(Color.BLUE, screen.getBitmap().getPixel(39, 31));
		assertEquals(0, screen.getBitmap().getPixel(40, 0));
		// the camera moves into the next tile column: the view follows without being marked dirty
		screen.getBitmap().eraseColor(0);
		// The camera moves 12 pixels, so the green seen at x 24 is now at x 12, and the empty edge
		// moves from 40 to 28.
		view.draw(g, 20, 0);
		assertEquals(Color.RED, screen.getBitmap().getPixel(0, 0));
		assertEquals(Color.GREEN, screen.getBitmap().getPixel(12, 0));
		assertEquals(0, screen.getBitmap().getPixel(28, 0));
	}
}
