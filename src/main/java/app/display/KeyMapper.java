package app.display;

import android.media.AudioManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.mr.doodle.momark.Doodle_MoMark;

/**
 * Turns Android key codes into canvas codes. Keys with a character give that character; menu gives
 * -111 and clear or delete give -8; volume keys adjust music volume and give -13 or -14.
 */
public final class KeyMapper {

	KeyCharacterMap charMap;

	public KeyMapper(int deviceId) {
		charMap = KeyCharacterMap.load(deviceId);
	}

	/**
	 * Maps the given Android key code to the key code handed to the canvas.
	 *
	 * @param keyCode
	 *		  for more information see android.view.KeyEvent
	 * @param event
	 *		  the entire event from which the keycode was taken
	 * @param canvas
	 *		  the canvas going to receive this keyevent
	 * @return the mapped key code
	 */
	public final int mapKeyCode(int keyCode, KeyEvent event, Displayable canvas) {

		int converted = 0;
		event.getFlags();
		// Checked first, so the menu key always gives -111 whatever the character map holds.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			// menu key
			converted = -111;

		} else if (keyCode != KeyEvent.KEYCODE_CLEAR && keyCode != KeyEvent.KEYCODE_DEL) {
			// Android keycode-->MIDP key code

			int unicodeChar = charMap.get(event.getKeyCode(), event.getMetaState());
			boolean isClear = keyCode == KeyEvent.KEYCODE_CLEAR;
			boolean isBACK = keyCode == KeyEvent.KEYCODE_BACK;
			boolean isMENU = keyCode == KeyEvent.KEYCODE_MENU;

			// game action of the D-pad keys
			int action = 0;
			// The action value only marks D-pad keys. A D-pad key with no character returns its
			// raw Android key code, and unlisted keys with no character return 0.
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					action = 2;
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					action = 5;
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					action = 1;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					action = 6;
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					action = 8;
					break;
				default :
					break;
			}
			boolean ismapped = (action != 0);
			
			boolean isVolUp = keyCode==KeyEvent.KEYCODE_VOLUME_UP;
			boolean isVolDown = keyCode==KeyEvent.KEYCODE_VOLUME_DOWN;
			boolean isHome = keyCode==KeyEvent.KEYCODE_HOME;
			
			if ((unicodeChar == 0)
					&& (isHome || ismapped || isClear
					|| isBACK || isMENU
					||isVolUp||isVolDown)) {
				if (isVolUp) {
					Doodle_MoMark.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 1);
					keyCode = -13;
				} else if (isVolDown) {
					Doodle_MoMark.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 1);
					keyCode = -14;
				} else if (isBACK) {
					// Back, home and menu map to single-bit values, unlike the small negative
					// codes of the other keys.
					keyCode = 32768;
				} else if (isHome) {
					keyCode = 2097152;
				} else if (isMENU) {
					keyCode = 1048576;
				}
				
				converted = keyCode;
				
			} else {
				converted = unicodeChar;
			}
		} else {

			// clear and delete keys
			converted = -8;
		}
		return converted;
	}
}
