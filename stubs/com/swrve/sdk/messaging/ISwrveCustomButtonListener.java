// Part of the stand-in for the Swrve SDK (see SwrveSDK).
package com.swrve.sdk.messaging;

public interface ISwrveCustomButtonListener {
	void onAction(String action);
}
