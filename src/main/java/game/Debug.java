/*
 * Holds global game flags, counters and player defaults as static fields, and prints trace and
 * assertion messages to standard output. The trace flag gates all trace output, and
 * incrementActorCount reports each new count through it. The static block sets the font, level 0,
 * six lives and difficulty 0 when the class loads.
 */
package game;

import app.display.TextFont;

public final class Debug {
	public static int actorCount = 0;
	public static long timestamp = 0;
	public static boolean soundEnabled = true;
	public static boolean isPaused = false;
	public static boolean trace = true;
	public static boolean musicEnabled = true;
	public static boolean vibrate = true;
	public static boolean debugOverlay = false;
	public static boolean keyLogEnabled = false;
	public static boolean cheats = false;
	public static TextFont font;
	public static int shakeOffset = 0;
	public static int currentLevel;
	public static int lives;
	public static int difficulty;

	public static void incrementActorCount() {
		actorCount++;

		if (trace) {
			trace(" ++ _active_actors_count " + actorCount);
		}
	}

	public static void trace(String msg) {
		if (trace) {
			System.out.print("Trace > ");
			System.out.println(msg);
		}
	}

	/**
	 * Only prints: a false condition never throws or halts, and a null message suppresses output
	 * entirely.
	 */
	public static void assertTrue(boolean condition, String msg) {
		if (!condition && (msg != null)) {
			try {
				System.out.print(" !!! ASSERT: ");
				System.out.println(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	static {
		Debug.font = TextFont.create(0, 0, 8);
		Debug.currentLevel = 0;
		Debug.lives = 6;
		Debug.difficulty = 0;
	}
}
