/*
 * Parses the address asset into three lookups: an ordered province array, each province's city
 * names, and each city's district names. initProvinceDatas must run before the public array and
 * maps are read. parseSuccess turns true only when the whole file was read without an exception.
 * Callers that go through getInstace share one instance and so one parsed copy.
 */
package com.elvifen.city.selector;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Province, city and district names from the asset address_data.txt, one city a line:
 * "province city district district ...". Districts are keyed by the city name alone.
 */
public class AddressSelector {

	private static AddressSelector sInstance;

	public boolean parseSuccess;
	public String[] mProvinceDatas;
	public Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	public Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

	public static synchronized AddressSelector getInstace() {
		if (sInstance == null) {
			sInstance = new AddressSelector();
		}
		return sInstance;
	}

	public void initProvinceDatas(Context context) {
		// LinkedHashMap keeps provinces in the order they first appear in the file, and that
		// becomes the order of mProvinceDatas.
		Map<String, List<String>> cities = new LinkedHashMap<String, List<String>>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("address_data.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] names = line.trim().split("\\s+");
				// A blank line splits into one element and is skipped. A line with exactly two
				// names gets an empty district array.
				if (names.length < 2) {
					continue;
				}
				if (!cities.containsKey(names[0])) {
					cities.put(names[0], new ArrayList<String>());
				}
				cities.get(names[0]).add(names[1]);
				String[] districts = new String[names.length - 2];
				System.arraycopy(names, 2, districts, 0, districts.length);
				// A city name that appears again, even under another province, overwrites the
				// earlier district list, because the key is the city alone.
				mDistrictDatasMap.put(names[1], districts);
			}
			reader.close();
		} catch (Exception e) {
			// On a read error the district map may hold part of the file, but mCitisDatasMap stays
			// empty, mProvinceDatas stays unset and parseSuccess stays false.
			return;
		}
		mProvinceDatas = cities.keySet().toArray(new String[cities.size()]);
		for (String province : mProvinceDatas) {
			List<String> list = cities.get(province);
			mCitisDatasMap.put(province, list.toArray(new String[list.size()]));
		}
		parseSuccess = true;
	}
}
