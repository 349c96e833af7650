/*
 * Plays frame animations from a ResourceReader. Each action is a list of 7-short steps: frame,
 * duration, attack flag, hit type, hit frame, knockback and damage. A step's frame picks both its
 * module list and its box set. update handles hit-stop, holding and looping, and setDirection
 * mirrors both the drawn regions and the boxes. The two draw methods differ only in whether the
 * camera is subtracted.
 */
package com.engine.sprite.anim;

import app.display.Graphics;
import app.effect.Camera;
import com.engine.sprite.Sprite;
import game.GameWorld;

/**
 * Plays one action of a ResourceReader at a position. State bits: 1 holds the current frame, 4 is
 * set each time the action reaches its end, 8 repeats the action for ever.
 */
public final class Hud
{
	/** Orientation of an image region once mirrored left to right. */
	static final int[] mirrored = { 4, 6, 5, 7, 0, 2, 1, 3 };

	/** The current frame's boxes relative to the position, mirrored for a left-facing Hud. */
	public short[] boxes = new short[10];

	/** The current step of the action. */
	public int layer;

	/** Hit-stop: the updates still to skip before the action moves on. */
	public int frame;

	/** The hit-stop left when the Hud last updated; 0 once it runs again. */
	public int status;

	/** Ticks added per update. */
	public int speed = 1;

	ResourceReader res;

	int x;

	int y;

	/**
	 * 1 faces right and -1 faces left; drawAt and loadBoxes read it.
	 */
	int direction = 1;

	int action;

	/**
	 * Ticks gathered in the current step; the step ends once this reaches the step's duration
	 * word.
	 */
	int tick;

	/** Plays left, the current one included; -1 for ever. */
	int loops;

	/**
	 * Holds the bits described above; setAnimation clears them all.
	 */
	int state;

	public Hud( ResourceReader res ) {
		this( res, 0, 0, 0 );
	}

	public Hud( ResourceReader res, int x, int y ) {
		this( res, x, y, 0 );
	}

	public Hud( ResourceReader res, int x, int y, int action ) {
		this.res = res;
		this.x = x;
		this.y = y;
		setAnimation( action );
	}

	/**
	 * Draws the engine's own one-shot effects; the game queues none, so there is nothing to draw.
	 */
	public static void drawEffects( Graphics g ) {
	}

	public void setPosition( int x, int y ) {
		this.x = x;
		this.y = y;
	}

	/** Starts the action from its first step with all state bits cleared. */
	public void setAnimation( int action ) {
		this.action = action;
		state = 0;
		// A loops word of 0 in the resource means the action loops for ever.
		setLoops( res.loops[action] == 0 ? -1 : res.loops[action] );
		setFrame( 0 );
	}

	public void setLoops( int loops ) {
		this.loops = loops;
	}

	/** Moves to the given step of the current action. */
	public void setFrame( int step ) {
		// Clamped to the action's steps: step 9 of a 4-step action gives 3, and a negative step
		// gives 0.
		layer = Math.max( 0, Math.min( step, getFrameCount( action ) - 1 ) );
		tick = 0;
		loadBoxes();
	}

	/**
	 * setAnimation clears the state, so the bits are applied last, after the step is chosen.
	 */
	public void setFrame( int action, int step, int bits ) {
		setAnimation( action );
		setFrame( step );
		setFlag( bits );
	}

	public int getFrameCount( int action ) {
		// Seven shorts per step, so a 28-word step list holds 4 steps.
		return res.steps[action].length / 7;
	}

	/** 1 or -1; -1 mirrors the drawing and the boxes. */
	public void setDirection( int direction ) {
		this.direction = direction;
		// Boxes are stored already mirrored, so they must be reloaded on every turn.
		loadBoxes();
	}

	public void setBox( int index, int value ) {
		boxes[index] = (short) value;
	}

	public boolean isFlagSet( int bits ) {
		// True only when every given bit is set: with state 5, isFlagSet(5) is true and
		// isFlagSet(9) is false.
		return (state & bits) == bits;
	}

	public void setFlag( int bits ) {
		state |= bits;
	}

	public void clearFlag( int bits ) {
		state &= ~bits;
	}

	/**
	 * Advances one update: waits out a hit-stop, stays while held, else moves on by speed ticks.
	 * Past the last step it sets bit 4 and starts again while plays remain, or keeps the last step.
	 */
	public void update() {
		// Records the hit-stop before this update's decrement: frame 3 gives status 3 and leaves
		// frame 2.
		status = frame;
		// While hit-stop lasts, the update only counts down, so holds and steps wait too.
		if (frame > 0) {
			frame--;
			return;
		}
		if ((state & 1) != 0) {
			return;
		}
		tick += speed;
		// Duration 4 at speed 2 moves on every second update, when tick reaches 4.
		if (tick < res.steps[action][layer * 7 + 1]) {
			return;
		}
		tick = 0;
		if (layer + 1 < getFrameCount( action )) {
			layer++;
		} else {
			// Bit 4 is set on every pass through the end and is only removed by clearFlag or
			// setAnimation.
			state |= 4;
			if (loops > 0) {
				loops--;
			}
			// With loops 2, the first end leaves 1 and restarts; the second leaves 0 and holds the
			// last step. -1 never changes and always restarts, as does bit 8.
			if ((state & 8) != 0 || loops != 0) {
				layer = 0;
			}
		}
		// Runs even when the last step is held, so the boxes always match the current step.
		loadBoxes();
	}

	/** Motion bytes {vx, vy, ax, ay} of the current action, in pixels per tick. */
	public byte[] getMotion() {
		return res.motions[action];
	}

	/**
	 * These getters read step words 2 to 6 for any action and step, not only the current ones.
	 */
	public int getKnockback( int action, int step ) {
		return res.steps[action][step * 7 + 5];
	}

	public int getHitFrame( int action, int step ) {
		return res.steps[action][step * 7 + 4];
	}

	public int getHitType( int action, int step ) {
		return res.steps[action][step * 7 + 3];
	}

	public int getDamage( int action, int step ) {
		return res.steps[action][step * 7 + 6];
	}

	public boolean isAttackFrame( int action, int step ) {
		return res.steps[action][step * 7 + 2] != 0;
	}

	/** Draws the current frame at the position in screen pixels. */
	public void draw( Graphics g ) {
		drawAt( g, x, y );
	}

	/**
	 * Draws the current frame at the position in world pixels, through the camera; view is unused
	 * (every caller passes null).
	 */
	public void draw( Graphics g, Object view ) {
		// Subtracting the camera turns world pixels into screen pixels.
		drawAt( g, x - Camera.cameraX, y - Camera.cameraY );
	}

	public void release() {
		res = null;
	}

	private void drawAt( Graphics g, int originX, int originY ) {
		// Each module entry is 8 shorts: sprite index, source x, y, width, height, offset x,
		// offset y and orientation.
		short[] m = res.modules[res.steps[action][layer * 7]];
		for (int i = 0; i < m.length; i += 8) {
			Sprite sprite = ResourceReader.activeSprites[m[i]];
			if (sprite == null || sprite.image == null) {
				continue;
			}
			int orientation = m[i + 7];
			int destX = originX + m[i + 5];
			if (direction < 0) {
				// Turned regions (orientations 1, 3, 6, 7) are h wide on screen.
				int width = orientation == 1 || orientation == 3 || orientation >= 6 ? m[i + 4] : m[i + 3];
				// Mirrored about the origin: a 20 px wide region at offset 5 lands at originX -
				// 25, with its right edge at originX - 5.
				destX = originX - m[i + 5] - width;
				orientation = mirrored[orientation];
			}
			GameWorld.drawHandler.draw( g, sprite.image, m[i + 1], m[i + 2], m[i + 3], m[i + 4], destX,
					originY + m[i + 6], orientation, orientation );
		}
	}

	/** Copies the current frame's boxes, mirrored about the origin when facing left. */
	private void loadBoxes() {
		short[] b = res.boxes[res.steps[action][layer * 7]];
		// Ten shorts per box set, copied so mirroring or setBox never changes the resource.
		System.arraycopy( b, 0, boxes, 0, 10 );
		if (direction < 0) {
			// X pairs are negated and swapped so that left stays below right: x 2..10 becomes
			// -10..-2. Y values stay, and entries 8 and 9 are simply negated.
			boxes[0] = (short) -b[2];
			boxes[2] = (short) -b[0];
			boxes[4] = (short) -b[6];
			boxes[6] = (short) -b[4];
			boxes[8] = (short) -b[8];
			boxes[9] = (short) -b[9];
		}
	}
}
