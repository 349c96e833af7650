package com.engine.ui;

/**
 * Mutable point with public fields; callers set x and y after construction.
 */
public final class Point 
{

	public Point() {}

	// the coordinates are not stored; both stay 0
	public Point( int _x, int _y ) 
	{
	}

	public int x = 0;

	public int y = 0;
}
