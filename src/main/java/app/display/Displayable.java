package app.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.mr.doodle.momark.DoodleHost;

/**
 * A screen drawn by {@link DisplaySurface} that receives key and pointer events.
 */
public abstract class Displayable extends Component
{

	/**
	 * Set only by show() and hide(). This is the flag isShown returns, separate from Component's
	 * own flag.
	 */
	private boolean active;

	/**
	 * A graphics instance that can be used for drawing on the current canvas.
	 */
	public Graphics graphics;

	protected Canvas canvas;

	/** Creates a new instance with its own Android canvas. */
	public Displayable()
	{
		canvas = new Canvas();
	}

	/**
	 * Draws on the caller's thread through DisplaySurface.onDraw, which locks the surface itself.
	 * Without a surface it only prints a message.
	 */
	public static void repaint()
	{

		DisplaySurface androidDisplay = DisplaySurface.getExisting();

		// if the DisplaySurface is available
		if (androidDisplay != null)
		{

			// draw now
			androidDisplay.onDraw(androidDisplay.canvas);
		}
		// DisplaySurface does not exist
		else
		{
			System.out.println(
					"illegal call of Canvas.repaint(), canvas has no display, call setCurrent()");
		}
	}

	protected void pointerPressed(final int x, final int y)
	{
	}

	/**
	 * DisplaySurface.setCurrent passes its buffer here each time the screen becomes current.
	 */
	public final void setBitmap(final Bitmap bitmap)
	{
		canvas.setBitmap(bitmap);
	}

	protected abstract void paint(Graphics graphicsParam);

	protected void pointerDragged(final int x, final int y)
	{
	}

	/**
	 * Called with the mapped key code when a key is pressed.
	 *
	 * @param keyCode
	 *          the mapped key code
	 */
	protected void keyPressed(int keyCode)
	{
		System.out.println("keyPressed:"+keyCode);
	}

	protected void pointerReleased(final int x, final int y)
	{
	}

	/**
	 * Empty, so the size from surfaceChanged is not stored here; getWidth and getHeight read the
	 * surface buffer instead.
	 */
	@Override
	protected final void setSize(final int width, final int height)
	{
	}

	protected void onHide()
	{
	}

	protected void keyReleased(int keyCode)
	{
	}

	protected void onShow()
	{
	}

	@Override
	public final int getHeight()
	{
		// getInstance throws if DoodleHost.instance is null.
		return DisplaySurface
				.getInstance(DoodleHost.instance).buffer.getHeight();
	}

	@Override
	public final int getWidth()
	{
		int width = DisplaySurface
				.getInstance(DoodleHost.instance).buffer.getWidth();
		System.out.println("AndroidDisplayable.getWidth:"+width);
		return width;
	}

	// --- internal stuff --- //

	@Override
	public final boolean isShown()
	{
		return this.active;
	}

	protected final void hide()
	{
		// The flag is set before the callback, so onHide and onShow already see the new isShown
		// value.
		this.active = false;
		this.onHide();
	}

	protected final void show()
	{
		this.active = true;
		this.onShow();
	}
}
