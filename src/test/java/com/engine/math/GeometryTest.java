/*
 * Checks the angle convention that GameUtil.regionAt and Geometry share: a circle of 256 steps
 * where 0 points right and 64 points down on the screen. It also checks the integer distance and
 * the degree-based unit component scaled to 256.
 */
package com.engine.math;

import static org.junit.Assert.assertEquals;

import game.GameUtil;

import org.junit.Test;

public class GeometryTest {

	@Test
	public void circleOf256StepsTurnsFromRightToDownAsOnTheScreen() {
		// GameUtil.regionAt picks the touch direction from angleOf
		assertEquals(1, GameUtil.regionAt(10, 0));
		assertEquals(3, GameUtil.regionAt(0, 10));
		assertEquals(0, GameUtil.regionAt(-10, 0));
		assertEquals(4, GameUtil.regionAt(-10, -10));
		assertEquals(2, GameUtil.regionAt(0, -10));
		assertEquals(5, GameUtil.regionAt(10, -10));

		// a swing at rest (angle 64) hangs straight below its anchor
		assertEquals(0, Geometry.offsetX(5 << 8, 64));
		assertEquals(5 << 8, Geometry.offsetY(5 << 8, 64));
		// Angle 128 points left and 192 points up, each giving the full radius with a negative
		// sign.
		assertEquals(-(5 << 8), Geometry.offsetX(5 << 8, 128));
		assertEquals(-(5 << 8), Geometry.offsetY(5 << 8, 192));

		assertEquals(5, Geometry.distance(-3, 4));
		// The diagonal of a 1 by 1 step, about 1.41, comes out as 1, so distance gives a whole
		// number.
		assertEquals(1, Geometry.distance(1, 1));

		// degrees: axis 0 is the sine, axis 1 the cosine
		assertEquals(256, Geometry.unitComponent(0, 90));
		assertEquals(-256, Geometry.unitComponent(1, 180));
	}
}
