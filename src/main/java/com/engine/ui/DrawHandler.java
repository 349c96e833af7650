package com.engine.ui;

import app.display.Image;
import app.display.Graphics;

/**
 * Drawing callback taking a bitmap and ten integers whose meaning each implementation defines.
 */
public interface DrawHandler
{
	public abstract void draw( Graphics graphics,Image bitmap2,int i,int j,int k,int l,int i1,int j1,int k1,int l1 );

}
