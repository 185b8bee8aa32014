/*
 * Lazily created single instance that records, for each order id, the distinct push message types
 * received, in arrival order. getMsgMap returns the live map, so callers see and share its later
 * changes.
 */
package com.elvifen.engineer.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushMsgManager {

	private static PushMsgManager mInstance = null;

	private Map<String, List<String>> msgMap = new HashMap<String, List<String>>();

	private PushMsgManager() {

	}

	public static synchronized PushMsgManager getInstance() {
		if (mInstance == null) {
			mInstance = new PushMsgManager();
		}
		return mInstance;
	}

	public Map<String, List<String>> getMsgMap() {
		return msgMap;
	}

	public void savePushMsg(String orderId, String msgType) {
		List<String> pushMsg = msgMap.get(orderId);
		if (pushMsg == null) {
			pushMsg = new ArrayList<String>();
			pushMsg.add(msgType);
			msgMap.put(orderId, pushMsg);
		} else {
			// A type already stored for the order is skipped, so each list holds no duplicates.
			if (!pushMsg.contains(msgType)) {
				pushMsg.add(msgType);
			}
		}
	}

}
