// Part of the stand-in for the Swrve SDK (see SwrveSDK): the client's settings.
package com.swrve.sdk.config;

import java.io.File;
import java.util.Locale;

/**
 * Settings are public fields that start at Java's zero values; the library keeps them private
 * behind getters, with nonzero defaults for several.
 */
public class SwrveConfig {

	public String userId;
	public boolean autoDownloadCampaignsAndResources;
	public Locale language;
	public int maxConcurrentDownloads;
	public String appVersion;
	public boolean talkEnabled;
	public String appStore;
	public String senderId;
	public long maxSqliteDbSize;
	public String dbName;
	public int maxEventsPerFlush;
	public File cacheDir;

	public void setUserId(String userId) { this.userId = userId; }
	public void setAutoDownloadCampaignsAndResources(boolean autoDownload) { this.autoDownloadCampaignsAndResources = autoDownload; }
	public void setLanguage(Locale language) { this.language = language; }
	public void setMaxConcurrentDownloads(int maxConcurrentDownloads) { this.maxConcurrentDownloads = maxConcurrentDownloads; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
	public void setTalkEnabled(boolean talkEnabled) { this.talkEnabled = talkEnabled; }
	public void setAppStore(String appStore) { this.appStore = appStore; }
	public void setSenderId(String senderId) { this.senderId = senderId; }
	public void setMaxSqliteDbSize(long maxSqliteDbSize) { this.maxSqliteDbSize = maxSqliteDbSize; }
	public void setDbName(String dbName) { this.dbName = dbName; }
	public void setMaxEventsPerFlush(int maxEventsPerFlush) { this.maxEventsPerFlush = maxEventsPerFlush; }
	public void setCacheDir(File cacheDir) { this.cacheDir = cacheDir; }
}
