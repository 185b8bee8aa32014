/*
 * Receives a parsed ResponseBase together with the string key that the response handler was
 * constructed with.
 */
package com.elvifen.engineer.listener;

import com.elvifen.engineer.response.ResponseBase;

public interface ResCallbackListener {

	public void onResCallback(String key, ResponseBase responseBase);
}
