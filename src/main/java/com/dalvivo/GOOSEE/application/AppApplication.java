/*
 * Holds process-wide state that the request classes share by casting getApplicationContext, such
 * as the shop intro and search text, push and news caches, and the device location. At startup it
 * sets up a Google Analytics tracker for combination builds and subscribes itself to network
 * location updates. After that, location follows each non-null fix the provider delivers.
 */
package com.dalvivo.GOOSEE.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.PushListResponse;
import com.dalvivo.GOOSEE.top.news.bean.CacheNews;

import java.util.ArrayList;

public class AppApplication extends Application implements LocationListener {

	private Tracker tracker;
	/** 当前所在的Tab节点 */
	public String currentTabString = "";
	/** 一网页面简介内容 */
	public String shopintroList;

	/**
	 * Set by the login requests for custom summary apps that log in to the built-in shop; null
	 * until then.
	 */
	public String shopsearchList;
	public String loginShopType;
    public String category;
	public ArrayList<String> topFragmentsPage;
	public String loginAppType;
	public ArrayList<Activity> activities = new ArrayList<Activity>();

	/**
	 * Null until a last known fix or an update arrives. getLocation can set it back to null when
	 * the provider has no last known fix.
	 */
	public Location location;

	/** 推送存储 */
	public PushListResponse.Data pushCacheInfo;
	/** 新闻缓存 */
	public CacheNews cacheNews;

	@Override
	public void onCreate() {
		super.onCreate();
		initTraker();
		// Starts with the network provider. onProviderEnabled repeats the registration for any
		// provider that is later switched on.
		getLocation(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * 初始化google traker
	 */
	private void initTraker() {

		// The second test always holds, so appType equal to combination alone decides whether a
		// tracker is created; otherwise tracker stays null.
		if (TextUtils.equals(getString(R.string.appType),
				"combination") && TextUtils.equals("aws","aws")) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// The period is in seconds, so queued hits are dispatched every 30 minutes, and
			// setDryRun(false) lets them actually be sent.
			analytics.setLocalDispatchPeriod(1800);
			analytics.setDryRun(false);
			tracker = analytics.newTracker(getString(R.string.tracker_id));
			tracker.enableAutoActivityTracking(true);
			tracker.enableExceptionReporting(true);
			tracker.enableAdvertisingIdCollection(true);
			tracker.setAppName(getString(R.string.app_name));

		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		getLocation(provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Does nothing when the provider is disabled or the location permission is not granted. A time
	 * of 0 ms and a distance of 0 m ask for every update. location takes the last known fix at once,
	 * which can be null.
	 */
	public void getLocation(String provider) {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(provider)) {
			try {
				locationManager.requestLocationUpdates(provider, 0, 0, this);
				location = locationManager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// A null update keeps the previous fix instead of clearing it.
		if (location != null) {
			this.location = location;
		}
	}

	public PushListResponse.Data getPushCacheInfo() {
		return pushCacheInfo;
	}

	public void setPushCacheInfo(PushListResponse.Data pushCacheInfo) {
		this.pushCacheInfo = pushCacheInfo;
	}

	public CacheNews getCacheNews() {
		return cacheNews;
	}

	public void setCacheNews(CacheNews cacheNews) {
		this.cacheNews = cacheNews;
	}

}
