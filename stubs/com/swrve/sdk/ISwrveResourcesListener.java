// Part of the stand-in for the Swrve SDK (see SwrveSDK).
package com.swrve.sdk;

public interface ISwrveResourcesListener {
	void onResourcesUpdated();
}
