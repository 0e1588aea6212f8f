// Part of the stand-in for the Swrve SDK (see SwrveSDK).
package com.swrve.sdk;

import android.app.Activity;

import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.util.Map;

/**
 * Only some of the library's methods; the real client interface declares many more.
 */
public interface ISwrve {
	void onCreate(Activity activity);
	void onResume(Activity activity);
	void onPause();
	void onLowMemory();
	void onDestroy(Activity activity);
	void event(String name, Map<String, String> payload);
	void iap(int quantity, String productId, double productPrice, String currency, SwrveIAPRewards rewards);
	void iapPlay(String productId, double productPrice, String currency, SwrveIAPRewards rewards, String purchaseData, String dataSignature);
	void userUpdate(Map<String, String> attributes);
	void setResourcesListener(ISwrveResourcesListener listener);
	void setCustomButtonListener(ISwrveCustomButtonListener listener);
	SwrveResourceManager getResourceManager();
}
