/*
 * Stand-in for the Easemob demo's HXSDKHelper (com.easemob.applib.controller): the app's entry to the chat
 * service. The helper made last (the application makes one at start) is the instance.
 */
package com.easemob.applib.controller;

import com.easemob.EMCallBack;
import com.easemob.applib.model.HXNotifier;
import com.easemob.chat.EMChatManager;

public class HXSDKHelper {
	private static HXSDKHelper me;
	private final HXNotifier notifier = new HXNotifier();

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public HXNotifier getNotifier() {
		return notifier;
	}
}
