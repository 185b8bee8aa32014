/*
 * Holds one static Volley queue built on the application context. init must run before addRequest,
 * while cancelAll quietly does nothing until then.
 */
package com.elvifen.engineer.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Volley queue: requests are tagged with the activity, fragment or service that started them, so that
 * cancelAll(tag) cancels them when it goes.
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static void addRequest(Request<?> request, Object tag) {
		// A null tag leaves in place any tag the request already carries.
		if (tag != null) {
			request.setTag(tag);
		}
		mRequestQueue.add(request);
	}

	public static void cancelAll(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
}
