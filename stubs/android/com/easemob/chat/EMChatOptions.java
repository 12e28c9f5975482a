// Stand-in for the Easemob chat SDK: chat settings; the in-memory chat keeps them but shows no notifications.
package com.easemob.chat;

public class EMChatOptions {

	private boolean useRoster;
	private boolean acceptInvitationAlways;
	private boolean notifyBySoundAndVibrate;
	private boolean noticeBySound;
	private boolean noticedByVibrate;
	private boolean useSpeaker;
	private boolean notificationEnable;
	/**
	 * Stored listeners are never called here, unlike the Easemob SDK, which calls them when it
	 * posts a chat notification.
	 */
	private OnNotificationClickListener notificationClickListener;
	private OnMessageNotifyListener messageNotifyListener;

	public void setUseRoster(boolean useRoster) {
		this.useRoster = useRoster;
	}

	public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
		this.acceptInvitationAlways = acceptInvitationAlways;
	}

	public void setNotifyBySoundAndVibrate(boolean notifyBySoundAndVibrate) {
		this.notifyBySoundAndVibrate = notifyBySoundAndVibrate;
	}

	public void setNoticeBySound(boolean noticeBySound) {
		this.noticeBySound = noticeBySound;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		this.noticedByVibrate = noticedByVibrate;
	}

	public void setUseSpeaker(boolean useSpeaker) {
		this.useSpeaker = useSpeaker;
	}

	public void setNotificationEnable(boolean notificationEnable) {
		this.notificationEnable = notificationEnable;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		this.notificationClickListener = listener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		this.messageNotifyListener = listener;
	}
}
