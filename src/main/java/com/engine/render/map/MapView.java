/*
 * Keeps one static off-screen image a tile larger than the screen each way; init must run before
 * any update or draw. update repaints it from the map's cells only when the camera's tile changes
 * or the caller passes dirty. draw lays it on screen shifted back by the camera's pixel offset
 * within that tile.
 */
package com.engine.render.map;

import app.display.Image;
import app.display.Graphics;
import com.engine.sprite.Sprite;

/**
 * Draws a MapLoader's tiles for a camera position. The tiles in view are drawn into a buffer one
 * tile larger than the 640x360 screen each way, redrawn when the view moves to another tile or is
 * marked dirty, and the buffer is drawn shifted by the camera's offset within its tile.
 */
public final class MapView
{
	static Image buffer;

	/** The map drawn. */
	public MapLoader map;

	/** Tile column and row at the buffer's top left; -1 until drawn. */
	int bufferColumn = -1;

	int bufferRow = -1;

	public MapView( MapLoader map ) {
		this.map = map;
	}

	public static void init() {
		buffer = Image.create( 640 + 16, 360 + 16 );
	}

	/** Redraws the buffer when dirty or when the camera (world pixels) is over another tile. */
	public void update( int camX, int camY, boolean dirty ) {
		// Pixels to tiles: camX 37 gives column 2, and draw later shifts the buffer left by 37 -
		// 32 = 5 pixels.
		int column = camX >> 4;
		int row = camY >> 4;
		if (!dirty && column == bufferColumn && row == bufferRow) {
			return;
		}
		bufferColumn = column;
		bufferRow = row;
		// Cleared before the tileset check, so a missing image leaves a blank buffer rather than
		// the previous view.
		buffer.getBitmap().eraseColor( 0 );
		Sprite tileset = MapLoader.sprites[map.tileset];
		if (tileset == null || tileset.image == null) {
			return;
		}
		Graphics g = buffer.getGraphics();
		// Cells number the tileset's 16 px squares row by row: in a 256 px wide image (16 per
		// row), cell 18 sits at x 32, y 16.
		int cellsPerRow = tileset.image.getWidth() / 16;
		for (int ty = 0; ty < buffer.getHeight() / 16; ty++) {
			for (int tx = 0; tx < buffer.getWidth() / 16; tx++) {
				int mapX = column + tx;
				int mapY = row + ty;
				if (mapX < 0 || mapY < 0 || mapX >= map.columns || mapY >= map.rows) {
					continue;
				}
				int cell = map.cells[mapY * map.columns + mapX];
				if (cell >= 0) {
					g.drawRegion( tileset.image, cell % cellsPerRow * 16, cell / cellsPerRow * 16, 16, 16, 0,
							tx * 16, ty * 16, 20 );
				}
			}
		}
	}

	/** Draws the buffer for the camera position (world pixels). */
	public void draw( Graphics g, int camX, int camY ) {
		if (bufferColumn != camX >> 4 || bufferRow != camY >> 4) {
			update( camX, camY, false );
		}
		g.setClip( 0, 0, 640, 360 );
		g.drawImage( buffer, bufferColumn * 16 - camX, bufferRow * 16 - camY, 20 );
	}
}
