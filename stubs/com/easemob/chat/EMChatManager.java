/*
 * Stand-in for Easemob's EMChatManager (com.easemob.chat), the chat service's client. State in memory: the
 * accounts made here, the logged-in user, the conversations (by the other user) with their unread counts,
 * and the listeners. Every call answers as the service does on success. sendMessage carries a message
 * between users: one from the logged-in user is kept as sent, one to them arrives unread and is announced
 * to the listeners registered for EventNewMessage.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	private final Set<String> accounts = new HashSet<String>();
	private String currentUser;
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** -1015 when the user exists already. */
	public synchronized void createAccountOnServer(String user, String pwd) throws EaseMobException {
		if (!accounts.add(user)) {
			throw new EaseMobException(-1015, "user already exists");
		}
	}

	public void login(String user, String pwd, EMCallBack callback) {
		List<EMConnectionListener> connected;
		synchronized (this) {
			currentUser = user;
			connected = new ArrayList<EMConnectionListener>(connectionListeners);
		}
		callback.onSuccess();
		for (EMConnectionListener listener : connected) {
			listener.onConnected();
		}
	}

	/** Ends the session; the conversations, kept in memory only, go with it. */
	public synchronized void logout() {
		currentUser = null;
		conversations.clear();
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	// The conversations live in memory already.
	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		return true;
	}

	public synchronized void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public void addConnectionListener(EMConnectionListener listener) {
		boolean connected;
		synchronized (this) {
			connectionListeners.add(listener);
			connected = currentUser != null;
		}
		if (connected) {
			listener.onConnected();
		}
	}

	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		eventListeners.put(listener, Arrays.asList(events));
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** Made empty when there is none yet. */
	public synchronized EMConversation getConversationByType(String user, EMConversation.EMConversationType type) {
		EMConversation conversation = conversations.get(user);
		if (conversation == null) {
			conversation = new EMConversation(type);
			conversations.put(user, conversation);
		}
		return conversation;
	}

	/** Carries the message; one neither from nor to the logged-in user is not for this device. */
	public void sendMessage(EMMessage message) {
		List<EMEventListener> told = new ArrayList<EMEventListener>();
		synchronized (this) {
			if (currentUser == null) {
				return;
			}
			boolean incoming = currentUser.equals(message.getTo());
			if (!incoming && !currentUser.equals(message.getFrom())) {
				return;
			}
			String other = incoming ? message.getFrom() : message.getTo();
			getConversationByType(other, EMConversation.EMConversationType.Chat).addMessage(message, incoming);
			if (incoming) {
				for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : eventListeners.entrySet()) {
					if (entry.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
						told.add(entry.getKey());
					}
				}
			}
		}
		EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
		for (EMEventListener listener : told) {
			listener.onEvent(event);
		}
	}
}
