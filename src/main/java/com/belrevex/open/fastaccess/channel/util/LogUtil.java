/*
 * Writes debug lines to the Android log, under a given tag or the default fastaccess.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.util.Log;

public final class LogUtil {

	private static final String TAG = "fastaccess";

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}
}
