/*
 * Lists the keys of analytics fields; each key is its constant's name in lower case.
 */
package com.talmelio.android.api;

import java.util.Locale;

public class AnalyticsServices {

	public enum Fields {
		TOTAL_SPENT_IN_USD, EVENT_TIME, FIRST_PLAY_TIME, NUM_SESSIONS, DAYS_RETAINED, DEVICE_TYPE,
		CLIENT_OS_TYPE, CLIENT_OS_VERSION, COUNTRY_CODE, KONG_USERNAME, SESSION_ID, IDFA, IDFV, CLIENT_VERSION;

		/**
		 * Locale.US keeps the result the same in every device locale, so TOTAL_SPENT_IN_USD always
		 * gives total_spent_in_usd.
		 */
		public String fieldName() {
			return name().toLowerCase(Locale.US);
		}
	}
}
