/*
 * Supplies the notification text, title and icon that the Easemob SDK shows for incoming chat
 * messages. The sender's chat username is replaced by a display name from the local contacts
 * table. The lookup matches the logged-in user's mobile and the sender's username. If no user is
 * logged in, the query fails or no contact matches, the raw username is shown. The constructor
 * fetches the shared OrmLite helper and contact DAO once, and every callback reuses them.
 */
package com.solnorel.android.nightclub.listener;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.helper.DatabaseHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.orm.ContactRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 聊天消息通知类
 * <p>文件名称 : ChatMessageNotifyListener.java</p>
 *
 */
public class ChatMessageNotifyListener implements OnMessageNotifyListener{
	
	private static Logger logger = LoggerFactory.getLogger(ChatMessageNotifyListener.class);
	
	private AppManager app = AppManager.getInstance();
	
	private DatabaseHelper helper;
	private Dao<ContactRecord, Integer> contactsDao;
	
	
	public ChatMessageNotifyListener() {
		super();
		// Uses the application context, so the helper is not tied to any activity.
		this.helper = OpenHelperManager.getHelper(AppApplication.getInstance(), DatabaseHelper.class);
		this.contactsDao = helper.getDao(ContactRecord.class);
	}
	
	/**
	 * 获取FROMUserName
	 * @param fromUserName
	 * @return
	 */
	private String getFromName(String fromUserName) {
		// The current user is read once so that the null check and the mobile used in the query
		// refer to the same object.
		final AppUser loginedUser = app.getCurrentUser();
		
		if(app.hasLoginedUser() && loginedUser != null) {
			//从联系人中取名
			QueryBuilder<ContactRecord, Integer> queryBuilder = contactsDao.queryBuilder();
			
			ContactRecord contactRecord = null;
			
			logger.debug("loadContactRecord, masterMobile : {}, fromEMUserName : {}", loginedUser.getMobile(), fromUserName);
			try {
				// The column names are plain strings and must match ContactRecord's columns. If
				// several rows match, only the first is used.
				PreparedQuery<ContactRecord> prepare = queryBuilder.where()
						.eq("masterMobile", loginedUser.getMobile())
						.and()
						.eq("emUsername", fromUserName)
						.prepare();
				contactRecord = contactsDao.queryForFirst(prepare);
			} catch (Throwable e){
				logger.error("loadContactRecord fail", e);
			}
			
			
			if(contactRecord != null) {
				fromUserName = contactRecord.getMasterShowName();
			}
		}
		return fromUserName;
	}
	
	
	@Override
	public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messagesNum) {
		String newMessageNotify;
		
		// A single sender, or a count of 0, takes the named form: three messages from one sender
		// show that sender's name. Five messages from 2 senders take the count form and name
		// nobody.
		if(fromUsersNum <= 1) {
			String fromName = getFromName(message.getFrom());
			newMessageNotify = String.format("%s发来了%s条信息", fromName, messagesNum);
		}else{
			newMessageNotify = String.format("%s个好友发来了%s条信息", fromUsersNum, messagesNum);
		}
		
		return newMessageNotify;
	}
	
	@Override
	public String onNewMessageNotify(EMMessage message) {
		final String from_username = message.getFrom();
		final String from_showname = getFromName(from_username);

		MessageBody messageBody = message.getBody();
		// This default also covers any body type not listed below, so every message gets some
		// resource. Each resource is formatted with the display name as its argument.
		int resId = R.string.chat_notify_msg;
		
		if (messageBody instanceof TextMessageBody) {
			//文本消息
			resId = R.string.chat_notify_msg;
		} else if (messageBody instanceof LocationMessageBody) {
			// 地图消息
			resId = R.string.chat_notify_msg_location;
		} else if (messageBody instanceof VoiceMessageBody) {
			// 语音文件消息
			resId = R.string.chat_notify_msg_voice;
		} else if (messageBody instanceof VideoMessageBody) {
			// 视频文件消息
			resId = R.string.chat_notify_msg_video;
		} else if (messageBody instanceof ImageMessageBody) {
			// 图片消息
			resId = R.string.chat_notify_msg_img;
		} else if (messageBody instanceof NormalFileMessageBody) {
			// 其他文件消息
			resId = R.string.chat_notify_msg_file;
		} 
		return AppApplication.getInstance().getString(resId, from_showname);
	}

	@Override
	public String onSetNotificationTitle(EMMessage message) {
		// Every message gets the same title, the app name, and the launcher icon below.
		return AppApplication.getInstance().getString(R.string.app_name);
	}

	@Override
	public int onSetSmallIcon(EMMessage message) {
		return R.drawable.ic_launcher;
	}

}
