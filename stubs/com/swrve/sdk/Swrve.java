// Part of the stand-in for the Swrve SDK (see SwrveSDK): the client. It keeps, in
// order, what it would send to the service, and the lifecycle calls it followed.
package com.swrve.sdk;

import android.app.Activity;

import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Swrve implements ISwrve {

	public final int appId;
	public final String apiKey;
	public final SwrveConfig config;
	public final List<JSONObject> queue = new ArrayList<JSONObject>();
	public final List<String> lifecycle = new ArrayList<String>();
	public ISwrveCustomButtonListener customButtonListener;
	private ISwrveResourcesListener resourcesListener;
	private final SwrveResourceManager resourceManager = new SwrveResourceManager();

	/**
	 * The activity is ignored here, while the real client keeps a context.
	 */
	Swrve(Activity activity, int appId, String apiKey, SwrveConfig config) {
		this.appId = appId;
		this.apiKey = apiKey;
		this.config = config;
	}

	// the service's answer with the user's resources
	public void resourcesReceived(Map<String, SwrveResource> resources) {
		resourceManager.setResources(resources);
		if (resourcesListener != null) {
			resourcesListener.onResourcesUpdated();
		}
	}

	/**
	 * Each lifecycle method here only records its name; the real client does its session work in
	 * them.
	 */
	@Override
	public void onCreate(Activity activity) {
		lifecycle.add("onCreate");
	}

	@Override
	public void onResume(Activity activity) {
		lifecycle.add("onResume");
	}

	@Override
	public void onPause() {
		lifecycle.add("onPause");
	}

	@Override
	public void onLowMemory() {
		lifecycle.add("onLowMemory");
	}

	@Override
	public void onDestroy(Activity activity) {
		lifecycle.add("onDestroy");
	}

	/**
	 * Only appends to a list; the real client checks the event name and stores events to send in
	 * batches.
	 */
	@Override
	public void event(String name, Map<String, String> payload) {
		final Map<String, Object> event = newEvent("event");
		event.put("name", name);
		event.put("payload", payload);
		queue.add(new JSONObject(event));
	}

	@Override
	public void iap(int quantity, String productId, double productPrice, String currency, SwrveIAPRewards rewards) {
		final Map<String, Object> event = newPurchase(productId, productPrice, currency, rewards);
		event.put("quantity", quantity);
		queue.add(new JSONObject(event));
	}

	@Override
	public void iapPlay(String productId, double productPrice, String currency, SwrveIAPRewards rewards, String purchaseData, String dataSignature) {
		final Map<String, Object> event = newPurchase(productId, productPrice, currency, rewards);
		event.put("app_store", "google");
		event.put("receipt", purchaseData);
		event.put("receipt_signature", dataSignature);
		queue.add(new JSONObject(event));
	}

	@Override
	public void userUpdate(Map<String, String> attributes) {
		final Map<String, Object> event = newEvent("user");
		event.put("attributes", attributes);
		queue.add(new JSONObject(event));
	}

	@Override
	public void setResourcesListener(ISwrveResourcesListener listener) {
		resourcesListener = listener;
	}

	@Override
	public void setCustomButtonListener(ISwrveCustomButtonListener listener) {
		customButtonListener = listener;
	}

	@Override
	public SwrveResourceManager getResourceManager() {
		return resourceManager;
	}

	private Map<String, Object> newEvent(String type) {
		final Map<String, Object> event = new HashMap<String, Object>();
		event.put("type", type);
		return event;
	}

	private Map<String, Object> newPurchase(String productId, double productPrice, String currency, SwrveIAPRewards rewards) {
		final Map<String, Object> event = newEvent("iap");
		event.put("product_id", productId);
		event.put("cost", productPrice);
		event.put("local_currency", currency);
		event.put("rewards", rewards.rewards);
		return event;
	}
}
