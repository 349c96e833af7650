package android.pay.text;

/**
 * Stand-in for the SMS billing SDK's rectangle: position, size and right edge.
 */
public class Bounds {

	public int x;

	public int y;

	public int width;

	public int height;

	public int right;

	public Bounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.right = x + width;
	}
}
