// Part of the stand-in for the Swrve SDK (see SwrveSDK).
package com.swrve.sdk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SwrveIAPRewards {

	final Map<String, Object> rewards = new LinkedHashMap<String, Object>();

	public void addItem(String name, long quantity) {
		add(name, quantity, "item");
	}

	public void addCurrency(String name, long amount) {
		add(name, amount, "currency");
	}

	/**
	 * Unchecked here; the library rejects empty names and amounts below one.
	 */
	private void add(String name, long amount, String type) {
		final Map<String, Object> reward = new HashMap<String, Object>();
		reward.put("type", type);
		reward.put("amount", amount);
		rewards.put(name, reward);
	}
}
