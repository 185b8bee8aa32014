/*
 * Stand-in for AMap's AMapLocation (com.amap.api.location): an Android fix with the place it lies in (from
 * Android's Geocoder), the "desc" extra and an error code (0: the fix was had).
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private String province = "";
	private String city = "";
	private String district = "";
	private String address = "";

	public AMapLocation(Location fix, Address place) {
		super(fix);
		if (place != null) {
			province = text(place.getAdminArea());
			city = text(place.getLocality());
			district = text(place.getSubLocality());
			address = text(place.getAddressLine(0));
		}
		Bundle extras = new Bundle();
		extras.putString("desc", province + city + district + address);
		setExtras(extras);
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}

	public AMapLocException getAMapException() {
		// Always code 0, so no fix ever reports a failure, unlike AMap, whose error code tells why
		// locating failed.
		return new AMapLocException(0);
	}
}
