/*
 * Parses one animation resource from a byte slice into frame and action tables, and keeps a slot
 * cache of resources and their images. readFile reads a file's image-name table and offset table,
 * then the whole body. It cuts out the slice of each requested id, builds any missing
 * ResourceReader, and creates each Sprite that the resource's frames point at. prepare works the
 * other way: it releases the images a resource's frames point at, then clears the resource's slot.
 * The anims and images arrays belong to the caller and are shared by both calls, so a null slot is
 * what makes readFile load it again.
 */
package com.engine.sprite.anim;

import com.engine.sprite.Sprite;
import game.GameUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One animation resource of an animation file (animation.bin, uires.bin): its frames (image
 * regions and boxes) and its actions (steps with timing and attack data). The static part loads
 * and unloads resources by slot lists and holds the image table Huds draw from.
 */
public final class ResourceReader
{
	/** The image table Huds draw from; callers swap it between the level and the UI tables. */
	public static Sprite[] activeSprites;

	/** Per frame, 8 shorts per image region: image, sx, sy, w, h, dx, dy, orientation. */
	short[][] modules;

	/** Per frame, 10 shorts: body box x0,y0,x1,y1, attack box x0,y0,x1,y1, then a point x, y. */
	short[][] boxes;

	/** Per action, 4 bytes: vx, vy, ax, ay. */
	byte[][] motions;

	/** Per action, the times it plays; 0 plays it forever. */
	byte[] loops;

	/** Per action, 7 shorts per step: frame, ticks, attack, hit type, hit stop, knockback, damage. */
	short[][] steps;

	/**
	 * The stream must start at the beginning of one resource. All frames are read first, then all
	 * actions, in file order.
	 */
	ResourceReader( DataInputStream in ) throws IOException {
		int frameCount = in.readShort();
		modules = new short[frameCount][];
		boxes = new short[frameCount][10];
		for (int f = 0; f < frameCount; f++) {
			// The region count is a signed byte, so it must be 0 to 127. For example, 3 regions
			// give a 24-short array.
			modules[f] = new short[in.readByte() * 8];
			for (int m = 0; m < modules[f].length; m += 8) {
				for (int k = 0; k < 7; k++) {
					modules[f][m + k] = in.readShort();
				}
				// The eighth slot, the orientation, is stored as one byte and widened into the
				// short.
				modules[f][m + 7] = in.readByte();
			}
			for (int k = 0; k < 10; k++) {
				boxes[f][k] = in.readShort();
			}
		}
		int actionCount = in.readShort();
		motions = new byte[actionCount][4];
		loops = new byte[actionCount];
		steps = new short[actionCount][];
		for (int a = 0; a < actionCount; a++) {
			// readFully reads exactly 4 bytes, which is the motion array's length.
			in.readFully( motions[a] );
			loops[a] = in.readByte();
			// The step count is a short, and each step takes 7 slots, so 5 steps give 35 shorts.
			steps[a] = new short[in.readShort() * 7];
			for (int s = 0; s < steps[a].length; s += 7) {
				// Only the frame index is stored as a short. The other six step fields are signed
				// bytes, read one by one.
				steps[a][s] = in.readShort();
				for (int k = 1; k < 7; k++) {
					steps[a][s + k] = in.readByte();
				}
			}
		}
	}

	/**
	 * Reads each listed resource of the file that is not loaded yet into anims, and loads every
	 * image those resources use that is not in images yet.
	 */
	public static void readFile( String file, int[] ids, ResourceReader[] anims, Sprite[] images ) {
		try {
			DataInputStream in = GameUtil.openDataStream( file );
			// Image index i in any region is loaded from names[i].
			String[] names = new String[in.readShort()];
			for (int i = 0; i < names.length; i++) {
				names[i] = in.readUTF();
			}
			// count + 1 offsets counted from the end of this table; the last one is the end.
			int[] offsets = new int[in.readShort() + 1];
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = in.readInt();
			}
			// The offsets count from the end of this table, so the last one is also the body's
			// length.
			byte[] body = new byte[offsets[offsets.length - 1]];
			in.readFully( body );
			in.close();
			for (int i = 0; i < ids.length; i++) {
				int id = ids[i];
				// A resource that is already loaded is reused and not parsed again.
				if (anims[id] == null) {
					// Each resource reads only its own slice, from offsets[id] up to offsets[id +
					// 1], so an id must be below the offset count minus one.
					anims[id] = new ResourceReader( new DataInputStream( new ByteArrayInputStream( body,
							offsets[id], offsets[id + 1] - offsets[id] ) ) );
				}
				short[][] modules = anims[id].modules;
				// Images are checked even for a resource that was already loaded, so an image
				// another call released is created again here.
				for (int f = 0; f < modules.length; f++) {
					for (int m = 0; m < modules[f].length; m += 8) {
						int image = modules[f][m];
						if (images[image] == null) {
							images[image] = new Sprite( names[image] );
						}
					}
				}
			}
		} catch (IOException e) {
			// On a read failure the error is only printed. Slots filled before the failure stay
			// filled, and the rest stay null.
			e.printStackTrace();
		}
	}

	/**
	 * Drops each listed resource and the images it uses; the next readFile loads again what is
	 * still needed.
	 */
	public static void prepare( int[] ids, ResourceReader[] anims, Sprite[] images ) {
		for (int i = 0; i < ids.length; i++) {
			ResourceReader res = anims[ids[i]];
			if (res != null) {
				for (int f = 0; f < res.modules.length; f++) {
					for (int m = 0; m < res.modules[f].length; m += 8) {
						int image = res.modules[f][m];
						// The null check skips an image that an earlier region or resource has
						// already released.
						if (images[image] != null) {
							images[image].release();
							images[image] = null;
						}
					}
				}
				// After release the object holds no tables, so its slot is cleared right away and
				// the next readFile rebuilds it.
				res.release();
				anims[ids[i]] = null;
			}
		}
	}

	/**
	 * Frees the frame and action tables; the images are released by whoever holds the table.
	 */
	public void release() {
		modules = null;
		boxes = null;
		motions = null;
		loops = null;
		steps = null;
	}
}
