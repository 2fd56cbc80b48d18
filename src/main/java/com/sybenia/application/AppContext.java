/*
 * Application-wide holder of the newest network-provider location: startLocation registers this
 * object as listener, and onLocationChanged overwrites the public location field, which stays null
 * until the first fix arrives.
 */
package com.sybenia.application;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 应用：定位，保存最新位置
 */
public class AppContext extends Application implements LocationListener {
	/**
	 * Minimum gap between updates in milliseconds, one minute; the distance threshold passed
	 * alongside it is 0.
	 */
	private static final long MIN_TIME = 60000;

	/** 最新位置 */
	public Location location;

	public void startLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, 0, this);
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
