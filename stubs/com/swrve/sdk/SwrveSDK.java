// Stand-in for the Swrve SDK, which no registry here serves: a small working
// replacement with the members that SwrveWrapper calls. Its client (Swrve) keeps
// what the real SDK would queue for the Swrve service; nothing is sent.
package com.swrve.sdk;

import android.app.Activity;

import com.swrve.sdk.config.SwrveConfig;

public class SwrveSDK {

	private static Swrve instance;

	public static ISwrve createInstance(Activity activity, int appId, String apiKey, SwrveConfig config) {
		instance = new Swrve(activity, appId, apiKey, config);
		return instance;
	}

	public static Swrve getInstance() {
		return instance;
	}
}
