/* Stand-in for Easemob's EMConversation (com.easemob.chat): the messages with one user, and how many are unread. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final EMConversationType type;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unread;

	EMConversation(EMConversationType type) {
		this.type = type;
	}

	synchronized void addMessage(EMMessage message, boolean incoming) {
		messages.add(message);
		if (incoming) {
			unread++;
		}
	}

	public EMConversationType getType() {
		return type;
	}

	public synchronized int getUnreadMsgCount() {
		return unread;
	}

	public synchronized void markAllMessagesAsRead() {
		unread = 0;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}
}
