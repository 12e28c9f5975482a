// Stand-in for the Easemob chat SDK: a message of the in-memory chat between the accounts of this process.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

	public enum Direct {
		SEND, RECEIVE
	}

	public enum ChatType {
		Chat, ChatRoom
	}

	public enum Status {
		CREATE, SUCCESS, FAIL
	}

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
	}

	public Direct direct;
	public Status status;

	private String msgId;
	private Type type;
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private long msgTime;
	private MessageBody body;
	private Map<String, String> attributes = new HashMap<String, String>();
	private boolean delivered;
	private boolean acked;

	private EMMessage() {
	}

	/**
	 * A new outgoing message from the current chat user, in CREATE until EMChatManager.sendMessage
	 * sends it.
	 */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage();
		message.msgId = UUID.randomUUID().toString();
		message.type = type;
		message.direct = Direct.SEND;
		message.status = Status.CREATE;
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	/**
	 * The copy the receiving account keeps: same id, content and time, received and already
	 * complete.
	 */
	EMMessage copyForReceiver() {
		EMMessage copy = new EMMessage();
		copy.msgId = msgId;
		copy.type = type;
		copy.chatType = chatType;
		copy.from = from;
		copy.to = to;
		copy.msgTime = msgTime;
		copy.body = body;
		copy.attributes = new HashMap<String, String>(attributes);
		copy.direct = Direct.RECEIVE;
		copy.status = Status.SUCCESS;
		return copy;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	void setFrom(String from) {
		this.from = from;
	}

	void setDelivered(boolean delivered) {
		this.delivered = delivered;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public boolean getBooleanAttribute(String key, boolean defaultValue) {
		String value = attributes.get(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public String getStringAttribute(String key, String defaultValue) {
		String value = attributes.get(key);
		return value == null ? defaultValue : value;
	}

	public String getStringAttribute(String key) throws EaseMobException {
		String value = attributes.get(key);
		if (value == null) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return value;
	}

	public boolean isDelivered() {
		return delivered;
	}

	/**
	 * Always false in this stub, since nothing sets acked. Easemob sets it once the receiver
	 * acknowledges reading the message.
	 */
	public boolean isAcked() {
		return acked;
	}
}
