/*
 * Wraps one image loaded by name; release only drops the reference, so callers that check image
 * for null draw nothing afterwards.
 */
package com.engine.sprite;

import app.display.Image;
import game.GameUtil;

/**
 * One image of an image table, loaded from "name.png" in the assets.
 */
public final class Sprite
{
	/** The image; null once released or when the file could not be read. */
	public Image image;

	public Sprite( String name ) {
		image = GameUtil.loadPng( name );
	}

	public void release() {
		image = null;
	}
}
