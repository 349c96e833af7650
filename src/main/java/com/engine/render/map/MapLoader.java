/*
 * Holds the current stage's tile map as a single shared instance. load fills it from a file
 * holding the tileset names, a per-stage offset table and each map's cell and type grids. typeAt
 * returns a tile's collision type and keeps its whole byte in lastTileFlags for slope mirroring.
 * Tileset images live in a static array across stages and load on first use. release drops the
 * grids, and the images too if asked.
 */
package com.engine.render.map;

import com.engine.sprite.Sprite;
import game.GameUtil;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The tile map of the current stage: 16 px tiles, a collision type and a tileset cell per tile.
 * The low 6 bits of a type byte are the type; bit 7 mirrors a slope.
 */
public final class MapLoader
{
	/** The tileset images of map.bin; a map draws from one of them. */
	public static Sprite[] sprites;

	/** The whole type byte of the tile typeAt last read. */
	public static int lastTileFlags;

	static MapLoader instance;

	/** Size in pixels. */
	public int width;

	public int height;

	/** Tiles per row. */
	public int columns;

	public int rows;

	/** Type byte of each tile, row by row. */
	public byte[] tiles;

	/** Tileset cell of each tile, row by row, counted row by row in the tileset; -1 draws nothing. */
	public short[] cells;

	/** Index of the map's tileset image in sprites. */
	public int tileset;

	private MapLoader() {
	}

	public static MapLoader getInstance() {
		if (instance == null) {
			instance = new MapLoader();
		}
		return instance;
	}

	/**
	 * Reads map number stage of the file and loads its tileset image if it is not loaded.
	 */
	public void load( int stage, String file ) {
		try {
			DataInputStream in = GameUtil.openDataStream( file );
			String[] names = new String[in.readShort()];
			for (int i = 0; i < names.length; i++) {
				names[i] = in.readUTF();
			}
			// count + 1 offsets counted from the end of this table.
			int[] offsets = new int[in.readShort() + 1];
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = in.readInt();
			}
			// Offsets count from the end of the table just read, so skipping offsets[stage] bytes
			// lands on that map's column count.
			in.skipBytes( offsets[stage] );
			columns = in.readShort();
			rows = in.readShort();
			tileset = in.readShort();
			width = columns * 16;
			height = rows * 16;
			cells = new short[columns * rows];
			for (int i = 0; i < cells.length; i++) {
				cells[i] = in.readShort();
			}
			tiles = new byte[columns * rows];
			in.readFully( tiles );
			in.close();
			// The image array is sized from the name count of the first load and kept afterwards,
			// so names and sprites share indexes.
			if (sprites == null) {
				sprites = new Sprite[names.length];
			}
			if (sprites[tileset] == null) {
				sprites[tileset] = new Sprite( names[tileset] );
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The type (low 6 bits) of the tile at a tile column and row; outside the map 0 (empty).
	 */
	public int typeAt( int tileX, int tileY ) {
		// Outside the grid lastTileFlags is reset too, so no mirror bit from an earlier tile
		// lingers.
		if (tileX < 0 || tileY < 0 || tileX >= columns || tileY >= rows) {
			lastTileFlags = 0;
			return 0;
		}
		// Bytes are signed, so a type byte with bit 7 set is negative here; & 63 still yields the
		// type and lastTileFlags & 128 still tests the mirror bit.
		lastTileFlags = tiles[tileY * columns + tileX];
		return lastTileFlags & 63;
	}

	/** Drops the tiles, and with images set the tileset images too. */
	public void release( boolean images ) {
		tiles = null;
		cells = null;
		if (images && sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i] != null) {
					sprites[i].release();
				}
			}
			sprites = null;
		}
	}
}
