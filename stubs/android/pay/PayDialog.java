package android.pay;

import app.display.Graphics;

/**
 * Stand-in for the SMS billing SDK's pay dialog. It answers unpaid: it never opens, makes no
 * request and so has no result.
 */
public class PayDialog implements PayCallback {

	public boolean handlePointer(int x, int y) {
		return false;
	}

	public int getRequestType() {
		return 0;
	}

	public int getResult() {
		return -1;
	}

	public void clearResult() {
		// no request is ever made, so there is nothing to clear
	}

	public boolean isShowing() {
		return false;
	}

	public void draw(Graphics g) {
	}
}
