/*
 * Stand-in for the Easemob demo's HXNotifier (com.easemob.applib.model): tells of a new chat message. The
 * app calls it only while its main screen is in front, where the demo only rings; this host has no ringer,
 * so it does nothing.
 */
package com.easemob.applib.model;

import com.easemob.chat.EMMessage;

public class HXNotifier {

	public void onNewMsg(EMMessage message) {
	}
}
