/*
 * Builds one animation resource byte by byte in the layout ResourceReader reads, then drives Hud
 * through it tick by tick. The tests cover how steps advance and loop, flag bits 1, 4 and 8,
 * hit-stops, attack data, mirroring for a left-facing direction, and drawing in screen or world
 * coordinates. resource is shared with ResourceReaderTest.
 */
package com.engine.sprite.anim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import app.display.Image;
import app.display.Graphics;
import app.effect.Camera;

import com.engine.sprite.AssetFiles;
import com.engine.sprite.Sprite;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudTest {

	/**
	 * One resource as animation.bin stores it. Frame 0 draws an 8x4 region of image 0 at (2, -4)
	 * with no attack box, frame 1 a 4x4 region of image 1 at (-2, -4) with an attack box. Action 0
	 * repeats for ever: frame 0 for 2 ticks, frame 1 for 1. Action 1 plays twice: frame 0, then
	 * frame 1 attacking (hit type 3, hit-stop 4, knockback -5, damage 6).
	 */
	public static byte[] resource() throws IOException {
		AssetFiles file = new AssetFiles();
		DataOutputStream out = file.out;
		// Two frames, each written by writeFrame.
		out.writeShort(2);
		writeFrame(out, 0, 8, 2, new int[] { -4, -10, 6, 0, 0, 0, 0, 0, 3, 5 });
		writeFrame(out, 1, 4, -2, new int[] { -4, -10, 6, 0, 2, -8, 12, -2, 3, 5 });
		// Two actions follow, each with four motion bytes, a play count (0 repeats for ever) and a
		// step count.
		out.writeShort(2);
		out.write(new byte[] { 1, 2, 3, 4 });
		out.writeByte(0);
		out.writeShort(2);
		// Each step is a frame index, a tick count and five attack bytes: attacking, hit type,
		// hit-stop, knockback and damage.
		writeStep(out, 0, 2, 0, 0, 0, 0, 0);
		writeStep(out, 1, 1, 0, 0, 0, 0, 0);
		out.write(new byte[] { 0, 0, 0, 0 });
		out.writeByte(2);
		out.writeShort(2);
		writeStep(out, 0, 1, 0, 0, 0, 0, 0);
		writeStep(out, 1, 1, 1, 3, 4, -5, 6);
		return file.toByteArray();
	}

	private static void writeFrame(DataOutputStream out, int image, int w, int dx, int[] boxes) throws IOException {
		// The seven shorts after the leading byte are the image index, the region origin (0, 0),
		// the size w by 4 and the draw offset (dx, -4).
		out.writeByte(1);
		for (int v : new int[] { image, 0, 0, w, 4, dx, -4 }) {
			out.writeShort(v);
		}
		out.writeByte(0);
		// Ten box shorts; frame 1 fills indices 4 to 7, its attack box.
		for (int v : boxes) {
			out.writeShort(v);
		}
	}

	/**
	 * writeByte keeps only the low eight bits of ticks and of each attack value.
	 */
	private static void writeStep(DataOutputStream out, int frame, int ticks, int... attack) throws IOException {
		out.writeShort(frame);
		out.writeByte(ticks);
		for (int v : attack) {
			out.writeByte(v);
		}
	}

	private static ResourceReader read() throws IOException {
		return new ResourceReader(new DataInputStream(new ByteArrayInputStream(resource())));
	}

	@Test
	public void repeatingActionStepsByTicksAndMarksEveryEnd() throws IOException {
		Hud hud = new Hud(read(), 0, 0);
		assertEquals(2, hud.getFrameCount(0));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, hud.getMotion());
		// Frame 0 lasts 2 ticks: the first update keeps layer 0, and the second moves to frame 1
		// and loads its boxes.
		hud.update();
		assertEquals(0, hud.layer);
		hud.update();
		assertEquals(1, hud.layer);
		assertArrayEquals(new short[] { -4, -10, 6, 0, 2, -8, 12, -2, 3, 5 }, hud.boxes);
		hud.update();
		// the end of a repeating action sets bit 4 and starts over
		assertTrue(hud.isFlagSet(4));
		assertEquals(0, hud.layer);
		assertEquals(0, hud.boxes[4]);

		// bit 1 holds the frame; a hit-stop is waited out first and seen through status
		hud.setFlag(1);
		hud.update();
		hud.update();
		assertEquals(0, hud.layer);
		hud.clearFlag(1);
		// Setting frame to 2 starts a hit-stop: the next update shows status 2, two more bring it
		// to 0 with the layer unchanged, and only the update after that moves to frame 1.
		hud.frame = 2;
		hud.update();
		assertEquals(2, hud.status);
		hud.update();
		hud.update();
		assertEquals(0, hud.status);
		assertEquals(0, hud.layer);
		hud.update();
		assertEquals(1, hud.layer);
	}

	@Test
	public void countedActionKeepsItsLastStepUntilRestarted() throws IOException {
		// The fourth argument selects action 1, whose steps last one tick each.
		Hud hud = new Hud(read(), 0, 0, 1);
		hud.update();
		hud.update();
		// first of two plays ends: bit 4, back to the first step
		assertTrue(hud.isFlagSet(4));
		assertEquals(0, hud.layer);
		hud.clearFlag(4);
		hud.update();
		assertFalse(hud.isFlagSet(4));
		hud.update();
		// the second and last play ends: bit 4, and the last step stays
		assertTrue(hud.isFlagSet(4));
		assertEquals(1, hud.layer);
		hud.update();
		assertEquals(1, hud.layer);
		// The attack getters take the action and the step; step 0 of action 1 has no attack.
		assertTrue(hud.isAttackFrame(1, hud.layer));
		assertEquals(3, hud.getHitType(1, hud.layer));
		assertEquals(4, hud.getHitFrame(1, hud.layer));
		assertEquals(-5, hud.getKnockback(1, hud.layer));
		assertEquals(6, hud.getDamage(1, hud.layer));
		assertFalse(hud.isAttackFrame(1, 0));

		// restarting clears the bits; bit 8 makes it repeat past its play count
		hud.setAnimation(1);
		assertFalse(hud.isFlagSet(4));
		hud.setFlag(8);
		// Two steps played twice take four updates; bit 8 then sends the action back to step 0
		// instead of holding step 1.
		for (int i = 0; i < 4; i++) {
			hud.update();
		}
		assertEquals(0, hud.layer);

		// Actor.tickQueue holds the last frame this way
		hud.setFrame(0, hud.getFrameCount(0) - 1, 1);
		// Starting action 0 at its last step this way holds that step: neither update moves on or
		// marks an end.
		hud.update();
		hud.update();
		assertEquals(1, hud.layer);
		assertFalse(hud.isFlagSet(4));
	}

	@Test
	public void facingLeftMirrorsBoxesAndDrawingAndWorldHudsFollowTheCamera() throws IOException {
		Image red = Image.create(8, 4);
		red.getGraphics().canvas.drawColor(Color.RED);
		Sprite sprite = new Sprite("none");
		sprite.image = red;
		// Image 0 is the red 8x4 sprite and image 1 has none; frame 0 draws only image 0.
		ResourceReader.activeSprites = new Sprite[] { sprite, null };
		Image screen = Image.create(40, 40);
		Graphics g = screen.getGraphics();

		// The Hud sits at (20, 20), taken as screen pixels by draw(g).
		Hud hud = new Hud(read(), 20, 20);
		hud.draw(g);
		// region 8x4 at (20 + 2, 20 - 4)
		assertEquals(Color.RED, screen.getBitmap().getPixel(22, 16));
		assertEquals(Color.RED, screen.getBitmap().getPixel(29, 19));
		assertEquals(0, screen.getBitmap().getPixel(21, 16));

		hud.setDirection(-1);
		// Mirroring negates the x values and swaps each left/right pair: -4 and 6 become -6 and 4,
		// and the last two, 3 and 5, become -3 and -5.
		assertArrayEquals(new short[] { -6, -10, 4, 0, 0, 0, 0, 0, -3, -5 }, hud.boxes);
		screen.getBitmap().eraseColor(0);
		hud.draw(g);
		// mirrored: x from 20 - 2 - 8 to 20 - 2
		assertEquals(Color.RED, screen.getBitmap().getPixel(10, 16));
		assertEquals(Color.RED, screen.getBitmap().getPixel(17, 19));
		assertEquals(0, screen.getBitmap().getPixel(18, 16));

		// draw(g, null) takes the position in world pixels
		Camera.cameraX = 10;
		Camera.cameraY = 5;
		screen.getBitmap().eraseColor(0);
		// With the camera at (10, 5) the mirrored region moves from x 10..17, y 16..19 to x 0..7,
		// y 11..14.
		hud.draw(g, null);
		assertEquals(Color.RED, screen.getBitmap().getPixel(0, 11));
		assertEquals(Color.RED, screen.getBitmap().getPixel(7, 14));
		assertEquals(0, screen.getBitmap().getPixel(8, 11));
		Camera.cameraX = 0;
		Camera.cameraY = 0;
	}
}
