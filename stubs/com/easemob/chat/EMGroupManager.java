/* Stand-in for Easemob's EMGroupManager (com.easemob.chat): this chat service keeps no groups. */
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
