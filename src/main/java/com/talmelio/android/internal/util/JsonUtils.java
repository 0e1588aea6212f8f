/*
 * Helpers over org.json: parsing without throwing, reading a key where JSON null or absence gives
 * null, and turning map values into something a JSONObject keeps.
 */
package com.talmelio.android.internal.util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static JSONObject parseObject(String text) {
		// Null or empty text gives null, the same result as text that fails to parse.
		if (StringUtils.isEmpty(text)) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public static String getString(JSONObject json, String key) {
		// isNull is also true for a missing key, so both cases give null instead of text.
		return json.isNull(key) ? null : json.optString(key);
	}

	// new JSONObject(map) drops what it can't wrap: such values go in as their text
	public static void prepareForJson(Map<String, Object> map) {
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			final Object value = entry.getValue();
			if (value != null && JSONObject.wrap(value) == null) {
				// setValue writes through the entry and changes the caller's map in place; a Uri
				// made from "chest" becomes the text "chest".
				entry.setValue(value.toString());
			}
		}
	}
}
