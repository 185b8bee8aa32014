/*
 * Receives a Volley request failure together with the string key that the failing request's
 * handler carries.
 */
package com.elvifen.engineer.listener;

import com.android.volley.VolleyError;

public interface OnResErrorListener {
	void onResError(String key, VolleyError error);
}
