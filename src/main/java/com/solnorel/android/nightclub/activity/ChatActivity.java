/*
 * Shows one conversation of the chat SDK and sends text, image, location and voice messages into
 * it. initAfterViews validates the target, picks the single-chat or chat-room conversation and
 * title, and attaches the adapter. onResume registers for new-message events and onPause
 * unregisters them. Every list update goes through refreshMessages on the UI thread. Sending goes
 * through sendMessage, and sendCallBack refreshes the list whether the send succeeds or fails.
 * Voice recording is a two-tap toggle whose state is the voice button's selected flag plus the
 * recorder, voice file and start time fields.
 */
package com.solnorel.android.nightclub.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.adapter.ChatMessageAdapter;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.DatabaseHelper;
import com.solnorel.android.nightclub.manager.AppLocation;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.orm.ContactRecord;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 聊天界面：单聊（chatType 1）或酒吧聊天室（chatType 3）。
 * Messages are shown by ChatMessageAdapter from the conversation of toEMUsername; sent messages
 * carry the sender's userid, headurl and sex attributes, which the adapter reads on the receiving
 * side.
 */
@EActivity(R.layout.activity_chat)
public class ChatActivity extends BaseAppActivity implements EMEventListener {

    /**
     * Only CHAT_TYPE_ROOM is tested in this class, so any other chatType value behaves as a single
     * chat.
     */
    public static final int CHAT_TYPE_SINGLE = 1;
    public static final int CHAT_TYPE_ROOM = 3;

    private static Logger logger = LoggerFactory.getLogger(ChatActivity.class);

    @ViewById(R.id.lv_conversation)
    protected ListView mLvConversation;
    @ViewById(R.id.et_sendmessage)
    protected EditText mEtSendmessage;
    @ViewById(R.id.btn_msg_input_mode_voice)
    protected Button mBtnVoice;
    @ViewById(R.id.layout_recording)
    protected LinearLayout mLayoutRecording;
    @ViewById(R.id.layout_msg_send_type)
    protected LinearLayout mLayoutMsgSendType;

    /** 对方的环信用户名，或聊天室id */
    @Extra
    protected String toEMUsername;
    /** Callers that pass no chatType open a single chat. */
    @Extra
    protected int chatType = CHAT_TYPE_SINGLE;
    /** 酒吧id */
    @Extra("RoomId")
    protected int roomId;
    /**
     * Used only as the title of a chat room.
     */
    @Extra
    protected String chatRoomName;
    /** Opened from a notification: leaving goes back to the main screen. */
    @Extra
    protected boolean goMain;
    /**
     * Gives the title only for a single chat with a peer that is neither an admin account nor a
     * contact.
     */
    @Extra
    protected boolean isNineClock;

    private EMChatManager chatManager = EMChatManager.getInstance();
    /**
     * Set in initAfterViews and left null when that method finishes early, which is why onResume
     * checks it.
     */
    private EMConversation conversation;
    private ChatMessageAdapter adapter;

    /**
     * Created on the first voice tap, reused after reset for later recordings, and released in
     * onDestroy.
     */
    private MediaRecorder recorder;
    private File voiceFile;
    /**
     * Wall-clock time when recording started. stopRecording turns the difference into whole
     * seconds.
     */
    private long recordStartTime;

    private EMCallBack sendCallBack = new EMCallBack() {
        @Override
        public void onSuccess() {
            refreshMessages();
        }

        @Override
        public void onError(int code, String message) {
            logger.warn("send message fail, code : {}, message : {}", code, message);
            showSendFail();
            refreshMessages();
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    };

    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {
        super.initActionBarCustom(customLayout);
        showActionBarLeftAsUp();
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews, toEMUsername : {}, chatType : {}, RoomId : {}", toEMUsername, chatType, roomId);
        // A bar's room id is null until its details have loaded.
        if (TextUtils.isEmpty(toEMUsername)) {
            showBaseToast(R.string.chat_error_no_user);
            finish();
            return;
        }

        // The adapter needs the chat type and target before setAdapter, because it reads the
        // conversation from them.
        adapter = new ChatMessageAdapter(this);
        adapter.setChatType(chatType);
        adapter.setChatToUserOrGroup(toEMUsername, chatType);
        // System accounts send links, which the adapter opens in the web view.
        adapter.setIsUrl(AppManager.isEMChatAdmin(toEMUsername));

        if (chatType == CHAT_TYPE_ROOM) {
            conversation = chatManager.getConversationByType(toEMUsername, EMConversation.EMConversationType.ChatRoom);
            setTitle(chatRoomName);
        } else {
            conversation = chatManager.getConversation(toEMUsername);
            // Title priority for a single chat: admin account name, then the contact's display
            // name, then the nine-clock title, then "stranger".
            ContactRecord record = findContactRecord();
            adapter.setChatToContactRecord(record);
            if (AppManager.isEMChatAdmin(toEMUsername)) {
                setTitle(AppManager.getEMChatAdminName(toEMUsername));
            } else if (record != null) {
                setTitle(record.getMasterShowName());
            } else if (isNineClock) {
                setTitle(R.string.chat_title_nine_clock);
            } else {
                setTitle(R.string.chat_title_stranger);
            }
        }

        mLvConversation.setAdapter(adapter);
        // Scrolls to the newest message. Marking the conversation read clears its unread count.
        mLvConversation.setSelection(adapter.getCount() - 1);
        conversation.markAllMessagesAsRead();
    }

    /**
     * The current user's local contact row for toEMUsername, or null for a stranger.
     */
    private ContactRecord findContactRecord() {
        // Without a current user there is no contact table to search, so the peer is treated as a
        // stranger.
        AppUser user = AppManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        DatabaseHelper helper = null;
        try {
            // Each getHelper must be paired with one releaseHelper. Release happens only when a
            // helper was obtained.
            helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
            Dao<ContactRecord, Integer> contactsDao = helper.getDao(ContactRecord.class);
            // Rows are scoped by the owner's mobile, so the query matches both the current user
            // and the peer. queryForFirst gives null when no row matches.
            return contactsDao.queryForFirst(contactsDao.queryBuilder().where()
                    .eq("masterMobile", user.getMobile())
                    .and().eq("emUsername", toEMUsername)
                    .prepare());
        } catch (Throwable e) {
            logger.error("find ContactRecord fail", e);
            return null;
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (conversation != null) {
            // Registration covers only new-message events. The refresh picks up messages that
            // arrived while the activity was paused.
            chatManager.registerEventListener(this, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
            refreshMessages();
        }
    }

    @Override
    protected void onPause() {
        // Unregistered on every pause to balance onResume. A recording in progress is stopped and
        // discarded.
        chatManager.unregisterEventListener(this);
        if (recorder != null && mBtnVoice.isSelected()) {
            stopRecording(false);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // adapter is null when initAfterViews finished early.
        if (adapter != null) {
            adapter.onDestroy();
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (goMain) {
            // Opened from a notification, back first starts the main screen, then finishes this
            // activity as usual.
            startActivity(new Intent(this, MainActivityV2_.class));
        }
        super.onBackPressed();
    }

    /**
     * May be called off the UI thread; only messages of this conversation refresh the list.
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
            EMMessage message = (EMMessage) event.getData();
            // A room message is addressed to the room; a single chat message comes from the peer.
            String username = chatType == CHAT_TYPE_ROOM ? message.getTo() : message.getFrom();
            // toEMUsername is non-empty here, since the listener is only registered after
            // initAfterViews set up a conversation. Messages of other chats are ignored.
            if (toEMUsername.equals(username)) {
                refreshMessages();
            }
        }
    }

    /**
     * Redraws the list, scrolls to the last message and marks the conversation read.
     */
    @UiThread
    protected void refreshMessages() {
        // Skipped unless canContinue() allows it.
        if (canContinue()) {
            adapter.notifyDataSetChanged();
            mLvConversation.setSelection(adapter.getCount() - 1);
            conversation.markAllMessagesAsRead();
        }
    }

    @UiThread
    protected void showSendFail() {
        if (canContinue()) {
            showBaseToast(R.string.chat_send_fail);
        }
    }

    @Click(R.id.btn_msg_send)
    protected void clickSend() {
        String text = mEtSendmessage.getText().toString();
        // Whitespace-only input is refused, but accepted text is sent untrimmed.
        if (text.trim().length() <= 0) {
            showBaseToast(R.string.chat_send_empty);
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        sendMessage(message);
        mEtSendmessage.setText("");
    }

    @Click(R.id.btn_more_msg_type)
    protected void clickMoreType() {
        // Toggles the panel with the picture and location buttons. Those buttons hide it again
        // when used.
        mLayoutMsgSendType.setVisibility(mLayoutMsgSendType.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Click(R.id.btn_send_picture)
    protected void clickSendPicture() {
        mLayoutMsgSendType.setVisibility(View.GONE);
        selectImageNoCrop(new OnSelectImageListener() {
            @Override
            public void onSelect(File file, Bitmap bitmap) {
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
                // The selected file becomes the image body, and the bitmap argument is not sent.
                message.addBody(new ImageMessageBody(file));
                sendMessage(message);
            }
        });
    }

    @Click(R.id.btn_send_location)
    protected void clickSendLocation() {
        mLayoutMsgSendType.setVisibility(View.GONE);
        AppLocation location = AppManager.getInstance().getAppLocation();
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
        // City name and coordinates come from the app's AppLocation.
        message.addBody(new LocationMessageBody(location.getCityname(true), location.getLatitude(true), location.getLontitude(true)));
        sendMessage(message);
    }

    /**
     * The first tap starts recording, the second stops it and sends the voice message.
     */
    @Click(R.id.btn_msg_input_mode_voice)
    protected void clickVoice() {
        // A selected button means a recording is running, so this tap ends it and sends it.
        if (mBtnVoice.isSelected()) {
            stopRecording(true);
            return;
        }
        voiceFile = generateSDCardVoiceFile();
        // Without a file to record into, the tap ends without starting a recording.
        if (voiceFile == null) {
            return;
        }
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        // reset clears the previous recording. MediaRecorder requires this order: source, output
        // format, then file and encoder, then prepare and start.
        recorder.reset();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(voiceFile.getAbsolutePath());
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            logger.warn("", e);
            showBaseToast(R.string.push_error_record_voice);
            return;
        }
        // The start time and the recording UI are set only after start succeeded, so a failed
        // start leaves the button unselected.
        recordStartTime = System.currentTimeMillis();
        mBtnVoice.setSelected(true);
        mLayoutRecording.setVisibility(View.VISIBLE);
    }

    private void stopRecording(boolean send) {
        // The UI returns to idle first, so it is reset even if stopping fails.
        mBtnVoice.setSelected(false);
        mLayoutRecording.setVisibility(View.GONE);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded.
            logger.warn("", e);
            send = false;
        }
        // reset makes the recorder ready for the next tap's configuration.
        recorder.reset();

        // Whole seconds, truncated: 1.9 s sends length 1, while 0.8 s gives 0 and the "too short"
        // toast.
        int length = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
        // A cancelled or failed recording deletes its file. Only a wanted send that was too short
        // shows a toast.
        if (!send || length < 1) {
            if (send) {
                showBaseToast(R.string.chat_record_too_short, Toast.LENGTH_SHORT);
            }
            voiceFile.delete();
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
        message.addBody(new VoiceMessageBody(voiceFile, length));
        sendMessage(message);
    }

    /**
     * Addresses the message, adds the sender's profile attributes and sends it; the list is
     * refreshed when the send reports back.
     */
    private void sendMessage(EMMessage message) {
        // The recipient is the peer or the room id. Room messages must also be marked ChatRoom, or
        // they go out as single chats.
        message.setReceipt(toEMUsername);
        if (chatType == CHAT_TYPE_ROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        AppUser user = AppManager.getInstance().getCurrentUser();
        if (user != null) {
            // Without a current user the message carries no profile attributes. sex is the string
            // "GRIL" or "BOY", and headurl is added only when a portrait URL exists.
            message.setAttribute("userid", String.valueOf(user.getUserId()));
            message.setAttribute("sex", user.getSex() == AppUser.Sex.GRIL ? "GRIL" : "BOY");
            if (!TextUtils.isEmpty(user.getPortraitUrl())) {
                message.setAttribute("headurl", user.getPortraitUrl());
            }
        }
        chatManager.sendMessage(message, sendCallBack);
    }
}
