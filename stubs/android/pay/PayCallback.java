package android.pay;

import app.display.Graphics;

/**
 * Stand-in for the SMS billing SDK (the service itself is not part of this project): the
 * interface of its pay objects, with only the members the game calls.
 */
public interface PayCallback {

	/** Takes a touch in game coordinates; true when the dialog used it. */
	boolean handlePointer(int x, int y);

	/** 1 = purchase, 2 = a request that opens screen 2 when it succeeds; 0 = none. */
	int getRequestType();

	/** 0 = success. */
	int getResult();

	/** Clears the result and the request type. */
	void clearResult();

	boolean isShowing();

	void draw(Graphics g);
}
