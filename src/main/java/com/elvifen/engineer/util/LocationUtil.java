/*
 * Fetches the device position through the AMap location SDK, one fix per start.
 * startLocationService stores the callback and registers the shared listener. The first successful
 * fix is cached and passed to the callback, and then stopLocationService tears the proxy down and
 * clears the callback. getLastLocation returns the cached fix or asks the proxy for the last known
 * one; all of this state is static and shared by every caller.
 */
package com.elvifen.engineer.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.elvifen.engineer.listener.ICallback;

/**
 * Gaode map location utils.
 */
public class LocationUtil {
    private static ICallback mCallback = null;
    private static LocationManagerProxy mLocationManagerProxy = null;
    private static AMapLocation mLastLocation = null;

    private static final AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A fix counts only when it is non-null and its error code is 0. Failures are logged
            // while updates keep running, so a later callback can still succeed.
            if (loc != null && loc.getAMapException().getErrorCode() == 0) {
                LogUtil.e("location success:" + loc.getExtras().get("desc") +
                        "\nlng = " + loc.getLongitude() + " lat = " + loc.getLatitude());
                LogUtil.e("--省 = " + loc.getProvince() + " 城市 = " + loc.getCity() + " 区 = "
                        + loc.getDistrict() + "\naddress = " + loc.getAddress());
                mLastLocation = loc;

                if (mCallback != null) {
                    mCallback.onCallback(loc);
                }
                stopLocationService();
            } else {
                LogUtil.e("AmapErr", "Location ERR:"
                        + (loc == null ? "null" : String.valueOf(loc.getAMapException().getErrorCode())));
            }
        }
    };

    public static AMapLocation getLastLocation(Context context) {
        if (mLastLocation == null) {
            if (mLocationManagerProxy == null) {
                mLocationManagerProxy = LocationManagerProxy.getInstance(context);
            }
            mLastLocation = mLocationManagerProxy.getLastKnownLocation("lbs");
        }
        return mLastLocation;
    }

    public static void startLocationService(Context context, ICallback callback) {
        mCallback = callback;

        mLocationManagerProxy = LocationManagerProxy.getInstance(context);
        // Updates come from the "lbs" provider at most every 60 * 1000 = 60,000 ms, with a minimum
        // distance of 15.
        mLocationManagerProxy.requestLocationData(
                "lbs", 60 * 1000, 15, mLocationListener);
    }

    public static void stopLocationService() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(mLocationListener);
            mLocationManagerProxy.destroy();
        }
        // Cleared even when no proxy existed, so a later getLastLocation or start call creates a
        // fresh one.
        mLocationManagerProxy = null;
        mCallback = null;
    }
}
