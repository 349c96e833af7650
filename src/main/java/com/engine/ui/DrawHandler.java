/*
 * Draws a source region of an image at a destination, with rotation and flip.
 */
package com.engine.ui;

import app.display.Image;
import app.display.Graphics;

public interface DrawHandler
{
	public abstract void draw( Graphics graphics,Image image,int srcX,int srcY,int width,int height,int destX,int destY,int rotation,int flip );

}
