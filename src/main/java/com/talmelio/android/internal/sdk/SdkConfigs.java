/*
 * Reads typed values from a config map whose values may be numbers or their text.
 */
package com.talmelio.android.internal.sdk;

import java.util.Map;

public class SdkConfigs {

	public static int getInt(Map<String, Object> configs, String key) {
		final Object value = configs.get(key);
		if (value instanceof Number) {
			return ((Number)value).intValue();
		}
		// Text goes through parseInt, so "12" gives 12 and a missing key gives 0, while "1.5"
		// throws NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value.toString());
	}

	public static String getString(Map<String, Object> configs, String key) {
		final Object value = configs.get(key);
		return value == null ? null : value.toString();
	}
}
