/*
 * Sends debug messages to the Android log under the tag advideo.
 */
package com.drararo.advideo;

/**
 * Debug log of the ad package.
 */
class Log {

	static void debug(String msg) {
		android.util.Log.d("advideo", msg);
	}
}
