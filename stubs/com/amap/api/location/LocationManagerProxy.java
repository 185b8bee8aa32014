/*
 * Stand-in for AMap's LocationManagerProxy (com.amap.api.location): hands on to Android's LocationManager.
 * AMap's "lbs" (network) provider is Android's network provider; each fix is handed to the listener as an
 * AMapLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;
	private final Context context;
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	private static String provider(String amapProvider) {
		return "lbs".equals(amapProvider) ? LocationManager.NETWORK_PROVIDER : amapProvider;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(wrap(location));
			}
		};
		removeUpdates(listener);
		listeners.put(listener, forward);
		manager.requestLocationUpdates(provider(provider), minTime, minDistance, forward);
	}

	public AMapLocation getLastKnownLocation(String provider) {
		Location fix = manager.getLastKnownLocation(provider(provider));
		return fix == null ? null : wrap(fix);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}

	public void destroy() {
		for (LocationListener forward : listeners.values()) {
			manager.removeUpdates(forward);
		}
		listeners.clear();
		synchronized (LocationManagerProxy.class) {
			instance = null;
		}
	}

	private AMapLocation wrap(Location fix) {
		Address place = null;
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				place = found.get(0);
			}
		} catch (Exception e) {
			// no place for this fix
		}
		return new AMapLocation(fix, place);
	}
}
