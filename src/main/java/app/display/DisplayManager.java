package app.display;

import com.mr.doodle.momark.DoodleHost;

/**
 * A single manager bound to the first host and surface. Hosts passed to later getInstance calls
 * are ignored until reset.
 */
public final class DisplayManager {

	protected final DoodleHost host;
	private DisplaySurface display;
	private static DisplayManager instance;

	private DisplayManager(final DoodleHost host, final DisplaySurface display) {
		super();
		this.host = host;
		this.display = display;
	}

	public static DisplayManager getInstance(final DoodleHost host) {
		if (instance == null) {
			instance = new DisplayManager(host, DisplaySurface.getInstance(host));
		}

		return instance;
	}

	public static void reset() {
		// Only the manager is dropped. The DisplaySurface singleton stays and is reused by the
		// next getInstance.
		instance = null;
	}

	public final DisplaySurface getDisplay() {
		return display;
	}

	/**
	 * Null and non-Displayable components are ignored without notice.
	 */
	public final void setCurrent(final Component next) {

		// if the parameter is valid
		if (next != null) {
			// if the parameter is a screen
			if (next instanceof Displayable) {

				// cast to screen
				Displayable screen = (Displayable) next;

				// update the display system
				this.display.setCurrent(screen);
			}
		}
	}
}
