package app.display;

/**
 * Base element with a size and a shown state.
 *
 */
public abstract class Component
{
	/**
	 * The width of this element.
	 */
	private int width;

	/**
	 * The height of this element.
	 */
	private int height;

	private boolean shown;

	/**
	 * Sets the size of this screen instance.
	 *
	 * @param width
	 *          the width of the screen
	 * @param height
	 *          the height of the screen
	 */
	protected void setSize(final int width, final int height)
	{
		// set the width and the height of this screen instance
		this.width = width;
		// Displayable overrides this with an empty method, so screens never store a size here;
		// getWidth and getHeight are 0 until it runs.
		this.height = height;
	}

	/**
	 * Retrieves the height of this screen.
	 *
	 * @return the height of this screen
	 */
	public int getHeight()
	{
		return this.height;
	}

	/**
	 * Retrieves the width of this screen.
	 *
	 * @return the width of this screen
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * Determine if this element is shown.
	 */
	public boolean isShown()
	{
		return this.shown;
	}
}
