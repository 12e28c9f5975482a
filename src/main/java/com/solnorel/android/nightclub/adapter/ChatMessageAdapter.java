/*
 * Binds the messages of one chat conversation to a list as chat bubbles, and handles taps on
 * avatars, bubble content and the failed-send icon. The caller first picks the conversation with
 * setChatToUserOrGroup, and may set a contact record, the URL mode and the chat type. getView
 * inflates one of two layouts by message direction, then calls one show method per message type
 * plus the timestamp, avatar and send-status binders. A sent message still in the CREATE state is
 * handed to the chat manager from inside getView, and the send callbacks call refresh to redraw
 * the list. One MediaPlayer is shared by all voice bubbles until onDestroy releases it.
 */
package com.solnorel.android.nightclub.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.ChatActivity;
import com.solnorel.android.nightclub.activity.PersonalCenterActivity_;
import com.solnorel.android.nightclub.activity.ShowImagesActivity_;
import com.solnorel.android.nightclub.activity.TocDetailsActivity_;
import com.solnorel.android.nightclub.activity.order.MyBuyServiceHisBegToRewardDetailActivity_;
import com.solnorel.android.nightclub.activity.order.MyIssueActivity_;
import com.solnorel.android.nightclub.activity.personcenter.MyPersonCenterActivity_;
import com.solnorel.android.nightclub.activity.wallet.WalletBillActivity_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.ChatMessageSmileHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.orm.ContactRecord;
import com.solnorel.android.nightclub.widget.CircleImageView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every count and item lookup reads straight from the current EMConversation, so list positions
 * are the conversation's message indexes and nothing is cached here.
 */
public class ChatMessageAdapter extends BaseAdapter {

	private static Logger logger = LoggerFactory
			.getLogger(ChatMessageAdapter.class);

	private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;

	// 因为第一条消息显示发送时间
	// 消息之间的显示时间间隔  ( 下条消息发送时间 - 上条消息发送时间 )
	// 如果操作 SHOW_TIME_INTERVAL , 则显示时间
	private static final long SHOW_TIME_INTERVAL = 1 * 60 * 5 * 1000;

	// 录音最多支持60秒
	private static final int VOICE_MAX_LENGTH = 60;

	// 发送和接收时，布局样式
	private static final int MESSAGE_TYPE_RECV = 0;
	/**
	 * These two values are the item view types and must stay within 0..getViewTypeCount()-1.
	 */
	private static final int MESSAGE_TYPE_SENT = 1;

	/**
	 * The host activity is used for inflating, resources, toasts and every activity launch, and
	 * some click paths finish it.
	 */
	private final BaseAppActivity activity;
	private final LayoutInflater inflater;
	/**
	 * Stays null until setChatToUserOrGroup finds a conversation; only getCount guards against
	 * null.
	 */
	private EMConversation conversation;
	private int chatType;

	/**
	 * Bound to the main looper, so refresh can be called from SDK callback threads and still
	 * notify the list on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private AppManager app = AppManager.getInstance();
	private EMChatManager chatManager = EMChatManager.getInstance();
	/**
	 * When set, its portrait and user id are used for received messages in place of the
	 * per-message attributes.
	 */
	private ContactRecord contactRecord;
	/**
	 * Turns on link handling for text: URLs are stripped from the shown text, and the first URL is
	 * opened on tap.
	 */
	private boolean isUrl;

	/**
	 * Created on the first voice tap and reused for later ones; onDestroy is the only place it is
	 * released.
	 */
	private MediaPlayer currentPlayer = null;

	public ChatMessageAdapter(final BaseAppActivity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
	}

	/**
	 * Looks the conversation up by id with the manager's default type; the list is not refreshed
	 * here.
	 */
	public void setChatToUserOrGroup(String toEMUsernameOrGroupId) {
		conversation = chatManager.getConversation(toEMUsernameOrGroupId);
	}

	/**
	 * Only the single and room types set a conversation, so any other type leaves the previous one
	 * unchanged. The chatType field is not updated by this call.
	 */
	public void setChatToUserOrGroup(String toEMUsernameOrGroupId, int chatType) {
		if (chatType == ChatActivity.CHAT_TYPE_SINGLE) {
			conversation = chatManager.getConversation(toEMUsernameOrGroupId);
		} else if (chatType == ChatActivity.CHAT_TYPE_ROOM) {
			conversation = chatManager.getConversationByType(
					toEMUsernameOrGroupId,
					EMConversation.EMConversationType.ChatRoom);
		}
	}

	public void setChatToContactRecord(ContactRecord contactRecord) {
		this.contactRecord = contactRecord;
	}

	public void setIsUrl(boolean isUrl) {
		this.isUrl = isUrl;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	/**
	 * Two recycling pools keep a received-message layout from being handed back for a sent message
	 * and the other way round.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Direction alone picks the type, so RECEIVE maps to the received layout and every other
	 * direction maps to the sent layout, matching the inflate choice in getView.
	 */
	@Override
	public int getItemViewType(int position) {
		EMMessage message = conversation.getMessage(position);
		return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV
				: MESSAGE_TYPE_SENT;
	}

	/**
	 * A conversation that has not been set yet shows as an empty list instead of failing.
	 */
	@Override
	public int getCount() {
		return conversation == null ? 0 : conversation.getMsgCount();
	}

	@Override
	public EMMessage getItem(int position) {
		return conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views are recycled, so every show method must set the visibility of every content section it
	 * does not use; otherwise a recycled row keeps the previous message's section on screen.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMMessage message = getItem(position);

		ViewHolder vh = null;
		// The holder's lookups and listeners are set up only on first inflation. The listeners are
		// shared, and each one reads the message from the clicked view's tag.
		if (convertView == null) {
			vh = new ViewHolder();

			if (EMMessage.Direct.RECEIVE == message.direct) {
				convertView = inflater.inflate(
						R.layout.layout_chat_msg_received, null);
			} else {
				convertView = inflater
						.inflate(R.layout.layout_chat_msg_sent, null);
			}

			vh.mTvTimestamp = (TextView) convertView
					.findViewById(R.id.tv_msg_timestamp);

			vh.mImgUserHead = (CircleImageView) convertView
					.findViewById(R.id.img_user_head);
			vh.mImgUserHead.setOnClickListener(userHeadClickListener);

			vh.mLayoutMsgContentWrapper = (LinearLayout) convertView
					.findViewById(R.id.layout_msg_content_wrapper);
			vh.mLayoutMsgContent = (RelativeLayout) convertView
					.findViewById(R.id.layout_msg_content);
			vh.mLayoutMsgContent.setOnClickListener(contentClickListener);
			vh.mLayoutMsgContent.setOnLongClickListener(contentLongClickListener);

			vh.mLayoutMsgContentPictureOrVideo = (FrameLayout) convertView
					.findViewById(R.id.layout_msg_content_picture_or_video);
			vh.mImgMsgContentPictureOrVideo = (ImageView) convertView
					.findViewById(R.id.img_msg_content_picture_or_video);
			vh.mPbMsgContentPictureOrVideo = (ProgressBar) convertView
					.findViewById(R.id.pb_msg_content_video_or_video);
			vh.mImgMsgContentVideoPlay = (ImageView) convertView
					.findViewById(R.id.img_msg_content_video_play);

			vh.mLayoutMsgContentFile = (LinearLayout) convertView
					.findViewById(R.id.layout_msg_content_file);
			vh.mTvMsgContentFileText = (TextView) convertView
					.findViewById(R.id.tv_msg_content_file_text);
			
			//通话
			vh.mLayoutMsgContentCall = (LinearLayout) convertView
					.findViewById(R.id.layout_msg_content_call);
			vh.mTvMsgContentFileCall = (TextView) convertView
					.findViewById(R.id.tv_msg_content_call_text);
			vh.mImgMsgContentCall = (ImageView) convertView
					.findViewById(R.id.img_msg_content_call_text);

			// 位置
			vh.mImgMsgContentLocation = (TextView) convertView
					.findViewById(R.id.tv_msg_content_location);

			vh.mTvMsgContentText = (TextView) convertView
					.findViewById(R.id.tv_msg_content_text);

			vh.mLayoutMsgContentVoice = (RelativeLayout) convertView
					.findViewById(R.id.layout_msg_content_voice);
			vh.mVMsgContentVoiceLenght = convertView
					.findViewById(R.id.v_msg_content_voice);
			vh.mTvMsgContentVoiceLenght = (TextView) convertView
					.findViewById(R.id.tv_msg_content_voice_length);

			vh.mLayoutMsgLoading = (LinearLayout) convertView
					.findViewById(R.id.layout_msg_loading);
			vh.mPbMsgLoading = (ProgressBar) convertView
					.findViewById(R.id.pb_msg_loading);
			vh.mTvMsgLoading = (TextView) convertView
					.findViewById(R.id.tv_msg_loading);

			vh.mImgMsgStatus = (ImageView) convertView
					.findViewById(R.id.img_msg_status);
			vh.mImgMsgStatus.setOnClickListener(msgStatusClickListener);

			vh.mTvMsgAck = (TextView) convertView.findViewById(R.id.tv_msg_ack);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Each case makes exactly one content section visible; the timestamp, avatar and status
		// binders run afterwards for every type.
		switch (message.getType()) {
		case LOCATION: // 位置消息
			showLocation(message, vh);
			break;

		case IMAGE: // 图片消息
			showImage(message, vh);
			break;

		case VOICE: // 语音消息
			showVoiceMsg(message, vh);
			break;

		case VIDEO: // 视频消息
			showVideoMsg(message, vh);
			Log.d("d", "message1:" + message);
			break;

		case FILE: // 一般文件消息
			showFile(message, vh);
			break;

		case TXT:
			// Text messages flagged with the voice-call attribute are drawn as a call entry, not
			// as text.
			if (!message.getBooleanAttribute("is_voice_call", false)) {
				showText(message, vh);
				Log.d("d", "message:" + message + "app:"
						+ app.getCurrentUser().getEmChatUsername());
			} else {
				// 语音通话
				 showVoiceCall(message, vh);
				 break;
			}
		default:
			break;
		}
		// This tag is how contentClickListener finds the message, so it must be reset on every
		// bind or a recycled row would act on an old message.
		vh.mLayoutMsgContent.setTag(message);
		showMsgTimestamp(message, position, vh);
		showMsgUserHead(message, vh);
		showMsgStatus(message, vh);
		return convertView;
	}

	/**
	 * 时间显示
	 * 
	 * @param message
	 * @param position
	 * @param vh
	 */
	private void showMsgTimestamp(EMMessage message, int position, ViewHolder vh) {
		// The first row always shows its time. A later row shows it only when it lies more than
		// SHOW_TIME_INTERVAL (300000 ms, five minutes) from the row above it, in either direction.
		boolean showTimestamp = false;
		if (position <= 0) {
			showTimestamp = true;
		} else {
			EMMessage preMsg = getItem(position - 1);

			if (preMsg != null) {
				// 上条消息发送时间 和 下条消息发送时间的时间间隔
				if (Math.abs(preMsg.getMsgTime() - message.getMsgTime()) > SHOW_TIME_INTERVAL) {
					showTimestamp = true;
				} else {
					showTimestamp = false;
				}
			}
		}

		// The text is set even when the view is hidden, so a recycled row never keeps an older
		// time.
		vh.mTvTimestamp.setText(getShowTime(message));
		vh.mTvTimestamp.setVisibility(showTimestamp ? View.VISIBLE : View.GONE);
	}

	/**
	 * 用户头像
	 * 
	 * @param message
	 * @param vh
	 */
	@SuppressWarnings("deprecation")
	private void showMsgUserHead(EMMessage message, final ViewHolder vh) {
		// The placeholder goes on first, so the recycled view never shows the previous sender's
		// face while the new image loads.
		vh.mImgUserHead.setVisibility(View.VISIBLE);
		vh.mImgUserHead.setImageResource(R.drawable.mini_avatar_shadow);
		vh.mImgUserHead.setTag(message);

		// The border colour comes from the message's "sex" attribute, which defaults to "BOY"; any
		// other value gets the second colour.
		String sex = message.getStringAttribute("sex", "BOY");
		Log.d("d", "sex" + sex);
		if (sex.equals("BOY")) {
			vh.mImgUserHead.setBorderColor(activity.getResources().getColor(
					R.color.head_border_boy));
		} else {
			vh.mImgUserHead.setBorderColor(activity.getResources().getColor(
					R.color.head_border_gril));
		}

		String uri = null;
		// Source order for the portrait: the current user for sent messages, the admin portrait
		// for admin senders, a non-empty contact-record portrait, and last the message's "headurl"
		// attribute.
		if (message.direct == EMMessage.Direct.SEND) {
			uri = app.getCurrentUser().getPortraitUrl();
			ImageLoader.getInstance().displayImage(uri, vh.mImgUserHead);
		} else {
			if (AppManager.isEMChatAdmin(message.getFrom())) {
				uri = AppManager.getEMAdminPortraitUrl(message.getFrom());
				ImageLoader.getInstance().displayImage(uri, vh.mImgUserHead);
			} else {
				if (contactRecord != null
						&& !TextUtils.isEmpty(contactRecord.getPortraitUrl())) {
					Log.d("d", "3");
					uri = contactRecord.getPortraitUrl();
					ImageLoader.getInstance().displayImage(uri, vh.mImgUserHead);
				} else {
					Log.d("d", "4");
					try {
						
						// If the attribute is missing, getStringAttribute throws, the error is
						// printed, and the placeholder avatar stays.
						uri = message.getStringAttribute("headurl");
						 sex = message.getStringAttribute("sex", sex);
						Log.d("d", "uri:"+uri);
						ImageLoader.getInstance().displayImage(uri,
								vh.mImgUserHead);
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
	

	/**
	 * 发送状态
	 * 
	 * @param message
	 * @param vh
	 */
	private void showMsgStatus(EMMessage message, final ViewHolder vh) {
		// Only sent messages show a loading, error or receipt indicator; received rows hide all
		// three.
		if (message.direct == EMMessage.Direct.SEND) {
			switch (message.status) {
			// Falls through to default on purpose: a new message is handed to the manager to send
			// and is shown as loading right away. This is also the path a retry takes after
			// msgStatusClickListener sets CREATE.
			case CREATE:
				sendMsgInBackground(message);
				// 继续显示加载状态
			default:
				// 隐藏所有发送状态按钮并显示加载按钮
				vh.mImgMsgStatus.setVisibility(View.GONE);
				vh.mTvMsgAck.setVisibility(View.GONE);
				vh.mLayoutMsgLoading.setVisibility(View.VISIBLE);
				vh.mPbMsgLoading.setVisibility(View.VISIBLE);
				vh.mTvMsgLoading.setVisibility(View.GONE);
				break;

			// The message goes into the error icon's tag so msgStatusClickListener can find it to
			// resend.
			case FAIL:
				// 发送错误 隐藏加载按钮并显示错误按钮
				vh.mLayoutMsgLoading.setVisibility(View.GONE);
				vh.mImgMsgStatus.setVisibility(View.VISIBLE);
				vh.mImgMsgStatus.setTag(message);
				vh.mTvMsgAck.setVisibility(View.GONE);
				break;

			// The acked check runs second, so when a message is both delivered and acked the ack
			// text is the one shown.
			case SUCCESS:
				// 隐藏加载按钮和错误按钮 并显示已发送 或 送达 标志
				vh.mLayoutMsgLoading.setVisibility(View.GONE);
				vh.mImgMsgStatus.setVisibility(View.GONE);
				vh.mTvMsgAck.setVisibility(View.GONE);
				if (message.isDelivered()) {
					vh.mTvMsgAck.setVisibility(View.VISIBLE);
					vh.mTvMsgAck.setText(R.string.chat_text_delivered_msg);
				}
				if (message.isAcked()) {
					vh.mTvMsgAck.setVisibility(View.VISIBLE);
					vh.mTvMsgAck.setText(R.string.chat_text_ack_msg);
				}
				break;
			}
		} else {
			vh.mLayoutMsgLoading.setVisibility(View.GONE);
			vh.mImgMsgStatus.setVisibility(View.GONE);
			vh.mTvMsgAck.setVisibility(View.GONE);
		}
	}

	/**
	 * 位置消息
	 * 
	 * @param message
	 * @param vh
	 */
	private void showLocation(EMMessage message, ViewHolder vh) {
		// A location bubble shows only the address text from the location body; the coordinates
		// are used only when it is tapped.
		vh.mLayoutMsgContent.setVisibility(View.VISIBLE);

		vh.mTvMsgContentText.setVisibility(View.GONE);
		vh.mLayoutMsgContentPictureOrVideo.setVisibility(View.GONE);
		vh.mLayoutMsgContentFile.setVisibility(View.GONE);
		vh.mLayoutMsgContentVoice.setVisibility(View.GONE);
		vh.mLayoutMsgContentCall.setVisibility(View.GONE);
		
		vh.mImgMsgContentLocation.setVisibility(View.VISIBLE);

		LocationMessageBody locBody = (LocationMessageBody) message.getBody();

		String address = locBody.getAddress();
		vh.mImgMsgContentLocation.setText(address);
	}

	/**
	 * 图片消息
	 * 
	 * @param message
	 * @param vh
	 */
	private void showImage(EMMessage message, ViewHolder vh) {
		// Image and video bubbles share the picture frame; images hide the play overlay and the
		// progress bar.
		vh.mLayoutMsgContent.setVisibility(View.VISIBLE);

		vh.mImgMsgContentLocation.setVisibility(View.GONE);

		vh.mTvMsgContentText.setVisibility(View.GONE);
		vh.mLayoutMsgContentFile.setVisibility(View.GONE);
		vh.mLayoutMsgContentVoice.setVisibility(View.GONE);
		vh.mLayoutMsgContentCall.setVisibility(View.GONE);

		ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
		vh.mLayoutMsgContentPictureOrVideo.setVisibility(View.VISIBLE);
		vh.mPbMsgContentPictureOrVideo.setVisibility(View.GONE);
		vh.mImgMsgContentVideoPlay.setVisibility(View.GONE);
		vh.mImgMsgContentPictureOrVideo.setVisibility(View.VISIBLE);
		vh.mImgMsgContentPictureOrVideo
				.setImageResource(R.drawable.default_image);

		boolean showed = false;
		// A local path counts only if the file still exists; otherwise the remote URL is loaded.
		// For example, a deleted local copy falls back to the network.
		if (!TextUtils.isEmpty(imageBody.getLocalUrl())) {
			File localFile = new File(imageBody.getLocalUrl());
			showed = localFile.exists();
			if (showed) {

				String url = Uri.fromFile(localFile).toString();
				logger.debug("showImage local : {}", url);
				Log.d("d", "showImage local:" + url);
				ImageLoader.getInstance().displayImage(url,
						vh.mImgMsgContentPictureOrVideo);
			}
		}

		if (!showed) {// 网络查看
			Log.d("d", "showImage notlocal:" + imageBody.getRemoteUrl());
			ImageLoader.getInstance().displayImage(imageBody.getRemoteUrl(),
					vh.mImgMsgContentPictureOrVideo);
		}
	}
	
	/**
	 * 语音通话显示
	 * @param message
	 * @param vh
	 */
	private void showVoiceCall(EMMessage message, ViewHolder vh) {
		// Only the call section is made visible; its icon and text are left as the layout defines
		// them.
		vh.mLayoutMsgContent.setVisibility(View.VISIBLE);
		vh.mLayoutMsgContentPictureOrVideo.setVisibility(View.GONE);
		vh.mImgMsgContentLocation.setVisibility(View.GONE);
		vh.mTvMsgContentText.setVisibility(View.GONE);
		vh.mLayoutMsgContentFile.setVisibility(View.GONE);
		vh.mLayoutMsgContentVoice.setVisibility(View.GONE);
		//显示语音通话
		vh.mLayoutMsgContentCall.setVisibility(View.VISIBLE);
	}

	/**
	 * 语音消息
	 * 
	 * @param message
	 * @param vh
	 */
	private void showVoiceMsg(EMMessage message, ViewHolder vh) {
		// The voice bar's width is set from the message length relative to VOICE_MAX_LENGTH and
		// the wrapper width, as worked out below.
		vh.mLayoutMsgContent.setVisibility(View.VISIBLE);
		vh.mLayoutMsgContentPictureOrVideo.setVisibility(View.GONE);
		vh.mImgMsgContentLocation.setVisibility(View.GONE);
		vh.mTvMsgContentText.setVisibility(View.GONE);
		vh.mLayoutMsgContentFile.setVisibility(View.GONE);
		vh.mLayoutMsgContentCall.setVisibility(View.GONE);
		// 最大
		int fullWidth = vh.mLayoutMsgContentWrapper.getWidth();
		VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
		vh.mLayoutMsgContentVoice.setVisibility(View.VISIBLE);

		// 最小
		int minMsgWidth = activity.getResources().getDimensionPixelSize(
				R.dimen.chat_msg_voice_min_width);

		int msgLength = voiceBody.getLength();
		int viewWidth = (int) (msgLength * 1.0 / VOICE_MAX_LENGTH * fullWidth);
		// Width scales with length over VOICE_MAX_LENGTH seconds. For example, 15 s in a 600 px
		// wrapper gives 150 px. The result is raised to the minimum width, then capped at the
		// wrapper width, so the cap wins when the wrapper is narrower than the minimum. Before
		// the row is laid out the wrapper width is 0, and the minimum width is used.
		viewWidth = fullWidth > 0 ? Math.min(Math.max(viewWidth, minMsgWidth), fullWidth)
				: minMsgWidth;

		// 按语音长度设置宽度，高度自适应
		int h = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int w = viewWidth;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,h);
		vh.mVMsgContentVoiceLenght.setLayoutParams(lp);

		vh.mTvMsgContentVoiceLenght.setVisibility(View.VISIBLE);
		StringBuilder builder = new StringBuilder();
		// The label splits seconds into minutes and seconds. For example, 75 gives 1'15" and 45
		// gives 45".
		if (msgLength >= 60) {
			builder.append(msgLength / 60).append("'");
		}
		builder.append(msgLength % 60).append("\"");
		vh.mTvMsgContentVoiceLenght.setText(builder.toString());
	}

	/**
	 * 视频消息
	 * 
	 * @param message
	 * @param vh
	 */
	private void showVideoMsg(EMMessage message, ViewHolder vh) {
		vh.mLayoutMsgContent.setVisibility(View.VISIBLE);

		vh.mImgMsgContentLocation.setVisibility(View.GONE);
		vh.mTvMsgContentText.setVisibility(View.GONE);
		vh.mLayoutMsgContentFile.setVisibility(View.GONE);
		vh.mLayoutMsgContentVoice.setVisibility(View.GONE);
		vh.mLayoutMsgContentCall.setVisibility(View.GONE);

		// The video thumbnail follows the same order as images: the local thumb file if it exists,
		// otherwise the thumbnail URL.
		VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
		vh.mLayoutMsgContentPictureOrVideo.setVisibility(View.VISIBLE);
		vh.mPbMsgContentPictureOrVideo.setVisibility(View.GONE);
		vh.mImgMsgContentVideoPlay.setVisibility(View.VISIBLE);
		vh.mImgMsgContentPictureOrVideo.setVisibility(View.VISIBLE);
		vh.mImgMsgContentPictureOrVideo
				.setImageResource(R.drawable.default_image);

		if (!TextUtils.isEmpty(videoBody.getLocalThumb())
				&& new File(videoBody.getLocalThumb()).exists()) {
			ImageLoader.getInstance().displayImage(
					Uri.fromFile(new File(videoBody.getLocalThumb())).toString(),
					vh.mImgMsgContentPictureOrVideo);

		} else {
			ImageLoader.getInstance().displayImage(videoBody.getThumbnailUrl(),
					vh.mImgMsgContentPictureOrVideo);
		}
	}

	/**
	 * 文件消息
	 * 
	 * @param message
	 * @param vh
	 */
	private void showFile(EMMessage message, ViewHolder vh) {
		vh.mLayoutMsgContent.setVisibility(View.VISIBLE);

		vh.mImgMsgContentLocation.setVisibility(View.GONE);
		vh.mLayoutMsgContentVoice.setVisibility(View.GONE);
		vh.mLayoutMsgContentPictureOrVideo.setVisibility(View.GONE);
		vh.mLayoutMsgContentCall.setVisibility(View.GONE);
		vh.mTvMsgContentText.setVisibility(View.GONE);

		vh.mLayoutMsgContentFile.setVisibility(View.VISIBLE);
	}

	/**
	 * 文本消息
	 * 
	 * @param message
	 * @param vh
	 */
	private void showText(final EMMessage message, final ViewHolder vh) {

		// Text is run through the smiley helper, so emoticon codes become image spans.
		vh.mLayoutMsgContent.setVisibility(View.VISIBLE);

		vh.mImgMsgContentLocation.setVisibility(View.GONE);
		vh.mLayoutMsgContentFile.setVisibility(View.GONE);
		vh.mLayoutMsgContentVoice.setVisibility(View.GONE);
		vh.mLayoutMsgContentPictureOrVideo.setVisibility(View.GONE);
		vh.mLayoutMsgContentCall.setVisibility(View.GONE);

		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		String input = txtBody.getMessage();

		if (isUrl) {

			Pattern pattern = Pattern
					.compile("(http://|https://){1}[\\w\\.\\-\\?\\=\\&/:]+");
			Matcher matcher = pattern.matcher(input);
			// String.replace removes every occurrence of the matched URL, so a repeated link
			// disappears from all of its positions.
			while (matcher.find()) {
				input = input.replace(matcher.group(), "");
			}
		}
		Spannable span = ChatMessageSmileHelper.getSmiledText(activity, input);

		vh.mTvMsgContentText.setText(span, TextView.BufferType.SPANNABLE);
		vh.mTvMsgContentText.setVisibility(View.VISIBLE);
	}

	/**
	 * 后台发送消息
	 * 
	 * @param message
	 */
	private void sendMsgInBackground(final EMMessage message) {
		// Both the success and the error callback just refresh the list, so the row is rebound and
		// showMsgStatus draws the new status. Progress is only logged.
		EMCallBack callback = new EMCallBack() {

			@Override
			public void onError(int code, String message) {
				logger.warn("onError , code : {}, message : {}", code, message);
				refresh();
			}

			@Override
			public void onProgress(int progress, String status) {
				logger.debug("onProgress , progress : {}, status : {}",
						progress, status);

			}

			@Override
			public void onSuccess() {
				logger.info("onSuccess");
				refresh();
			}

		};
		chatManager.sendMessage(message, callback);
	}

	/**
	 * 从新刷新列表的显示(可以是在UI线程，也可以在子线程)
	 */
	public void refresh() {
		// Posting through the main-looper handler makes this callable from any thread, and the
		// notify always runs on the UI thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * 有时间显示评论显示时间
	 * 
	 * @param message
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private String getShowTime(EMMessage message) {
		// Messages from today show a day-part word chosen by hour, then H:mm with the hour
		// unpadded. For example, 14:05 falls in the 13–18 band and prints its word then "14:05".
		// Other days print year-month-day hour:minute.
		long timestamp = message.getMsgTime();
		String s;
		if (DateUtils.isToday(timestamp)) {
			Calendar c = Calendar.getInstance(Locale.CHINA);
			c.setTimeInMillis(timestamp);

			int hour = c.get(Calendar.HOUR_OF_DAY);

			StringBuilder builder = new StringBuilder();

			// The hour bands are contiguous and cover 0–23, so exactly one prefix is appended.
			if (0 <= hour && hour < 6) {
				builder.append("凌晨");
			} else if (6 <= hour && hour < 9) {
				builder.append("早上");
			} else if (9 <= hour && hour < 12) {
				builder.append("上午");
			} else if (12 <= hour && hour < 13) {
				builder.append("中午");
			} else if (13 <= hour && hour < 18) {
				builder.append("下午");
			} else if (18 <= hour && hour < 19) {
				builder.append("傍晚");
			} else if (19 <= hour && hour < 22) {
				builder.append("晚上");
			} else if (22 <= hour) {
				builder.append("深夜");
			}

			builder.append(" ");
			builder.append(c.get(Calendar.HOUR_OF_DAY));
			builder.append(":");
			builder.append(String.format(Locale.CHINA, "%02d", c.get(Calendar.MINUTE)));

			s = builder.toString();
		} else {
			s = String
					.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM", new Date(
							timestamp));
		}
		return s;
	}

	/**
	 * Call this when the host is destroyed; setting the field to null lets a later play create a
	 * fresh player.
	 */
	public void onDestroy() {
		// 释放资源
		if (currentPlayer != null) {
			currentPlayer.release();
			currentPlayer = null;
		}
	}

	/**
	 * Stops playback but keeps the player; playVoiceMsg resets it before the next source is set.
	 */
	public boolean stopAllPlaying() {

		if (currentPlayer != null
				&& (currentPlayer.isLooping() || currentPlayer.isPlaying())) {
			currentPlayer.stop();
		}

		return true;
	}

	public boolean isPlaying() {
		return currentPlayer != null
				&& (currentPlayer.isPlaying() || currentPlayer.isLooping());
	}

	/**
	 * 播放音频
	 * 
	 * @param voiceBody
	 */
	private void playVoiceMsg(VoiceMessageBody voiceBody) {

		// 有优先读取本地文件
		Uri uri = null;

		// The local file is used whenever a local path is set, even if the file is missing; the
		// remote URL is parsed only when no local path exists.
		if (!TextUtils.isEmpty(voiceBody.getLocalUrl())) {
			uri = Uri.fromFile(new File(voiceBody.getLocalUrl()));
		} else {
			uri = Uri.parse(voiceBody.getRemoteUrl());
		}

		logger.debug("playVoiceMsg:{}", uri);

		// The first play uses MediaPlayer.create, which prepares the player itself and returns
		// null on failure, so a toast is shown and nothing is kept.
		if (currentPlayer == null) {
			currentPlayer = MediaPlayer.create(activity, uri);
			if (currentPlayer == null) {
				activity.showBaseToast("播放失败", Toast.LENGTH_SHORT);
				return;
			}
		} else {

			if (currentPlayer.isLooping() || currentPlayer.isPlaying()) {
				currentPlayer.stop();
			}
			// reset is needed before setDataSource whether the player was stopped, finished or
			// idle; prepare then loads the new source synchronously before start.
			currentPlayer.reset();

			try {
				currentPlayer.setDataSource(activity, uri);
				currentPlayer.prepare();
			} catch (Throwable e) {
				logger.error("", e);
				activity.showBaseToast("播放失败", Toast.LENGTH_SHORT);
				return;
			}
		}
		currentPlayer.start();
	}

	/**
	 * 视频播放
	 * 
	 * @param videoBody
	 */
	private void playVideoMsg(VideoMessageBody videoBody) {

		// Video playback here only shows a toast with the file name.
		String text = String.format("playVideoMsg:%s", videoBody.getFileName());
		activity.showBaseToast(text, Toast.LENGTH_SHORT);
	}

	/**
	 * 接受语音通话
	 * 
	 * @param message
	 */
	private void acceptVoiceCall(EMMessage message) {

	}
	
	/**
	 * 文本信息处理
	 * @param message
	 */
	private void clickText(EMMessage message) {

		// Only the first URL in the message opens, in the app's web view activity under the "URL"
		// extra.
		if (isUrl) {
			
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			String input = txtBody.getMessage();

			Pattern pattern = Pattern
					.compile("(http://|https://){1}[\\w\\.\\-\\?\\=\\&/:]+");
			Matcher matcher = pattern.matcher(input);
			if (matcher.find()) {
				Intent intent = new Intent(activity, AppWebViewActivity_.class);
				intent.putExtra("URL", matcher.group());
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * 打开文件
	 * 
	 * @param body
	 */
	private void openNormalFile(NormalFileMessageBody body) {

	}

	/**
	 * 打开图片
	 * 
	 * @param imageBody
	 */
	private void openImage(ImageMessageBody imageBody) {

		Intent intent = new Intent(activity, ShowImagesActivity_.class);

		// A single URL is passed: a local file URI when the file exists, otherwise the remote URL,
		// with each "%23" turned back into "#".
		StringBuilder urls = new StringBuilder();
		Log.d("d", "url:" + urls);

		if (!TextUtils.isEmpty(imageBody.getLocalUrl())
				&& new File(imageBody.getLocalUrl()).exists()) {
			Log.d("d", "imageBody.getLocalUrl():" + imageBody.getLocalUrl());
			urls.append(Uri.fromFile(new File(imageBody.getLocalUrl())).toString());
		} else {
			urls.append(imageBody.getRemoteUrl());
			Log.d("d", "url2:" + urls);
		}

		Log.d("d", "图片地址:" + urls.toString());
		intent.putExtra("imageUrl", urls.toString().replace("%23", "#"));
		activity.startActivity(intent);
	}

	/**
	 * 地图显示
	 * 
	 * @param locBody
	 */
	private void openMap(LocationMessageBody locBody) {
		// The latitude and longitude are formatted to six decimals as gcj02 coordinates, with this
		// app's package name as the source, into an intent URI for the map app.
		String f = "intent://map/geocoder?location=%.6f,%.6f&coord_type=gcj02&src=%s#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";

		try {
			String packageName = activity.getPackageName();
			String uri = String.format(f, locBody.getLatitude(),
					locBody.getLongitude(), packageName);
			logger.debug("uri:{}", uri);
			Log.d("d", "uri:" + uri);
			Intent intent = Intent.parseUri(uri, Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (Throwable e) {
			// Any failure to parse or launch, such as the map app not being installed, shows the
			// install hint.
			activity.showBaseToast(R.string.chat_install_baidumap);
		}

	}

	/**
	 * 处理长按
	 */
	private View.OnLongClickListener contentLongClickListener = new View.OnLongClickListener() {

		// Returning false leaves long presses unhandled, so the normal click still fires.
		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};

	/**
	 * 处理点击
	 */
	private View.OnClickListener contentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the content layout's tag is read; getView sets it to the bound message.
			if (v.getTag() == null || !(v.getTag() instanceof EMMessage)) {
				return;
			}

			EMMessage message = (EMMessage) v.getTag();

			switch (message.getType()) {
			case LOCATION: // 位置消息
			{
				LocationMessageBody locBody = (LocationMessageBody) message
						.getBody();
				openMap(locBody);
			}
				break;
			case IMAGE: // 图片消息
			{
				ImageMessageBody imageBody = (ImageMessageBody) message
						.getBody();
				openImage(imageBody);
			}
				break;
			case VOICE: // 语音消息
			{
				VoiceMessageBody voiceBody = (VoiceMessageBody) message
						.getBody();
				playVoiceMsg(voiceBody);

			}
				break;
			case VIDEO: // 视频消息
			{
				VideoMessageBody videoBody = (VideoMessageBody) message
						.getBody();
				playVideoMsg(videoBody);
			}
				break;
			case FILE: // 一般文件消息
			{
				NormalFileMessageBody fileBody = (NormalFileMessageBody) message
						.getBody();
				openNormalFile(fileBody);
			}
				break;

			case TXT:
				// Tapping a voice-call entry calls acceptVoiceCall, which is currently empty.
				if (message.getBooleanAttribute("is_voice_call", false)) {
					Log.d("d", "message:" + message);
					acceptVoiceCall(message);
				} else {
					//跳转
					clickText(message);
					Log.d("d", "message:" + message);
					
					// The "type" and "value" attributes choose a screen to open. All branches
					// except "wofabude" need a non-empty value, and each branch finishes the chat
					// activity after launching. clickText has already run, so a link may also
					// open.
					String id = message.getStringAttribute("value", "");
					String type = message.getStringAttribute("type", "");
					Log.d("d", "类型："+type);
					if(type.equals("toc")){
						if(!id.equals("")){
							// Integer.valueOf throws NumberFormatException if the value is not
							// numeric; "order" and "buy" do the same.
							int tocid=Integer.valueOf(id); 
							Intent intent=new Intent(activity, TocDetailsActivity_.class);
							intent.putExtra("tocId", tocid);
							activity.startActivity(intent);
							activity.finish();
						}
					}else if(type.equals("order")){
						if(!id.equals("")){
							int orderId=Integer.valueOf(id); 
							Log.d("d", "类型"+orderId);
							Intent intent=new Intent(activity, MyBuyServiceHisBegToRewardDetailActivity_.class);
							intent.putExtra("orderId", orderId);
							// "order" and "buy" open the same detail screen and differ only in the
							// type extra, 2 or 1.
							intent.putExtra("type", 2);
							activity.startActivity(intent);
							activity.finish();
						}
					}else if(type.equals("buy")){
						if(!id.equals("")){
							int orderId=Integer.valueOf(id); 
							Intent intent=new Intent(activity, MyBuyServiceHisBegToRewardDetailActivity_.class);
							intent.putExtra("orderId", orderId);
							intent.putExtra("type", 1);
							activity.startActivity(intent);
							activity.finish();
						}
						
					}else if(type.equals("bill")){
						if(!id.equals("")){
							Intent intent=new Intent(activity, WalletBillActivity_.class);
							activity.startActivity(intent);
							activity.finish();
						}
					}else if(type.equals("wofabude")){
						Log.d("d",""+id);
						if(!id.equals("")){
							Intent intent=new Intent(activity, MyIssueActivity_.class);
							activity.startActivity(intent);
							activity.finish();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 查看个人信息
	 */
	private View.OnClickListener userHeadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getTag() == null || !(v.getTag() instanceof EMMessage)) {
				return;
			}

			// -1 means no user was found; admin senders and an unparseable "userid" attribute
			// leave it there, and the tap does nothing.
			long userId = -1;
			EMMessage msg = (EMMessage) v.getTag();

			if (msg.direct == EMMessage.Direct.SEND) {// 当前用户 , 跳转到自己详情
				userId = app.getCurrentUser().getUserId();
				Log.d(
						"d",
						"获取了自己的用户ID" + userId
								+ app.getCurrentUser().getName());
			} else if (!AppManager.isEMChatAdmin(msg.getFrom())) {

				// For received messages, the contact record's id takes priority over the message's
				// "userid" attribute.
				if (contactRecord != null) {
					Log.d("d", "1");
					userId = contactRecord.getUserId();
				} else {
					Log.d("d", "2");
					try {
						userId = Long.parseLong(msg.getStringAttribute(
								"userid"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			Log.d("d", 	"userId:" + userId
					+ "chatType" + chatType);
			if (userId != -1) {
				app = AppManager.getInstance();
				// The user's own id opens the personal centre for the current user; any other id
				// opens the public profile. Both pass the id as "inviteUserId".
				if (app.getCurrentUser().getUserId() == userId) {
					Intent intent = new Intent(activity,
							MyPersonCenterActivity_.class);

					intent.putExtra("inviteUserId", userId);
					activity.startActivity(intent);
				}else {
					Intent intent = new Intent(activity, PersonalCenterActivity_.class);

					intent.putExtra("inviteUserId", userId);
					activity.startActivity(intent);
				}
				
			}
		}
	};

	/**
	 * 重新发送消息事件处理
	 */
	private View.OnClickListener msgStatusClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() == null || !(v.getTag() instanceof EMMessage)) {
				return;
			}

			EMMessage msg = (EMMessage) v.getTag();
			// Putting the message back into CREATE and refreshing makes getView's status binding
			// send it again.
			msg.status = EMMessage.Status.CREATE;
			ChatMessageAdapter.this.refresh();
		}
	};

	/**
	 * Holds the row's subviews so they are looked up only once per inflated row; it is kept in the
	 * row view's tag.
	 */
	private class ViewHolder {
		TextView mTvTimestamp;

		CircleImageView mImgUserHead;

		LinearLayout mLayoutMsgContentWrapper;
		RelativeLayout mLayoutMsgContent;

		FrameLayout mLayoutMsgContentPictureOrVideo;
		ImageView mImgMsgContentPictureOrVideo;
		ProgressBar mPbMsgContentPictureOrVideo;
		ImageView mImgMsgContentVideoPlay;

		LinearLayout mLayoutMsgContentFile;
		TextView mTvMsgContentFileText;
		
		LinearLayout mLayoutMsgContentCall;
		ImageView mImgMsgContentCall;
		TextView mTvMsgContentFileCall;

		TextView mImgMsgContentLocation;
		TextView mTvMsgContentText;

		RelativeLayout mLayoutMsgContentVoice;
		View mVMsgContentVoiceLenght;
		TextView mTvMsgContentVoiceLenght;

		LinearLayout mLayoutMsgLoading;
		ProgressBar mPbMsgLoading;
		TextView mTvMsgLoading;

		ImageView mImgMsgStatus;
		TextView mTvMsgAck;
	}
}
