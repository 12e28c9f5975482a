/*
 * Builds the intent that Easemob launches when a chat notification is tapped. The intent opens the
 * chat screen addressed to the conversation the message belongs to.
 */
package com.solnorel.android.nightclub.listener;

import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMMessage;
import com.easemob.chat.OnNotificationClickListener;
import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.activity.ChatActivity;
import com.solnorel.android.nightclub.activity.ChatActivity_;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 消息通知点击的监听器
 * <p>文件名称 : ChatNotificationClickListener.java</p>
 *
 */
public class ChatNotificationClickListener implements OnNotificationClickListener {
	
	private static Logger logger = LoggerFactory.getLogger(ChatNotificationClickListener.class);

	/**
	 * Single chats open ChatActivity_ with chatType 1 and chat room messages with chatType 3, both with
	 * goMain set. Any other chat type returns a null intent.
	 */
	@Override
	public Intent onNotificationClick(EMMessage message) {
		logger.debug("EMMessage from:{}", message.getFrom());
		Context context = AppApplication.getInstance();
		
		Intent intent = null;
		EMMessage.ChatType chatType = message.getChatType();
		if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
			intent = new Intent(context,  ChatActivity_.class);
			// In a single chat the other party is the sender, so the sender's username addresses
			// the conversation.
			intent.putExtra("toEMUsername", message.getFrom());
			intent.putExtra("goMain", true);
			intent.putExtra("chatType", ChatActivity.CHAT_TYPE_SINGLE);
		} else if (chatType == EMMessage.ChatType.ChatRoom) { // 聊天室信息
			intent = new Intent(context,  ChatActivity_.class);
			// In a chat room the room is the addressee, so the message's to field identifies the
			// conversation rather than the sender.
			intent.putExtra("toEMUsername", message.getTo());
			intent.putExtra("chatType", ChatActivity.CHAT_TYPE_ROOM);
			intent.putExtra("goMain", true);
		}
		return intent;
	}

}
