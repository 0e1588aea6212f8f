// Stand-in for the platform SDK's entry point. Its panel is a web window on the
// platform's servers, with its sign-in, and is not rebuilt: this stand-in only
// writes each request to open it, with its args, to the log.
package com.talmelio.android.api;

import android.content.Context;
import android.util.Log;

public class APIBootstrap {

	public static final String TAG = "APIBootstrap";
	private static final APIBootstrap INSTANCE = new APIBootstrap();
	private final Mobile mobile = new Mobile();

	public static APIBootstrap getInstance() {
		return INSTANCE;
	}

	public Mobile mobile() {
		return mobile;
	}

	public static class Mobile {
		public void openTalmelioWindow(Context context, String args) {
			Log.i(TAG, "openTalmelioWindow " + args);
		}
	}
}
