/*
 * Axis-aligned rectangle stored as shorts, built from a position and a size, with an
 * edge-exclusive hit test.
 */
package com.engine.ui;

public final class HitRect 
{
	short left;

	short top;

	short right;
	
	short bottom;
	
	short width;
	
	short height;
	
	public HitRect( int x, int y, int width, int height )
	{
		this.left = (short)x;
		this.top = (short)y;
		this.right = (short)(x+width);
		this.bottom = (short)(y+height);
		this.width = (short)width;
		this.height = (short)height;
	}
	
	
	public final boolean contains( Point point )
	{
		// Edges are excluded: a rectangle starting at x 500 does not contain a point at x 500.
		return ( point.x > this.left && point.y > this.top && point.x < this.right && point.y < this.bottom);
		
	}

}
