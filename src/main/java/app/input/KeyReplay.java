/*
 * Produces per-frame key bitmasks, either from live bits in recordedKeys or from a queue of replay
 * numbers stored as strings. step must run once per frame. It compares the new mask with the
 * previous one to get the held, newly pressed and newly released keys, then detects a repeated
 * press of the same keys as a tap. All state is static and shared, reset clears it, and the query
 * methods only read what the last step computed. keyToMask converts device key codes into the same
 * bit layout.
 */
package app.input;

import game.GameWorld;

import java.util.Vector;

/** Tracks per-frame key state, taken from live input or from a queued replay. */
public final class KeyReplay {
  /**
   * Keys down this frame; step compares the next mask against this one to find presses and
   * releases.
   */
  public static int heldKeys;
  public static int pressedKeys;
  public static int releasedKeys;
  /**
   * Set for one step when a press equals the previous press within fewer than 4 steps; cleared on
   * the next step without a press.
   */
  public static int tappedKeys;
  /**
   * Zeroed once a tap is recognised, so a third press starts a new pair.
   */
  public static int lastPressedKeys;
  public static int frameCount;
  public static int recordedKeys;
  public static boolean playing;
  public static int spareFlags;
  private static int tickA;
  private static int tickB;
  private static int[] counters;
  /**
   * Flat queue read and consumed four entries at a time from the front.
   */
  public static Vector replayEvents;
  public static int formatVersion;

  /**
   * Leaves the replay queue and playing untouched, so a running replay goes on; step also calls
   * this when a repeating event restarts.
   */
  public static void reset() {
    KeyReplay.heldKeys = 0;
    KeyReplay.pressedKeys = 0;
    KeyReplay.releasedKeys = 0;
    KeyReplay.tappedKeys = 0;
    KeyReplay.lastPressedKeys = 0;
    KeyReplay.frameCount = 0;
    KeyReplay.recordedKeys = 0;
    KeyReplay.spareFlags = 0;
    for (int i = 0; i < 6; i++) KeyReplay.counters[i] = 0;
    KeyReplay.tickB = 0;
    KeyReplay.tickA = 0;
  }

  /**
   * Appends to anything already queued; step reads entries 0 to 3 as one event, so the length
   * should be a multiple of four.
   */
  public static void load(int[] data) {
    KeyReplay.playing = true;
    for (int i = 0; i < data.length; i++) {
      KeyReplay.replayEvents.addElement(String.valueOf(data[i]));
    }
  }

  public static boolean isHeld(int mask) {
    return (KeyReplay.heldKeys & mask) != 0;
  }

  public static void step() {
    int newKeys;
    if (KeyReplay.playing) {
      // Once the queue is drained, the next step reads live keys; on screen 16 that same screen is
      // switched to again.
      if (KeyReplay.replayEvents.size() == 0) {
        KeyReplay.playing = false;
        if (GameWorld.screenId == 16) {
          GameWorld.switchScreen(GameWorld.screenId);
        }
        return;
      }
      /* each event is (key, action, remaining frames, repeat), stored as strings */
      int remaining = Integer.parseInt((String) KeyReplay.replayEvents.elementAt(2));
      int action = Integer.parseInt((String) KeyReplay.replayEvents.elementAt(1));
      int repeat = Integer.parseInt((String) KeyReplay.replayEvents.elementAt(3));
      // Codes 0 to 11 give the bits keyToMask gives for 48 to 57, 42 and 35; any other code leaves
      // -1, which sets every bit.
      int mask = -1;
      switch (Integer.parseInt((String) KeyReplay.replayEvents.elementAt(0))) {
        case 0:
          mask = 16;
          break;
        case 1:
          mask = 32;
          break;
        case 2:
          mask = 1;
          break;
        case 3:
          mask = 64;
          break;
        case 4:
          mask = 4;
          break;
        case 5:
          mask = 16384;
          break;
        case 6:
          mask = 8;
          break;
        case 7:
          mask = 256;
          break;
        case 8:
          mask = 2;
          break;
        case 9:
          mask = 512;
          break;
        case 10:
          mask = 1024;
          break;
        case 11:
          mask = 2048;
          break;
      }
      // Action 2 removes the key from the previous held mask, so the pressed computation below
      // reports it as a fresh press.
      if (action == 2) {
        KeyReplay.heldKeys &= ~mask;
      }
      // At zero the event ends with mask 0, so nothing is held. A positive repeat resets key state
      // and counts down instead; e.g. repeat 2 takes two more steps before the event is removed on
      // the third.
      if (remaining == 0) {
        mask &= ~mask;
        if (repeat > 0) {
          reset();
          KeyReplay.replayEvents.removeElementAt(3);
          KeyReplay.replayEvents.insertElementAt(String.valueOf(repeat - 1), 3);
          return;
        }
        KeyReplay.replayEvents.removeElementAt(3);
        KeyReplay.replayEvents.removeElementAt(2);
        KeyReplay.replayEvents.removeElementAt(1);
        KeyReplay.replayEvents.removeElementAt(0);
      } else if (remaining > 0) {
        KeyReplay.replayEvents.removeElementAt(2);
        KeyReplay.replayEvents.insertElementAt(String.valueOf(remaining - 1), 2);
      }
      // Derived from the held mask before it is replaced; e.g. held 4 then mask 12 gives pressed 8
      // and released 0.
      KeyReplay.pressedKeys = ~KeyReplay.heldKeys & mask;
      KeyReplay.releasedKeys = KeyReplay.heldKeys & ~mask;
      KeyReplay.heldKeys = mask;
    } else {
      newKeys = KeyReplay.recordedKeys;
      KeyReplay.pressedKeys = ~KeyReplay.heldKeys & newKeys;
      KeyReplay.releasedKeys = KeyReplay.heldKeys & ~newKeys;
      KeyReplay.heldKeys = newKeys;
    }
    // Example: press 8, release, press 8 again; frameCount is 2 at the second press, so tappedKeys
    // is 8 for that step and frameCount is not reset.
    KeyReplay.frameCount++;
    if (KeyReplay.pressedKeys != 0) {
      if (KeyReplay.lastPressedKeys != 0
          && KeyReplay.frameCount < 4
          && KeyReplay.lastPressedKeys == KeyReplay.pressedKeys) {
        KeyReplay.tappedKeys = KeyReplay.pressedKeys;
        KeyReplay.lastPressedKeys = 0;
        return;
      }
      KeyReplay.frameCount = 0;
      KeyReplay.tappedKeys = 0;
      KeyReplay.lastPressedKeys = KeyReplay.pressedKeys;
    } else if (KeyReplay.tappedKeys != 0) {
      KeyReplay.tappedKeys = 0;
    }
  }

  public static boolean wasTapped(int mask) {
    return (KeyReplay.tappedKeys & mask) != 0;
  }

  public static boolean hasPressed() {
    return KeyReplay.pressedKeys != 0;
  }

  public static boolean isPressed(int mask) {
    return (KeyReplay.pressedKeys & mask) != 0;
  }

  /**
   * Negative codes are negated first, so -53 and 53 both give 16384; unlisted codes give 0, and
   * pairs such as 2 and 56 share a bit.
   */
  public static int keyToMask(int key) {
    int pressed = 0;
    if (key < 0) {
      key = -key;
    }
    switch (key) {
      case -1:
        pressed = 32768;
        break;
      case 1:
        pressed = 1;
        break;
      case 2:
        pressed = 2;
        break;
      case 3:
        pressed = 4;
        break;
      case 4:
        pressed = 8;
        break;
      case 5:
        pressed = 16384;
        break;
      case 6:
        pressed = 4096;
        break;
      case 7:
        pressed = 8192;
        break;
      case 35:
        pressed = 2048;
        break;
      case 42:
        pressed = 1024;
        break;
      case 48:
        pressed = 16;
        break;
      case 49:
        pressed = 32;
        break;
      case 50:
        pressed = 1;
        break;
      case 51:
        pressed = 64;
        break;
      case 52:
        pressed = 4;
        break;
      case 53:
        pressed = 16384;
        break;
      case 54:
        pressed = 8;
        break;
      case 55:
        pressed = 256;
        break;
      case 56:
        pressed = 2;
        break;
      case 57:
        pressed = 512;
        break;
    }
    return pressed;
  }

  static {
    counters = new int[6];
    replayEvents = new Vector();
    formatVersion = 222;
  }
}
