package app.display;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.mr.doodle.momark.DoodleHost;
import com.mr.doodle.momark.Doodle_MoMark;

import java.util.ArrayList;

/**
 * Manages a single canvas as the one and only source of content displayed to
 * the user.
 *
 */
public final class DisplaySurface extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

	/** The single instance. */
	private static DisplaySurface instance;

	/** The current canvas. */
	private Displayable current;

	/**
	 * Static and set in each constructor run, so it holds the resources of the context that
	 * created the surface.
	 */
	public static Resources resources;

	public Canvas canvas;

	Bitmap buffer;
	
	KeyMapper keyMapper;

	private ArrayList queue = new ArrayList<Displayable>();

	public static boolean useBuffer = true;

	public static boolean scaleToFit = true;

	public Image offscreen = null;
	public Graphics graphics = null;

	/**
	 * @param context
	 */

	private DisplaySurface(Context context) {
		super(context);
		resources = getResources();
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		this.setOnTouchListener(this);
		setFocusable(true);              //键盘事件需要
		setFocusableInTouchMode(true);
		// The initial 320x455 buffer is replaced by a surface-sized one in surfaceChanged.
		buffer = Bitmap.createBitmap(320, 455, Bitmap.Config.ARGB_8888);
	}

	/**
	 * One surface per process, built from the context of the first host passed in.
	 */
	public static DisplaySurface getInstance(final DoodleHost host) {
		if (host == null) {
			throw new NullPointerException("The first parameter is null "
					+ "but it must reference an object.");
		}

		// if the instance has not yet been created
		if (instance == null) {

			// instance the DisplaySurface
			instance = new DisplaySurface(host.getContext());
		}

		return instance;
	}

	/**
     * Retrieves the already instanced <code>DisplaySurface</code>.
     *
     * <p>Returns null if there was not created before.</p>
	 * @return
	 */
	public static DisplaySurface getExisting() {
        return instance;
    }

	/**
	 * Reruns the current
	 */
	public final void refresh() {
		if (current != null) {
			setCurrent(current);
		}
	}

	/**
	 * The previous screen is hidden before the next is shown. Passing the same screen again
	 * (refresh, surfaceCreated) hides and reshows it, and null only hides the current one.
	 */
	public final void setCurrent(final Displayable nextCanvas) {

		// if there is a current canvas, 
		if (this.current != null) {

			// notify it is no longer current
			this.current.hide();
		}
		
		// debug output
		System.out.println("Setting currentCanvas to '" + nextCanvas + "'");

		// update the current canvas
		this.current = nextCanvas;

		// if the next canvas is valid (not null), toggle it into visibility
		if (this.current != null) {
			// The buffer is attached here, so a buffer replaced in surfaceChanged reaches the
			// screen only on the next setCurrent.
			current.setBitmap(buffer);
			nextCanvas.show();
		}

		postInvalidate();
	}

	/**
	 * Draws the current canvas onto the locked surface.
	 */
	@Override
	protected final void onDraw(Canvas androidCanvas) {
		// The argument is not used; the holder's canvas is locked instead. It is null while the
		// surface is not ready, so drawing is skipped.
		this.canvas = this.getHolder().lockCanvas();

		if (this.canvas == null) {
			return;
		}

		// if the current canvas is valid
		if (this.current != null) {
			if (this.current.graphics == null) {
				this.current.graphics = new Graphics(canvas);
			} else {
				this.current.graphics.canvas = canvas;
			}
			try {
				// 缩放画布
				if (scaleToFit) {
					this.canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
							Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					// Maps the 640x360 logical area onto the screen. For example, 1280x720 scales
					// by 2 in both directions.
					this.canvas.scale(Doodle_MoMark.screenWidth / 640f
							, Doodle_MoMark.screenHeight / 360f);
				}
				
				// 在 640 * 360 的离屏画布上绘制
				if (useBuffer) {
					// Created once at 640x360 and not recreated when the surface size changes.
					if (offscreen == null) {
						offscreen = Image.create(640, 360);
						graphics = offscreen.getGraphics();
					}
					// 绘制到离屏画布，尚未绘制在屏幕上
					this.current.paint(graphics);
					// 将离屏画布绘制在屏幕上
					this.canvas.drawBitmap(offscreen.getBitmap(), 0, 0, null);
				} else {
					// 直接在屏幕上绘制
					this.current.paint(this.current.graphics);
				}
			} catch (Exception e) {

				// Paint errors are logged and dropped so the finally block still unlocks and posts
				// the canvas.
				System.out
						.println("XXXWarning: unable to paint screen: "
								+ current
								+ ", dimension="
								+ current.getWidth()
								+ "x"
								+ current.getHeight()
								+ ", isShown="
								+ current.isShown()
								+ e);
			} finally {
				if (this.canvas != null) {
					// 屏幕缓存更新
					this.getHolder().unlockCanvasAndPost(this.canvas);
				}
			}

		} else {
			this.getHolder().unlockCanvasAndPost(this.canvas);
		}

		return;
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled = false;

		System.out.println(
				"AndroidDisplay.onKeyDown: keyCode=" + keyCode 
				+ ", flags=" + event.getFlags() 
				+ ", action=" + event.getAction() 
				+ ", isFromSoftKeyBoard=" + ((event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) == KeyEvent.FLAG_SOFT_KEYBOARD)
				);
		
		// if the canvas is valid
		if (this.current != null) {
			// Created on the first key event with that event's device; later events from any
			// device reuse this map.
			if (keyMapper == null)
				keyMapper = new KeyMapper(event.getDeviceId());

			int code = keyMapper.mapKeyCode(keyCode, event, current);
			System.out.println("onKeyDown:converted android key code '"
					+ keyCode + "' to ME code '" + code + "'");

			// notify that there was a key pressed
			this.current.keyPressed(code);
			handled = true;
		}

		return handled;
	}

	@Override
	public final boolean onKeyMultiple(final int keyCode, final int repeat, final KeyEvent event) {
		// handled flag
		boolean handled = false;

		System.out.println("onMultiple: key event: characters=["+event.getCharacters()+"], number=["+event.getNumber()+"]"
				+ ", unicode/meta=[" + event.getUnicodeChar (event.getMetaState()) + "], isSystem="+event.isSystem()+"" 
			      + ",  keyCode=[" + keyCode+"/"+event.getKeyCode()+"]" 
			      + ", action=" + event.getAction() 
			      + ", repeat=" + repeat 
			      + ", metaState=" + event.getMetaState ()
			      + ", describeContents=" + event.describeContents()
			      + ", flags=" + event.getFlags()
			);
		
		// if the canvas is valid
		if (this.current != null) {
			if (keyMapper == null)
				keyMapper = new KeyMapper(event.getDeviceId());
			
			int code = keyMapper.mapKeyCode(keyCode, event, current);
			// 多次点击
			if (repeat > 0) {

				// repeated events are not passed on

			} else {

				// With no mapped code, the key's characters are summed into one code. For example,
				// "ab" gives 97 + 98 = 195. Non-repeated events are delivered as press and release
				// together.
				if (code == 0) {
					// get the string of characters pressed
					String chars = event.getCharacters();

					if (chars != null) {
						for (int i = 0; i < chars.length(); i++) {

							// convert to j2me keycode
							code += chars.charAt(i);
						}
					}
				}

				// execute key action
				this.current.keyPressed(code);
				this.current.keyReleased(code);
			}

			// the event has been handled
			handled = true;
		}

		return handled;
	}

	@Override
	public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
		boolean action = false;

		// if there is no current canvas then the key event is not handled
		if (this.current == null) {
			action = false;
		}
		// if there is a canvas to respond to key events
		else {

			if (keyMapper == null)
				keyMapper = new KeyMapper(event.getDeviceId());

			int code = keyMapper.mapKeyCode(keyCode,event,current);
			System.out.println("onKeyUp:converted android key code '"
					+ keyCode + "' to ME code '" + code + "'");
			current.keyReleased(code);
			action = true;
		}

		return action;
	}

	@Override
	protected final void onRestoreInstanceState(final Parcelable state) {
		// debug output
		System.out.println("onRestoreInstanceState");
	}

	@Override
	protected final Parcelable onSaveInstanceState() {
		// debug output
		System.out.println("onSaveInstanceState");

		// no state is saved
		return null;
	}

	@Override
	public synchronized final boolean onTouch(final View v, final MotionEvent event) {

		// Coordinates are passed as view pixels, not scaled to the 640x360 space. Down, up and
		// move return true even with no screen; other actions return false.
		boolean action = false;

		// get the current action
		int eventAction = event.getAction();

		// short hand to the coordinates on the screen where the event occurred
		float x = event.getX();
		float y = event.getY();

		// debug output
		System.out.println("onTouchEvent: action=" + eventAction + ", x=" + x
				+ ", y=" + y);

		// determine the action flagged
		switch (eventAction) {

		// user is making contact with the screen on this position
		case MotionEvent.ACTION_DOWN:

			// debug output
			System.out.println("onPointerPressed.x=" + x + ".y=" + y);

			// if there is a current canvas
			if (this.current != null) {

				// call the canvas' pointerPressed() method
				this.current.pointerPressed((int) x, (int) y);
			}

			// tell the display we took care of this event
			action = true;

			break;

		// user touched and then pulled up from the contact of the screen
		case MotionEvent.ACTION_UP:

			// debug output
			System.out.println("onPointerReleased.x=" + x + ".y=" + y);

			// if there is a current canvas
			if (this.current != null) {

				// call the canvas' pointerReleased() method
				this.current.pointerReleased((int) x, (int) y);
			}

			// tell the display we took care of this event
			action = true;

			break;

		// user 'dragged' their finger on the screen in a drawing motion
		case MotionEvent.ACTION_MOVE:
			// debug output
			System.out.println("onPointerDragged.x=" + x + ".y=" + y);

			// if there is a valid current canvas
			if (this.current != null) {

				// call pointerDragged on the current canvas
				this.current.pointerDragged((int) x, (int) y);
			}

			// tell the display we took care of this event
			action = true;

			break;

		}

		// return if the event was handled
		return action;
	}

	/**
	 * @param holder
	 * @param format
	 * @param width
	 * @param height
	 */
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	    // The new buffer is made before anyone is told. Displayable.setSize ignores the size, and
	    // Doodle_MoMark is notified even with no screen.
	    buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// if there is a valid current canvas
		if (current != null) {
			// debug output
			System.out.println("onSizeChanged with width '" + width + "' and height '" + height + "'");

			// set the current canvas size
			current.setSize(width, height);
		}

         Doodle_MoMark.instance.sizeChanged(width, height);
	}

	/**
	 * @param holder
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// Re-runs setCurrent so the screen is shown and rebound to the buffer; with no screen it
		// only requests a redraw.
		setCurrent(this.current);
	}

	/**
	 * @param holder
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// The screen is hidden only while the app is still marked running.
		if (Doodle_MoMark.instance.running) {
			if (this.current != null) {
				this.current.hide();
			}
		}
	}
}
