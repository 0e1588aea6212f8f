/*
 * Robolectric tests of SwrveWrapper, which passes the game's calls on to the Swrve client. Each
 * test makes the client through init. It then checks what the client recorded in its queue and
 * lifecycle list, and also the log, started activities and local broadcasts. Queue entries are
 * JSON objects built from each call's arguments, so expected values are compared as JSON text.
 */
package com.talmelio.swrve;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.swrve.sdk.*;
import com.swrve.sdk.config.SwrveConfig;
import com.talmelio.android.api.APIBootstrap;
import com.talmelio.android.internal.sdk.ApiEvents;
import com.talmelio.android.internal.util.Logger;

import java.io.File;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SwrveWrapperTest {
	private final ContextWrapper app = RuntimeEnvironment.getApplication();
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final SwrveWrapper wrapper = new SwrveWrapper(app);

	@SuppressWarnings("unchecked")
	private static <V> Map<String, V> map(Object... keysAndValues) {
		final Map<String, V> map = new HashMap<String, V>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], (V) keysAndValues[i + 1]);
		}
		return map;
	}

	private Swrve init() {
		// The app id is the number 1234 here; the first test gives it as the text "1234" and
		// expects the same int.
		wrapper.init(activity, map("swrve_app_id", 1234, "swrve_api_key", "key"), "user-1");
		return SwrveSDK.getInstance();
	}

	@Test
	public void initMakesTheClientWithItsConfig() {
		// Mixes values given as text and as numbers, keys with the swrve. prefix, one unknown
		// swrve. key and one key without the prefix.
		wrapper.init(activity, map("swrve_app_id", "1234", "swrve_api_key", "key", "swrve.autoDownload", true,
				"swrve.language", "fr", "swrve.maxConcurrentDownloads", 3, "swrve.appVersion", "2.0",
				"swrve.talkEnabled", true, "swrve.appStore", "google", "swrve.senderId", "sender",
				"swrve.maxDbSize", 1000L, "swrve.dbName", "events.db", "swrve.cacheDir", "/tmp/swrve",
				"swrve.maxEventsPerFlush", "50", "swrve.unknown", 1, "other", 2), "user-1");

		final Swrve swrve = SwrveSDK.getInstance();
		final SwrveConfig c = swrve.config;
		// Expected: "1234" read as the int 1234, "fr" as a French Locale, cacheDir as a File, and
		// maxEventsPerFlush still 0 although "50" was given.
		assertEquals(Arrays.asList(1234, "key", "user-1", true, new Locale("fr"), 3, "2.0", true, "google", "sender",
				1000L, "events.db", new File("/tmp/swrve"), 0),
				Arrays.asList(swrve.appId, swrve.apiKey, c.userId, c.autoDownloadCampaignsAndResources, c.language,
				c.maxConcurrentDownloads, c.appVersion, c.talkEnabled, c.appStore, c.senderId, c.maxSqliteDbSize,
				c.dbName, c.cacheDir, c.maxEventsPerFlush));
		// Exactly two warnings are expected under the SDK's log tag for this config.
		int warnings = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG)) {
			warnings += item.type == Log.WARN ? 1 : 0;
		}
		assertEquals(2, warnings);
	}

	@Test
	public void withoutIdOrKeyEveryCallJustReturns() {
		final Swrve before = SwrveSDK.getInstance();
		// Without swrve_app_id, every later call is expected to do nothing: the client stays the
		// one from before, and resource lookups give null.
		wrapper.init(activity, map("swrve_api_key", "key"), "user-1");
		wrapper.onCreate(activity);
		wrapper.onPause();
		wrapper.sendEvent("swrve.login");
		wrapper.sendPurchase("gems", 1.0, map(), null, null);
		wrapper.updateUserProps(map("level", "3"));
		wrapper.updateInstalledAppProps(map());
		wrapper.completePromoAward("p1");
		assertSame(before, SwrveSDK.getInstance());
		assertNull(wrapper.getResources());
		assertNull(wrapper.getResource("gold"));
	}

	@Test
	public void lifecycleReachesTheClient() {
		// init already called onCreate once, so that call is the first entry in the list.
		final Swrve swrve = init();
		wrapper.onResume(activity);
		wrapper.onPause();
		wrapper.onLowMemory();
		wrapper.onDestroy(activity);
		assertEquals(Arrays.asList("onCreate", "onResume", "onPause", "onLowMemory", "onDestroy"), swrve.lifecycle);
		// onCreate after onDestroy is expected to make a new client whose lifecycle list holds
		// only its own onCreate.
		wrapper.onCreate(activity);
		assertNotSame(swrve, SwrveSDK.getInstance());
		assertEquals(Arrays.asList("onCreate"), SwrveSDK.getInstance().lifecycle);
	}

	@Test
	public void eventsAreNamedAndCarryTheirData() throws Exception {
		final Swrve swrve = init();
		// A "swrve." name is expected to be sent under the "Talmelio." prefix with its data values
		// as text, so level 3 becomes "3".
		wrapper.sendEventWithData("swrve.level_up", map("level", 3));
		// Any other name should become "Talmelio.RawData." plus the name, with all its data as one
		// JSON text under "data". event_name is added, and the Uri is written as its text.
		wrapper.sendEventWithData("collect", map("coins", 5, "source", Uri.parse("chest")));
		wrapper.sendHeartbeat();

		assertEquals("{\"level\":\"3\"}", swrve.queue.get(0).getJSONObject("payload").toString());
		assertEquals("Talmelio.level_up", swrve.queue.get(0).getString("name"));
		assertEquals("Talmelio.RawData.collect", swrve.queue.get(1).getString("name"));
		final JSONObject data = new JSONObject(swrve.queue.get(1).getJSONObject("payload").getString("data"));
		assertEquals("{\"coins\":5,\"source\":\"chest\",\"event_name\":\"collect\"}", data.toString());
		assertEquals("Talmelio.heartbeat", swrve.queue.get(2).getString("name"));
	}

	@Test
	public void purchasesGoAsIapPlayWithReceiptElseAsIap() throws Exception {
		final Swrve swrve = init();
		final Map<String, Object> details = map("soft_currency_change", 100, "hard_currency_change", "5", "type", "bundle");
		// A non-empty receipt and signature should go through iapPlay; with an empty signature the
		// purchase falls back to iap with quantity 1.
		wrapper.sendPurchase("gem_pack", 0.99, details, "receipt", "signature");
		wrapper.sendPurchase("gem_pack", 0.99, details, "receipt", "");

		final JSONObject play = swrve.queue.get(0);
		assertEquals("receipt signature 0.99 USD", play.getString("receipt") + " " + play.getString("receipt_signature")
				+ " " + play.getDouble("cost") + " " + play.getString("local_currency"));
		// Expected rewards: the product as one item, the soft currency change of 100 as currency,
		// and the type value "bundle" as one item; hard_currency_change "5" gets no entry.
		assertEquals("{\"gem_pack\":{\"amount\":1,\"type\":\"item\"},"
				+ "\"soft_currency_change\":{\"amount\":100,\"type\":\"currency\"},"
				+ "\"bundle\":{\"amount\":1,\"type\":\"item\"}}", play.getJSONObject("rewards").toString());
		final JSONObject iap = swrve.queue.get(1);
		assertEquals(1, iap.getInt("quantity"));
		assertFalse(iap.has("receipt"));
	}

	@Test
	public void userPropsDropReservedKeys() throws Exception {
		final Swrve swrve = init();
		// total_spent_in_usd should be dropped, leaving only level as text.
		wrapper.updateUserProps(map("level", "3", "total_spent_in_usd", "9"));
		// A completed promo is expected to become the user attribute kong.p1 with the value
		// complete.
		wrapper.completePromoAward("p1");
		// A package whose provider reads with this permission should count as installed and give
		// the attribute kong.com.example.game = 1.
		final PackageInfo shared = new PackageInfo();
		shared.packageName = "com.example.game";
		shared.applicationInfo = new ApplicationInfo();
		shared.applicationInfo.packageName = shared.packageName;
		final ProviderInfo provider = new ProviderInfo();
		provider.readPermission = "com.talmelio.permission.ReadSharedData2";
		provider.applicationInfo = shared.applicationInfo;
		shared.providers = new ProviderInfo[] {provider};
		shadowOf(app.getPackageManager()).installPackage(shared);
		// session_id is expected to be kept as kong.session_id and level to be left out, so the
		// object has exactly 2 keys.
		wrapper.updateInstalledAppProps(map("session_id", 42, "level", 3));

		assertEquals("{\"level\":\"3\"}", swrve.queue.get(0).getString("attributes"));
		assertEquals("{\"kong.p1\":\"complete\"}", swrve.queue.get(1).getString("attributes"));
		final JSONObject installed = swrve.queue.get(2).getJSONObject("attributes");
		assertEquals(2, installed.length());
		assertEquals("42 1", installed.getString("kong.session_id") + " " + installed.getString("kong.com.example.game"));
	}

	@Test
	public void resourcesSentByTheServiceAreReturned() {
		final Swrve swrve = init();
		final SwrveResource gold = new SwrveResource(map("amount", "5"));
		final Map<String, SwrveResource> resources = map("gold", gold);
		// Plays the service's reply; the wrapper's resources listener should log one update.
		swrve.resourcesReceived(resources);
		assertEquals("*** Update: 1", ShadowLog.getLogsForTag("RESOURCE_UPDATED: ").get(0).msg);
		// The wrapper should hand back the client's own map and resource objects, not copies.
		assertSame(resources, wrapper.getResources());
		assertSame(gold, wrapper.getResource("gold"));
	}

	@Test
	public void panelAndPromoButtons() throws Exception {
		final Swrve swrve = init();
		final List<Intent> events = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				events.add(intent);
			}
		}, new IntentFilter(ApiEvents.ACTION_API_EVENT));

		// kong_panel opens the platform panel with the rest of the action as its args; the panel
		// writes that request to the log.
		swrve.customButtonListener.onAction("kong_panel store");
		// A promo start with valid JSON should mark kong.p2 active and open its installUrl; the
		// invalid one should do neither.
		swrve.customButtonListener.onAction("kong_promo_start {\"promoId\":\"p2\",\"installUrl\":\"market://details?id=x\"}");
		swrve.customButtonListener.onAction("kong_promo_start not json");
		// Only the valid promo award should reach listeners, as a local broadcast that carries the
		// JSON text as its data.
		swrve.customButtonListener.onAction("kong_promo_award not json");
		swrve.customButtonListener.onAction("kong_promo_award {\"promoId\":\"p3\"}");
		// Local broadcasts and posted work run only when the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("openTalmelioWindow store", ShadowLog.getLogsForTag(APIBootstrap.TAG).get(0).msg);
		assertEquals(1, swrve.queue.size());
		assertEquals("{\"kong.p2\":\"active\"}", swrve.queue.get(0).getString("attributes"));
		assertEquals("market://details?id=x", shadowOf(app).getNextStartedActivity().getDataString());
		// The valid promo start should be the only activity started.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(1, events.size());
		assertEquals("KONG_API_EVENT_PROMO_AWARD", events.get(0).getStringExtra(ApiEvents.EXTRA_EVENT));
		assertEquals("{\"promoId\":\"p3\"}", events.get(0).getStringExtra(ApiEvents.EXTRA_DATA));
	}

	@Test
	public void otherButtonsGoToTheCustomListenerElseOpenAsUrl() {
		final Swrve swrve = init();
		// With no custom listener set, an unknown action is expected to open as a VIEW intent on
		// its URL.
		swrve.customButtonListener.onAction("https://example.com/offer");
		final Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://example.com/offer", opened.getAction() + " " + opened.getDataString());

		final List<String> actions = new ArrayList<String>();
		// Once a listener is set, it should get the action, and nothing should open.
		wrapper.setCustomButtonListener(actions::add);
		swrve.customButtonListener.onAction("https://example.com/offer");
		assertEquals(Arrays.asList("https://example.com/offer"), actions);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
