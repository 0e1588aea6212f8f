/*
 * Builds the broadcast intent for an API event: one fixed action, with the event name and its data
 * text as two string extras.
 */
package com.talmelio.android.internal.sdk;

import android.content.Intent;

public class ApiEvents {

	public static final String ACTION_API_EVENT = "com.talmelio.android.API_EVENT";
	public static final String EXTRA_EVENT = "event";
	public static final String EXTRA_DATA = "data";

	public static Intent createEventIntent(String event, String data) {
		final Intent intent = new Intent(ACTION_API_EVENT);
		intent.putExtra(EXTRA_EVENT, event);
		intent.putExtra(EXTRA_DATA, data);
		return intent;
	}
}
