/*
 * Sends the SDK's log lines to Android's log under one tag, at debug, warning or error level.
 */
package com.talmelio.android.internal.util;

import android.util.Log;

public class Logger {

	public static final String TAG = "TalmelioSDK";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void warn(String msg, Throwable t) {
		Log.w(TAG, msg, t);
	}

	public static void error(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}
}
