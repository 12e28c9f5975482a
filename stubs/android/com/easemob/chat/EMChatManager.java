// Stand-in for the Easemob chat SDK: an in-memory chat between the accounts of this process.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Accounts are user names; an account comes into being when someone logs in as it or sends to it,
 * and keeps the password of its first login. Callbacks run on the calling thread; events go to the
 * registered listeners on the main looper.
 */
public class EMChatManager {

	private static Logger logger = LoggerFactory.getLogger(EMChatManager.class);

	public static final int ERROR_INVALID_USER_OR_PASSWORD = 1;
	public static final int ERROR_WRONG_PASSWORD = 2;
	public static final int ERROR_NOT_LOGGED_IN = 3;
	public static final int ERROR_NO_RECEIVER = 4;

	private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.new_message";

	private static final EMChatManager instance = new EMChatManager();

	private static class Account {
		String password;
		String nick;
		final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	}

	private static class EventRegistration {
		final EMEventListener listener;
		final List<EMNotifierEvent.Event> events;

		EventRegistration(EMEventListener listener, EMNotifierEvent.Event[] events) {
			this.listener = listener;
			this.events = Arrays.asList(events);
		}
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	/** Conversations opened while nobody is logged in. */
	private final Account guest = new Account();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private final List<EventRegistration> eventRegistrations = new ArrayList<EventRegistration>();
	private final EMChatOptions chatOptions = new EMChatOptions();

	private String currentUser;
	private String accessToken;

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		eventRegistrations.add(new EventRegistration(listener, events));
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		for (java.util.Iterator<EventRegistration> it = eventRegistrations.iterator(); it.hasNext();) {
			if (it.next().listener == listener) {
				it.remove();
			}
		}
	}

	/**
	 * Accepts any non-empty name, creating the account on first use, and checks only the password
	 * kept from that name's first login in this process. Easemob instead checks a registered
	 * account against its server, so an unknown user fails there.
	 */
	public void login(String user, String password, EMCallBack callback) {
		List<EMConnectionListener> listeners;
		synchronized (this) {
			if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
				logger.warn("login refused, empty user or password");
				callback.onError(ERROR_INVALID_USER_OR_PASSWORD, "user name and password must not be empty");
				return;
			}
			Account account = account(user);
			if (account.password == null) {
				account.password = password;
			} else if (!account.password.equals(password)) {
				logger.warn("login refused for {}, wrong password", user);
				callback.onError(ERROR_WRONG_PASSWORD, "wrong password");
				return;
			}
			currentUser = user;
			// A fresh random UUID for each login, not a token issued by a server as in Easemob.
			accessToken = UUID.randomUUID().toString();
			listeners = new ArrayList<EMConnectionListener>(connectionListeners);
		}
		logger.info("logged in as {}", user);
		for (EMConnectionListener listener : listeners) {
			listener.onConnected();
		}
		callback.onSuccess();
	}

	public synchronized void logout() {
		logger.info("logout {}", currentUser);
		currentUser = null;
		accessToken = null;
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		account(currentUser).nick = nick;
		return true;
	}

	/**
	 * A copy of the current user's conversations, keyed by peer or room id.
	 */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(currentAccount().conversations);
	}

	public synchronized EMConversation getConversation(String username) {
		return conversation(currentAccount(), username, EMConversation.EMConversationType.Chat);
	}

	public synchronized EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
		return conversation(currentAccount(), username, type);
	}

	public synchronized boolean clearConversation(String username) {
		EMConversation conversation = currentAccount().conversations.get(username);
		if (conversation == null) {
			return false;
		}
		conversation.clear();
		return true;
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : currentAccount().conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * Stores the message in the sender's conversation and hands a received copy to the receiver:
	 * the peer's conversation with the sender, or for a group message every other account that has
	 * the room's conversation.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		List<EMMessage> received = new ArrayList<EMMessage>();
		synchronized (this) {
			if (currentUser == null) {
				message.status = EMMessage.Status.FAIL;
				callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
				return;
			}
			if (TextUtils.isEmpty(message.getTo())) {
				message.status = EMMessage.Status.FAIL;
				callback.onError(ERROR_NO_RECEIVER, "message has no receiver");
				return;
			}
			message.setFrom(currentUser);
			boolean group = message.getChatType() == EMMessage.ChatType.ChatRoom;
			EMConversation.EMConversationType type = group ? EMConversation.EMConversationType.ChatRoom
					: EMConversation.EMConversationType.Chat;
			conversation(account(currentUser), message.getTo(), type).addMessage(message, false);

			if (group) {
				for (Map.Entry<String, Account> entry : accounts.entrySet()) {
					EMConversation room = entry.getValue().conversations.get(message.getTo());
					if (!entry.getKey().equals(currentUser) && room != null) {
						EMMessage copy = message.copyForReceiver();
						room.addMessage(copy, true);
						received.add(copy);
					}
				}
			} else {
				EMMessage copy = message.copyForReceiver();
				conversation(account(message.getTo()), currentUser, type).addMessage(copy, true);
				received.add(copy);
			}
			message.setDelivered(true);
			message.status = EMMessage.Status.SUCCESS;
		}
		logger.debug("message {} from {} to {} delivered to {} account(s)", message.getMsgId(), message.getFrom(),
				message.getTo(), received.size());
		// When onSuccess runs, before this method returns, the message is already stored in every
		// receiving conversation and marked SUCCESS. Easemob instead sends through its server and
		// reports the result later.
		callback.onSuccess();
		for (EMMessage copy : received) {
			notifyNewMessage(copy);
		}
	}

	private void notifyNewMessage(final EMMessage message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<EventRegistration> registrations;
				synchronized (EMChatManager.this) {
					registrations = new ArrayList<EventRegistration>(eventRegistrations);
				}
				EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
				for (EventRegistration registration : registrations) {
					if (registration.events.contains(EMNotifierEvent.Event.EventNewMessage)) {
						registration.listener.onEvent(event);
					}
				}

				Context context = EMChat.getInstance().getAppContext();
				if (context != null) {
					Intent intent = new Intent(NEW_MESSAGE_ACTION);
					intent.putExtra("msgid", message.getMsgId());
					intent.putExtra("from", message.getFrom());
					intent.putExtra("to", message.getTo());
					context.sendOrderedBroadcast(intent, null);
				}
			}
		});
	}

	private Account account(String user) {
		Account account = accounts.get(user);
		if (account == null) {
			account = new Account();
			accounts.put(user, account);
		}
		return account;
	}

	private Account currentAccount() {
		return currentUser == null ? guest : account(currentUser);
	}

	private static EMConversation conversation(Account account, String username,
			EMConversation.EMConversationType type) {
		EMConversation conversation = account.conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username, type);
			account.conversations.put(username, conversation);
		}
		return conversation;
	}
}
