/*
 * Wraps the Swrve SDK behind one object. init reads the app id, API key and "swrve."-prefixed
 * options into a SwrveConfig, then createSwrve builds the SDK instance. Until that succeeds, swrve
 * stays null and every forwarding method returns early. Events, purchases, resource lookups and
 * user properties are translated into the SDK's string-map calls. ButtonListener routes message
 * button actions by prefix: promo and panel actions are handled here, and anything else goes to an
 * optional caller listener or is opened as a URI.
 */
package com.talmelio.swrve;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.talmelio.android.api.APIBootstrap;
import com.talmelio.android.api.AnalyticsServices;
import com.talmelio.android.internal.sdk.ApiEvents;
import com.talmelio.android.internal.sdk.SdkConfigs;
import com.talmelio.android.internal.util.JsonUtils;
import com.talmelio.android.internal.util.Logger;
import com.talmelio.android.internal.util.StringUtils;
import com.swrve.sdk.ISwrve;
import com.swrve.sdk.ISwrveResourcesListener;
import com.swrve.sdk.SwrveIAPRewards;
import com.swrve.sdk.SwrveResource;
import com.swrve.sdk.SwrveResourceManager;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SwrveWrapper {

	public static final String LOGIN_EVENT = "swrve.login";
	
	/**
	 * Analytics-owned keys: updateUserProps strips them, while updateInstalledAppProps copies
	 * their values under a "kong." prefix.
	 */
	private static final String[] RESERVED_USER_KEYS = {AnalyticsServices.Fields.TOTAL_SPENT_IN_USD.fieldName(),
		AnalyticsServices.Fields.EVENT_TIME.fieldName(), AnalyticsServices.Fields.FIRST_PLAY_TIME.fieldName(),
		AnalyticsServices.Fields.NUM_SESSIONS.fieldName(), AnalyticsServices.Fields.DAYS_RETAINED.fieldName(),
		AnalyticsServices.Fields.DEVICE_TYPE.fieldName(), AnalyticsServices.Fields.CLIENT_OS_TYPE.fieldName(),
		AnalyticsServices.Fields.CLIENT_OS_VERSION.fieldName(), AnalyticsServices.Fields.COUNTRY_CODE.fieldName(),
		AnalyticsServices.Fields.KONG_USERNAME.fieldName(), AnalyticsServices.Fields.SESSION_ID.fieldName(),
		AnalyticsServices.Fields.IDFA.fieldName(), AnalyticsServices.Fields.IDFV.fieldName(),
		AnalyticsServices.Fields.CLIENT_VERSION.fieldName()
	};

	/**
	 * Purchase detail keys read as currency amounts in sendPurchase.
	 */
	private static final String[] CURRENCY_EVENTS = {"soft_currency_change", "hard_currency_change"};

	/**
	 * Application context, so the wrapper holds no Activity; ButtonListener uses it to start
	 * activities and send local broadcasts.
	 */
	Context appContext;
	private int appId;
	private String apiKey;
	private SwrveConfig config;
	/**
	 * volatile so the assignment in createSwrve is seen by threads calling the guarded methods.
	 */
	private volatile ISwrve swrve;
	/**
	 * Fallback for button actions that match none of the built-in prefixes.
	 */
	private volatile ISwrveCustomButtonListener customButtonListener;
	
	public SwrveWrapper(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * The user id must be set on config before createSwrve, because config is passed into
	 * SwrveSDK.createInstance there.
	 */
	public void init(Activity activity, Map<String, Object> options, String userId) {
		appId = SdkConfigs.getInt(options, "swrve_app_id");
		apiKey = SdkConfigs.getString(options, "swrve_api_key");		
		config = buildConfig(options);
		config.setUserId(userId);

		createSwrve(activity);
	}
	
	/**
	 * Only keys starting with "swrve." are considered. A known key is applied only when its value
	 * has the exact boxed type expected; for example, "swrve.maxDbSize" given an Integer instead
	 * of a Long falls through to the warning. Each successful setter hits continue to skip that
	 * warning.
	 */
	protected SwrveConfig buildConfig(Map<String, Object> options) {
		final SwrveConfig config = new SwrveConfig();
		for (String key : options.keySet()) {
			if (key.startsWith("swrve.")) {
				Object val = options.get(key);
				Logger.debug("setting swrve config: " + key + "=" + val);
				if ("swrve.autoDownload".equals(key)) {
					if (val instanceof Boolean) {
						config.setAutoDownloadCampaignsAndResources((Boolean)val);
						continue;
					}
				} else if ("swrve.language".equals(key)) {
					if (val instanceof String) {
						// The whole string becomes the Locale's language part, so "fr" works but a
						// region suffix is not split off.
						config.setLanguage(new Locale((String)val));
						continue;
					}
				} else if ("swrve.maxConcurrentDownloads".equals(key)) {
					if (val instanceof Integer) {
						config.setMaxConcurrentDownloads((Integer)val);
						continue;
					}
				} else if ("swrve.appVersion".equals(key)) {
					if (val instanceof String) {
						config.setAppVersion((String)val);
						continue;
					}				
				} else if ("swrve.talkEnabled".equals(key)) {
					if (val instanceof Boolean) {
						config.setTalkEnabled((Boolean)val);
						continue;
					}																
				} else if ("swrve.appStore".equals(key)) {
					if (val instanceof String) {
						config.setAppStore((String)val);
						continue;
					}																
				} else if ("swrve.senderId".equals(key)) {
					if (val instanceof String) {
						config.setSenderId((String)val);
						continue;
					}
				} else if ("swrve.maxDbSize".equals(key)) {
					if (val instanceof Long) {
						config.setMaxSqliteDbSize((Long)val);
						continue;
					}
				} else if ("swrve.dbName".equals(key)) {
					if (val instanceof String) {
						config.setDbName((String)val);
						continue;
					}				
				} else if ("swrve.maxEventsPerFlush".equals(key)) {
					if (val instanceof Integer) {
						config.setMaxEventsPerFlush((Integer)val);
						continue;
					}
				} else if ("swrve.cacheDir".equals(key)) {
					if (val instanceof String) {
						config.setCacheDir(new File((String)val));
						continue;
					}				
				}
								
				// Reached for an unknown "swrve." key or for a known key with the wrong value
				// type.
				Logger.warn("Unrecognized option or value type: " + key + " val: " + val);
			}
		}
		return config;
	}	
	
	/**
	 * Like the other lifecycle forwarders, this only logs until createSwrve has assigned swrve.
	 */
	public void onPause() {
		if (!isInitialized()) {
			Logger.debug("onPause() - swrve not yet initialized");
			return;
		}
		swrve.onPause();
	}

	public void onResume(Activity activity) {
		if (!isInitialized()) {
			Logger.debug("onResume() - swrve not yet initialized");
			return;
		}
		swrve.onResume(activity);
	}

	public void onLowMemory() {
		if (!isInitialized()) {
			Logger.debug("onLowMemory() - swrve not yet initialized");
			return;
		}
		swrve.onLowMemory();
	}
	
	/**
	 * Only re-creates an existing instance for the new activity; the first creation comes from
	 * init.
	 */
	public void onCreate(Activity activity) {
		if (!isInitialized()) {
			Logger.debug("onCreate() - swrve not yet initialized");
			return;
		}
		createSwrve(activity);
	}
	
	public void onDestroy(Activity activity) {
		if (!isInitialized()) {
			Logger.debug("onDestroy() - swrve not yet initialized");
			return;
		}
		
		swrve.onDestroy(activity);
	}

	/**
	 * Needs the fields init sets; an app id of 0 or a null key or config leaves swrve untouched.
	 * Listeners are attached before swrve.onCreate runs.
	 */
	public void createSwrve(Activity activity) {
		if (appId != 0 && apiKey != null && config != null) {
			Logger.debug("initialize Swrve");
			swrve = SwrveSDK.createInstance(activity, appId, apiKey, config);
			swrve.setResourcesListener(new ISwrveResourcesListener() {

				@Override
				public void onResourcesUpdated() {
					// getResources may return null here; the log then reports 0.
					final Map<String, SwrveResource> resources = getResources();
					Log.d("RESOURCE_UPDATED: ", "*** Update: " + (resources != null ? resources.size() : 0));
				}
				
			});
			// ButtonListener reads customButtonListener when each action arrives, so
			// setCustomButtonListener works before or after creation.
			swrve.setCustomButtonListener(new ButtonListener());
			swrve.onCreate(activity);
		} else {
			Logger.warn("Swrve key and id not found. Not initializing SWRVE");
		}
	}

	public void sendEvent(String eventName) {
		sendEventWithData(eventName, new HashMap(0));
	}

	/**
	 * Events sent before initialization are silently dropped.
	 */
	public void sendEventWithData(String eventName, Map<String, Object> data) {
		if (!isInitialized()) {
			return;
		}
		
		if (eventName.startsWith("swrve.")) {
			Logger.debug("Sending SWRVE event: " + eventName + " : " + data);
			// String.replace swaps every occurrence, not just the prefix, so "swrve.a.swrve.b"
			// changes in both places; toStringMap turns null values into "null".
			final String name = eventName.replace("swrve.", "Talmelio.");
			swrve.event(name, toStringMap(data));		
		} else {
			// send both the raw event name & data to swrve as a single event
			JsonUtils.prepareForJson(data);
			final JSONObject json = new JSONObject(data);
			try {
				// Overwrites any "event_name" key in the data. For example, "level_up" with
				// {level:3} is sent under the RawData name as one "data" entry holding JSON text
				// with level and event_name.
				json.put("event_name", eventName); // add event name to the json data object
			} catch (JSONException e) {
				Logger.warn("JSONEx", e);
			}
			final String jsonData = json.toString();
			final Map<String, String> map = new HashMap();
			map.put("data", jsonData);
			swrve.event("Talmelio.RawData." + eventName, map);
		}
	}

	/**
	 * details must be non-null because it is read unconditionally. Rewards are the product itself
	 * ×1, each numeric currency from details truncated by longValue (2.7 becomes 2), and the
	 * "type" value as one more item. Cost is always reported in USD; when both receipt strings are
	 * non-empty, iapPlay is used, otherwise iap with quantity 1.
	 */
	public void sendPurchase(String productId, double cost, Map<String, Object> details, String signedData, String signature) {
		if (!isInitialized()) {
			return;
		}

		final SwrveIAPRewards rewards = new SwrveIAPRewards();
		rewards.addItem(productId, 1);
		for (String currencyKey : CURRENCY_EVENTS) {
			Object value = details.get(currencyKey);
			if (value instanceof Number) {
				rewards.addCurrency(currencyKey, ((Number)value).longValue());
			}
		}
		if (details.containsKey("type")) {
			final String type = valueToString(details.get("type"));
			if (type != null) {
				rewards.addItem(type, 1);
			}
		}

		if (StringUtils.isNotEmpty(signedData) && StringUtils.isNotEmpty(signature)) {
			Logger.debug("Sending SWRVE IAP event with Google Play receipt data for: " + productId + " : " + cost);
			swrve.iapPlay(productId, cost, "USD", rewards, signedData, signature);
		} else {
			Logger.debug("Sending SWRVE IAP event for: " + productId + " : " + cost);
			swrve.iap(1, productId, cost, "USD", rewards);
		}
	}

	/**
	 * Returns null before initialization or when the SDK has no resource manager; callers must
	 * handle null.
	 */
	public Map<String, SwrveResource> getResources() {
		if (!isInitialized()) {
			Logger.warn("SwrveWrapper: attempting to get resources before initializing Swrve");
			return null;
		}
		final SwrveResourceManager manager = swrve.getResourceManager();
		if (manager == null) {
			Logger.warn("SwrveWrapper: resource manager not found");
			return null;
		}
		return manager.getResources();
	}

	public SwrveResource getResource(String name) {
		if (!isInitialized()) {
			Logger.warn("SwrveWrapper: attempting to get resource before initializing Swrve: " + name);
			return null;
		}
		final SwrveResourceManager manager = swrve.getResourceManager();
		if (manager == null) {
			Logger.warn("SwrveWrapper: resource manager not found");
			return null;
		}
		return manager.getResource(name);
	}

	/**
	 * Works on a copy, so the caller's map is left alone; for example, {"level":"5"} plus a
	 * TOTAL_SPENT_IN_USD field key sends only level.
	 */
	public void updateUserProps(Map<String, String> props) {
		if (!isInitialized()) {
			Logger.warn("SwrveWrapper: not initialized, not updating user props");
			return;
		}

		Logger.debug("SwrveWrapper - updating game user props");
		final Map<String, String> sanitizedProps = new HashMap();
		sanitizedProps.putAll(props);
		// check for reserved keys and remove
		for (String key : RESERVED_USER_KEYS) {
			if (props.containsKey(key)) {
				Logger.warn("SwrveWrapper - Skipping user attribute. This key is maintained by the SDK: " + key);
				sanitizedProps.remove(key);
			}
		}
		swrve.userUpdate(sanitizedProps);
	}

	/**
	 * Can be called at any time, even before init.
	 */
	public void setCustomButtonListener(ISwrveCustomButtonListener listener) {
		Logger.debug("SwrveWrapper - setting custom button listener");
		customButtonListener = listener;
	}

	/**
	 * The "swrve." prefix routes this through the renaming branch of sendEventWithData.
	 */
	public void sendHeartbeat() {
		sendEventWithData("swrve.heartbeat", new HashMap(0));
	}
	
	/**
	 * substring offsets equal the prefix lengths, 10 for "kong_panel" and 16 for the two promo
	 * prefixes; for example, "kong_panel  store" leaves "store".
	 */
	final class ButtonListener implements ISwrveCustomButtonListener {
		@Override
		 public final void onAction( String action ) {
			Logger.debug("SwrveWrapper: onAction: " + action);
			if (action != null && action.startsWith("kong_panel")) {
				final String args = action.substring(10).trim();
				APIBootstrap.getInstance().mobile().openTalmelioWindow(appContext, args);
			} else if (action != null && action.startsWith("kong_promo_start")) {
				final String args = action.substring(16).trim();
				// Expects JSON such as {"promoId":"x1","installUrl":"…"}; this marks user property
				// "kong.x1" as "active", then opens installUrl when it is present.
				final JSONObject json = JsonUtils.parseObject(args);
				if (json == null) {
					Logger.warn("SwrveWrapper: onActionPromoStart - invalid JSON. Promo not activated.");
					return;
				}
				final String promoId = JsonUtils.getString(json, "promoId");
				final String installUrl = JsonUtils.getString(json, "installUrl");
				if (StringUtils.isNotEmpty(promoId)) {
					final String promoKey = "kong." + promoId;
					Logger.debug("SwrveWrapper: activating promo: " + promoKey);
					final Map<String, String> map = new HashMap();
					map.put(promoKey, "active");
					updateUserProps(map);
				} else {
					Logger.warn("SwrveWrapper: kong_promo_start action with invalid JSON or empty promoId");
				}
				if (StringUtils.isNotEmpty(installUrl)) {
					Logger.debug("opening: " + installUrl);
					if (StringUtils.isEmpty(installUrl)) {
						Logger.warn("SwrveWrapper: unable to open empty URL");
					}
					try {
						final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(installUrl));
						// Starting an activity from a non-Activity context requires
						// FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);
					} catch (Exception e) {
						Logger.error("Couldn't launch default custom action: " + installUrl, e);
					}
				}
			} else if (action != null && action.startsWith("kong_promo_award")) {
				final String args = action.substring(16).trim();
				final JSONObject json = JsonUtils.parseObject(args);
				if (json == null) {
					Logger.warn("SwrveWrapper: onActionPromoAward - invalid JSON. skipping award");
					return;
				}
				final String promoId = JsonUtils.getString(json, "promoId");
				Logger.debug("Promo award id: [" + promoId + "] item: [" + JsonUtils.getString(json, "item")
					+ "] currency: [" + JsonUtils.getString(json, "currency")
					+ "] amount: [" + JsonUtils.getString(json, "amount")
					+ "] installUrl: [" + JsonUtils.getString(json, "installUrl"));
				if (StringUtils.isNotEmpty(promoId)) {
					// Forwards the raw JSON text to in-process receivers only; completePromoAward
					// later marks the promo "complete".
					LocalBroadcastManager.getInstance(appContext).sendBroadcast(ApiEvents.createEventIntent("KONG_API_EVENT_PROMO_AWARD", args));
				} else {
					Logger.warn("SwrveWrapper: kong_promo_award action with invalid JSON or empty promoId");
				}
			} else if (customButtonListener != null) {
				customButtonListener.onAction(action);
			} else {
				if (StringUtils.isEmpty(action)) {
					Logger.warn("SwrveWrapper: unable to open empty URL");
				}
				try {
					// Otherwise the action text is treated as a URI and viewed; failures such as
					// no matching handler are caught and logged.
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(intent);
				} catch (Exception e) {
					Logger.error("Couldn't launch default custom action: " + action, e);
				}
			}
		}
	};

	/**
	 * Sends reserved-key values with a "kong." prefix, plus "kong.<package>"="1" for each
	 * installed package whose provider requires the ReadSharedData2 read permission. It calls
	 * userUpdate directly, so the reserved-key filter in updateUserProps is not applied here.
	 */
	public void updateInstalledAppProps(Map<String, Object> basicParams) {
		if (!isInitialized()) {
			return;
		}

		final Map<String, String> props = new HashMap();
		for (String key : RESERVED_USER_KEYS) {
			if (basicParams.containsKey(key)) {
				props.put("kong." + key, valueToString(basicParams.get(key)));
			}
		}
		final PackageManager pm = appContext.getPackageManager();
		if (pm != null) {
			// GET_PROVIDERS is what fills pkgInfo.providers; without it the arrays would be null.
			final List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
			for (PackageInfo pkgInfo : packages) {
				ProviderInfo[] providers = pkgInfo.providers;
				if (providers != null) {
					for (ProviderInfo info : providers) {
						if ("com.talmelio.permission.ReadSharedData2".equals(info.readPermission)) {
							props.put("kong." + info.applicationInfo.packageName, "1");
						}
					}
				}
			}
		}
		Logger.debug("updating swrve user props: " + props);
		swrve.userUpdate(props);
	}

	/**
	 * Counterpart to the "active" property set on kong_promo_start.
	 */
	public void completePromoAward(String promoId) {
		if (!isInitialized()) {
			Logger.warn("SwrveWrapper: not initialized unable to finish promo award");
			return;
		}
		final Map<String, String> map = new HashMap();
		map.put("kong." + promoId, "complete");
		updateUserProps(map);
	}

	private static String valueToString(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * String.valueOf turns a null value into the text "null".
	 */
	private static Map<String, String> toStringMap(Map<String, Object> obj) {
		final Map<String, String> map = new HashMap();
		for (String key : obj.keySet()) {
			map.put(key, String.valueOf(obj.get(key)));
		}
		return map;
	}

	private boolean isInitialized() {
		return swrve != null;
	}

}
