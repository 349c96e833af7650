/*
 * Touch control pad with a six-direction arrow pad, a fire button and two side areas, mapped to
 * GameWorld key bits. The constructor loads the images and lays out the hit rectangles from the
 * arrow image's size. update, called each frame, tests the shared static touch point against those
 * rectangles, presses the key for the area touched and releases keys when no touch is active. The
 * direction flags set in update decide which highlight images draw paints over the pad.
 */
package com.engine.ui;

import app.display.Image;
import app.display.Graphics;

import game.GameUtil;
import game.GameWorld;

import java.util.Vector;

public final class ControlPad
{
	/**
	 * Points to the most recently constructed pad.
	 */
	private static ControlPad instance;

	/**
	 * Shared by all pads; update tests only this point against the areas.
	 */
	public static Point touch;
	
	public static Point cursor;
		
	public static Point lastTouch;
	
	/**
	 * While either pressed or longPress is true, update treats the screen as touched.
	 */
	public static boolean pressed = false;
	public static boolean longPress = false;
	public static int stepCount = 0;
	public static int frameCount = 0;
	public static int pressFrames = 0;
	public static int holdFrames = 0;
	/**
	 * Six points around the edge of the arrow pad, filled in by the constructor.
	 */
	public static Point[] hitBoxes = new Point[6];
	public static int[] hitFlags = new int[6];

	public Image arrowBtn;
	public Image button1Img;
	public Image button4Img;
	public Image button2Img;
	public Image upImg;
	public Image downImg;
	public Image leftImg;
	public Image rightImg;
	public Image rightUpImg;
	public Image leftUpImg;
	public HitRect arrowArea;
	public HitRect button1Area;
	public HitRect button2Area;
	public HitRect[] directionAreas;
	public HitRect leftArea;
	public HitRect rightArea;
	public HitRect centerArea;
	
	/**
	 * One flag per key the pad can hold; setDirection sets them and the release paths clear them,
	 * and they tell update which keys to release and draw which highlight to show.
	 */
	public boolean upOn = false;
	public boolean downOn = false;
	public boolean rightOn = false;
	public boolean leftOn = false;
	public boolean rightUpOn = false;
	public boolean leftUpOn = false;
	public boolean fireOn = false;
	
	public Vector pending = new Vector();


	public ControlPad() 
	{
		instance = this;
		touch = new Point(0, 0);
		lastTouch = new Point(0, 0);
		cursor = new Point(0, 0);
		arrowBtn = GameUtil.loadPng("arrow_btn");
		
		button1Img = GameUtil.loadPng("button1");
		button4Img = GameUtil.loadPng("button4");
		button2Img = GameUtil.loadPng("button2");
		upImg = GameUtil.loadPng("arrow_btn_up");
		downImg = GameUtil.loadPng("arrow_btn_down");
		leftImg = GameUtil.loadPng("arrow_btn_left");
		rightImg = GameUtil.loadPng("arrow_btn_right");
		rightUpImg = GameUtil.loadPng("arrow_btn_rightup");
		leftUpImg = GameUtil.loadPng("arrow_btn_leftup");

		// The pad sits at (15, 168); button2 sits half a button to the right of button1 and one
		// button lower.
		arrowArea = new HitRect(0+15, 186-18, arrowBtn.getWidth(), arrowBtn.getHeight() );
		button1Area = new HitRect(500, 218, button1Img.getWidth(), button1Img.getHeight());
		button2Area = new HitRect(500+ (button1Img.getWidth()>>1), 218+ button1Img.getHeight(), button1Img.getWidth(), button1Img.getHeight());
		for (int i = 0; i < hitBoxes.length; i++) 
		{
			hitBoxes[i] = new Point();
		}
		hitBoxes[0].x = arrowArea.left;
		hitBoxes[0].y = arrowArea.top + arrowArea.height / 5;
		hitBoxes[1].x = arrowArea.left + (arrowArea.width>>2) ;
		hitBoxes[1].y = arrowArea.top;
		hitBoxes[2].x = arrowArea.right - (arrowArea.width>>2);
		hitBoxes[2].y = arrowArea.top;
		hitBoxes[3].x = arrowArea.right;
		hitBoxes[3].y = arrowArea.top + arrowArea.height / 5;
		hitBoxes[4].x = arrowArea.right;
		hitBoxes[4].y = arrowArea.bottom;
		hitBoxes[5].x = arrowArea.left;
		hitBoxes[5].y = arrowArea.bottom;
		centerArea = new HitRect(320, 210, 60, 60);
		leftArea = new HitRect(0, 330, 50, 30);
		rightArea = new HitRect( 600, leftArea.top, leftArea.width, leftArea.height );
		directionAreas = new HitRect[6];
		// The pad is split into thirds: the left, middle and right thirds of the top row, the left
		// and right halves of the middle row, and the middle third of the bottom row; a 120-pixel
		// square pad, for example, gives directionAreas[1] x 55 to 95 and y 168 to 208.
		directionAreas[0] = new HitRect(arrowArea.left, arrowArea.top,
				arrowArea.width / 3, arrowArea.height / 3);
		directionAreas[1] = new HitRect( arrowArea.left + arrowArea.width / 3,
				arrowArea.top, arrowArea.width / 3, arrowArea.height / 3);
		directionAreas[2] = new HitRect( arrowArea.right- arrowArea.width / 3,
				arrowArea.top, arrowArea.width / 3, arrowArea.height / 3);
		directionAreas[3] = new HitRect(arrowArea.left, arrowArea.top
				+ arrowArea.height / 3, arrowArea.width>>1, arrowArea.height / 3);
		directionAreas[4] = new HitRect( arrowArea.right - (arrowArea.width>>1),
				arrowArea.top + arrowArea.height / 3, arrowArea.width>>1, arrowArea.height / 3);
		directionAreas[5] = new HitRect( arrowArea.left + arrowArea.width / 3,
				arrowArea.bottom - arrowArea.height / 3, arrowArea.width / 3, arrowArea.height / 3);
	}

	private void setDirection(int dir) 
	{
		// Every pad and button key is released before dir is pressed, so at most one of them is
		// held; moving from up to right releases 1 and presses 8 in the same call.
		this.upOn = false;
		this.rightOn = false;
		this.leftOn = false;
		this.downOn = false;
		this.rightUpOn = false;
		this.leftUpOn = false;
		this.fireOn = false;
		GameWorld.releaseKey( 32 );
		GameWorld.releaseKey( 64 );
		GameWorld.releaseKey( 1 );
		GameWorld.releaseKey( 8 );
		GameWorld.releaseKey( 4 );
		GameWorld.releaseKey( 2 );

		GameWorld.releaseKey( 16384 );
		GameWorld.releaseKey( 8192 );
		
		// Only the seven codes below set a flag; any other dir, such as 8192, is pressed with no
		// flag set.
		switch( dir )
		{
			case 32:
				this.leftUpOn = true;
				break;
			case 1:
				this.upOn = true;
				break;
			case 64:
				this.rightUpOn = true;
				break;
			case 8:
				this.rightOn = true;
				break;
			case 2:
				this.downOn = true;
				break;
			case 4:
				this.leftOn = true;
				break;
			case 16384:
	            this.fireOn = true;
	            break;
		   
		}
		GameWorld.pressKey( dir );
	}
	
	
	/**
	 * Call once per frame. The counters advance in every state, but touch is mapped to keys only
	 * while GameWorld.screenId is 4.
	 */
	public final void update() 
	{
		
		// frameCount counts every call, while pressFrames and holdFrames count only frames spent
		// pressed or long-pressed; update never resets any of them.
		frameCount++;
		
		if( pressed )
		{
			pressFrames++;
		}
		if( longPress )
		{
			holdFrames++;
		}
		
		if( GameWorld.screenId == 4)
		{
			// With no touch, only keys whose flag is set are released; then all flags are cleared
			// and the frame ends.
			if( !pressed && !longPress )
			{
				if( this.upOn )
				{
					GameWorld.releaseKey( 1 );
				}
				if( this.rightOn )
				{
					GameWorld.releaseKey( 8 );
				}
				if( this.leftOn )
				{
					GameWorld.releaseKey( 4 );
				}
				if( this.downOn )
				{
					GameWorld.releaseKey( 2 );
				}
				if( this.leftUpOn )
				{
					GameWorld.releaseKey( 32 );
				}
				if( this.rightUpOn )
				{
					GameWorld.releaseKey( 64 );
				}
				if( this.fireOn)
				{
					GameWorld.releaseKey( 16384 );
				}
				this.fireOn = false;
				this.upOn = false;
				this.rightOn = false;
				this.leftOn = false;
				this.downOn = false;
				this.rightUpOn = false;
				this.leftUpOn = false;
				return;
			}
			else
			{
				// The first match wins, with button1 ahead of the pad; touching it presses 16384.
				if( this.button1Area.contains( touch ) )
				{
					setDirection(16384  );
				}
				else if( this.button2Area.contains( touch ) &&GameWorld.screenId!= 4 )
				{
					setDirection(8192 );
				}
				else if( this.directionAreas[0].contains( touch ) )
				{
			    	setDirection(32  );
				}
				else if( this.directionAreas[1].contains( touch ) )
				{
					setDirection(1 );
				}
				else if( this.directionAreas[2].contains( touch ) )
				{
			    	setDirection(64 );
				}
				else if( this.directionAreas[4].contains( touch ) )
				{	
			    	// The right half of the middle row (8) is tested before the left half (4).
			    	setDirection(8 );
				}	
				else if( this.directionAreas[5].contains( touch ) )
				{	
					setDirection(2 );
				}
				else if( this.directionAreas[3].contains( touch ) )
				{
					setDirection(4 );
				}
				else
				{
					// A touch outside every pad area and button drops all flags and releases all
					// eight keys.
					this.upOn = false;
					this.rightOn = false;
					this.leftOn = false;
					this.downOn = false;
					this.rightUpOn = false;
					this.leftUpOn = false;
					this.fireOn = false;
					GameWorld.releaseKey( 32 );
					GameWorld.releaseKey( 64 );
					GameWorld.releaseKey( 1 );
					GameWorld.releaseKey( 8 );
					GameWorld.releaseKey( 4 );
					GameWorld.releaseKey( 2 );	
					GameWorld.releaseKey( 16384 );
					GameWorld.releaseKey( 8192 );
				}
				
				if( GameWorld.screenId == 4  )
				{
					// The side areas are checked after the pad, so its releases above leave a side
					// key held.
					if( leftArea.contains( touch ) )
					{
						// The left side presses 4096 and the right side 8192; the rectangles start
						// at x 0 and x 600 and span y 330 to 360.
						GameWorld.pressKey( 4096  );
					}
					if( rightArea.contains( touch ) )
					{
						GameWorld.pressKey( 8192 );
					}
				}
			}
		}
	}

	public final void draw( Graphics graphics ) 
	{
		// The base pad and button1 are always drawn, and highlight images are drawn over them
		// according to the flags.
		graphics.drawImage( arrowBtn, arrowArea.left, arrowArea.top,
				0 );
		
		graphics.drawImage( button1Img, button1Area.left, button1Area.top,
				0 );
		// button2 is drawn only when the screen is not 4.
		if( GameWorld.screenId != 4 )
		{
			graphics.drawImage( button2Img, button2Area.left, button2Area.top,
					0 );
		}
	
		if (this.leftUpOn) 
		{
			graphics.drawImage( leftUpImg, arrowArea.left,
					arrowArea.top, 0 );
		}
		if (this.rightUpOn) 
		{
			graphics.drawImage(rightUpImg, arrowArea.right,
					arrowArea.top, 24);
		}
		if (this.leftOn) 
		{
			graphics.drawImage( leftImg, arrowArea.left,
					arrowArea.top + arrowArea.height / 3,
					0);
		}
		if (this.upOn) 
		{
			graphics.drawImage( upImg, arrowArea.left + arrowArea.width / 3,
					arrowArea.top, 0 );
		}
		if (this.rightOn) 
		{
			graphics.drawImage( rightImg, arrowArea.right - arrowArea.width / 3,
					arrowArea.top + arrowArea.height / 3, 0 );
		}
		if (this.downOn) 
		{
			graphics.drawImage(downImg, arrowArea.left + arrowArea.width / 3,
					arrowArea.bottom - arrowArea.height / 3, 0);
		}
		if( this.fireOn )
		{
			// The fire highlight is placed at button1's centre point.
			graphics.drawImage(button4Img, button1Area.left+(button1Area.width >>1),
					button1Area.top+ (button1Area.height>>1), 3);
		}
	}

}
