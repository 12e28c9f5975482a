/*
 * Shows the message list: three fixed admin rows followed by the current user's chat
 * conversations. The rows are built off the UI thread and pushed into a list adapter.
 * updateAllConversations reads the conversations that have messages from the chat manager, sorts
 * and filters them against a contact map, and hands the rows to showConversations on the UI
 * thread. loadAllContacts fills that map from the local ORMLite database and replaces it whole
 * rather than editing it. A latch links each onResume refresh to waitShowConversations, which
 * redraws after the refresh releases it or after one minute.
 */
package com.solnorel.android.nightclub.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.ChatActivity;
import com.solnorel.android.nightclub.activity.ChatActivity_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.helper.DatabaseHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.manager.AppUser.Sex;
import com.solnorel.android.nightclub.manager.AppUser.VipLevel;
import com.solnorel.android.nightclub.orm.ContactRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_message)
public class MessageFragment extends BaseAppFragment {
    private static Logger logger = LoggerFactory.getLogger(MessageFragment.class);
    /**
     * Chat manager singleton, used for the conversation table and for the access token that
     * decides between opening a chat and signing in.
     */
    private EMChatManager chat = EMChatManager.getInstance();
    /**
     * Keys are lowercased chat usernames. The field is volatile because loadAllContacts swaps in a
     * new map from background threads, and isSkip and makeUserInfo must read the newest instance.
     */
    private volatile Map<String, ContactRecord> contactMap = new ConcurrentHashMap<String, ContactRecord>();
    /**
     * Backing list given to the adapter; its rows are replaced through adapter.clear and addAll in
     * showConversations.
     */
    private List<Message> messageList = new ArrayList<Message>();
    /**
     * One list row. Admin rows leave the user fields unset with isUserMsg false; conversation rows
     * fill them, and getView shows them only when isUserMsg is true.
     */
    protected class Message{
        int iconResId;
        String title;
        int msgNum;
        Date time;
        String description;
        boolean isUserMsg;
        String userIconUrl;
        Sex userSex;
        String userAge;
        VipLevel vipLevel;
        /**
         * Passed to the chat screen as the target when the row is tapped.
         */
        String usernameOrGroupId;
        boolean isGroup;
    }
    private ArrayAdapter<Message> adapter;
    @ViewById(R.id.lv_message)
    protected ListView mLvMessages;
    /**
     * Released once by a conversation refresh. onResume replaces it on each resume, so a latch
     * that has reached zero is not awaited again by a later resume.
     */
    private volatile CountDownLatch countDown = new CountDownLatch(1);

    /**
     * Starts a contact load on a background thread. contactsDao is already set because instance
     * initializers run before the constructor body.
     */
    public MessageFragment() {
        updateAllContacts();
    }

    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");
        // First refresh, started before any view exists; its rows reach the adapter later through
        // showConversations on the UI thread.
        updateAllConversations();
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
        adapter = new MessageAdapter(this.getActivity(), messageList);
        mLvMessages.setAdapter(adapter);
        // The loading indicator stays up until showConversations calls hideBaseResult.
        showBaseLoading();
    }

    private static final int REQUESTCODE_ADD_FRIEND = 99;

    /**
     * Without a logged-in user, sign-in is started for REQUESTCODE_ADD_FRIEND, whose result comes
     * back to resultChatToFriend. Otherwise that method is called directly with RESULT_OK.
     */
    @Click(R.id.layout_action_bar_right)
    protected void clickActionBarRight() {
        if (!AppManager.getInstance().hasLoginedUser()) {
            Intent intent = new Intent(getActivity(), SigninActivity_.class);
            startActivityForResult(intent, REQUESTCODE_ADD_FRIEND);
        } else {
            resultChatToFriend(Activity.RESULT_OK);
        }
    }

    @OnActivityResult(REQUESTCODE_ADD_FRIEND)
    protected void resultChatToFriend(int result){
        String token = chat.getAccessToken();
        if (!TextUtils.isEmpty(token)) {
            
        }
    }

    @ItemClick(R.id.lv_message)
    protected void clickItemMsg(int position) {
        // The click position counts header views, so they are subtracted to index the adapter;
        // with no headers the two are equal.
        int index = position - mLvMessages.getHeaderViewsCount();
        Message msg = adapter.getItem(index);
        Intent intent = new Intent(getActivity(), ChatActivity_.class);
        intent.putExtra("toEMUsername", msg.usernameOrGroupId);
        intent.putExtra("chatType", ChatActivity.CHAT_TYPE_SINGLE);
        String token = chat.getAccessToken();
        // Without an access token the chat screen is not opened and the user is sent to sign in
        // instead.
        if (!TextUtils.isEmpty(token)) {
            startActivity(intent);
        } else {
            startActivity(new Intent(getActivity(), SigninActivity_.class));
        }
    }

    /**
     * Sorts in place. Conversations whose user AppManager.canChat rejects come first, then the
     * rest, and within each group the newest last message comes first.
     */
    private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(final EMConversation con1, final EMConversation con2) {
                logger.debug("sortConversationByLastChatTime");
                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                boolean con1CanChat = AppManager.canChat(con1.getUserName());
                boolean con2CanChat = AppManager.canChat(con2.getUserName());
                // Returning 1 places con1 after con2, so a chattable con1 sorts behind a
                // non-chattable con2.
                if (con1CanChat && !con2CanChat) {
                    return 1;
                } else if (!con1CanChat && con2CanChat) {
                    return -1;
                } else {
                    // getLastMessage is non-null here because updateAllConversations passes only
                    // conversations with at least one message. With con1 at 100 and con2 at 200,
                    // the comparison returns 1, so con1 goes after the newer con2.
                    long con1Time = con1LastMessage.getMsgTime();
                    long con2Time = con2LastMessage.getMsgTime();
                    return con2Time > con1Time ? 1 : (con2Time < con1Time ? -1 : 0);
                }
            }
        });
    }

    /**
     * Builds a fixed row for one admin username. The row exists even with no conversation, and
     * then shows a placeholder text, zero unread and the current time, so it reads as today.
     */
    private Message makeAdminInfo(String username) {
        Hashtable<String, EMConversation> conversations = chat.getAllConversations();
        EMConversation emcon = conversations.get(username);
        Message msg = new Message();
        msg.usernameOrGroupId = username;
        msg.isGroup = false;
        // Matches ignore case; any other username leaves iconResId at 0.
        if ("Consumer".equalsIgnoreCase(username)) {
            msg.iconResId = R.drawable.icon_msg_notify;
        } else if ("yaonie12034".equalsIgnoreCase(username)) {
            msg.iconResId = R.drawable.icon_msg_system;
        }else if ("gameadmin12034".equalsIgnoreCase(username)) {
            msg.iconResId = R.drawable.icon_msg_game;
        }
        msg.title = AppManager.getEMChatAdminName(username);
        // Only a text last message is shown. Any other body type falls back to the placeholder
        // with an unread count of 0, even if unread messages exist.
        if (emcon != null && emcon.getLastMessage() != null
                && emcon.getLastMessage().getBody() instanceof TextMessageBody) {
            EMMessage chatMsg = emcon.getLastMessage();
            TextMessageBody textBody = (TextMessageBody) chatMsg.getBody();
            msg.description = textBody.getMessage();
            msg.msgNum = emcon.getUnreadMsgCount();
            msg.time = new Date(chatMsg.getMsgTime());
        } else {
            msg.description = "暂无消息";
            msg.msgNum = 0;
            msg.time = new Date();
        }
        msg.isUserMsg = false;
        return msg;
    }

    /**
     * Returns null for a null conversation or one without a last message. Otherwise it fills a row
     * from the last message, and takes the user details either from fixed admin values or from the
     * contact map.
     */
    private Message makeUserInfo(EMConversation emcon) {
        Message msg = null;
        if (emcon != null && emcon.getLastMessage() != null) {
            msg = new Message();
            String username = emcon.getUserName();
            msg.usernameOrGroupId = username;
            msg.isGroup = emcon.isGroup();
            MessageBody body = emcon.getLastMessage().getBody();
            // Default label for body types not matched below; a text body shows its own text, and
            // each other listed type shows a fixed label.
            String description = "消息";
            if (body instanceof TextMessageBody) {
                TextMessageBody textBody = (TextMessageBody) body;
                description = textBody.getMessage();
            } else if (body instanceof ImageMessageBody) {
                description = "图片";
            } else if (body instanceof LocationMessageBody) {
                description = "位置信息";
            } else if (body instanceof VideoMessageBody) {
                description = "视频";
            } else if (body instanceof VoiceMessageBody) {
                description = "语音";
            } else if (body instanceof NormalFileMessageBody) {
                description = "文件";
            }
            msg.description = description;
            msg.iconResId = R.drawable.default_image;

            msg.msgNum = emcon.getUnreadMsgCount();
            msg.isUserMsg = true;
            if (emcon.getLastMessage() != null) {
                msg.time = new Date(emcon.getLastMessage().getMsgTime());
            } else {
                msg.time = new Date();
            }
            // Admin accounts get fixed profile values instead of a contact lookup.
            if (AppManager.isEMChatAdmin(username)) {
                msg.userIconUrl = AppManager.getEMAdminPortraitUrl(username);
                msg.title = AppManager.getEMChatAdminName(username);
                msg.userSex = Sex.GRIL;
                msg.userAge = "1岁/巨蟹座";
                msg.vipLevel = VipLevel.YEAR_VIP_USER;
            } else {
                // Lowercased with the same locale as loadAllContacts so the key matches the map;
                // an empty username is looked up unchanged.
                String key = username;
                if (!TextUtils.isEmpty(username)) {
                    key = username.toLowerCase(Locale.CHINESE);
                }
                logger.debug("makeUserInfo, key : {}", key);
                ContactRecord record = contactMap.get(key);
                // With no contact record the row is titled as a stranger with an empty icon URL,
                // so getView keeps the default image resource.
                if (record == null) {
                    msg.userSex = Sex.UNKONW;
                    msg.userIconUrl = "";
                    msg.userAge = "";
                    msg.vipLevel = VipLevel.NORMAL_USER;
                    msg.title = getString(R.string.chat_title_stranger);
                } else {
                    msg.userSex = record.getSex();
                    msg.userIconUrl = record.getPortraitUrl();
                    // Age 25 with constellation C gives "25" plus the age suffix, then "/C". Age 0
                    // with C gives just "/C", and both missing give an empty string.
                    StringBuilder userAge = new StringBuilder();
                    if (record.getAge() > 0) {
                        userAge.append(record.getAge()).append("岁");
                    }
                    if (!TextUtils.isEmpty(record.getConstellation())) {
                        userAge.append("/").append(record.getConstellation());
                    }
                    msg.userAge = userAge.toString();
                    msg.vipLevel = record.getVipLevel();
                    msg.title = record.getMasterShowName();
                }
            }
        }
        return msg;
    }


    /**
     * Shows a conversation only when AppManager.canChat allows its user and either a contact
     * record exists or there are unread messages. For example, an unknown user with 2 unread is
     * shown, and one with 0 unread is skipped.
     */
    private boolean isSkip(EMConversation emcon) {
        boolean isSkip = true;
        String username = emcon.getUserName();
        if (AppManager.canChat(username)) {
            ContactRecord record = contactMap.get(TextUtils.isEmpty(username) ? username
                    : username.toLowerCase(Locale.CHINESE));
            if (record == null) {
                isSkip = !hasUnreadMsg(username);
            } else {
                isSkip = false;
            }
        }
        return isSkip;
    }

    /**
     * Looks the conversation up again by username in the chat manager's table rather than using
     * the conversation being filtered.
     */
    private boolean hasUnreadMsg(String username) {
        Hashtable<String, EMConversation> conversations = chat.getAllConversations();
        EMConversation emcon = conversations.get(username);
        return (emcon.getUnreadMsgCount() > 0);
    }

    @SuppressLint("InflateParams")
    private class MessageAdapter extends ArrayAdapter<Message> {
        public MessageAdapter(Context context, List<Message> objects) {
            super(context, R.layout.layout_message_item, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its child views in a ViewHolder tag only when there is no
            // recycled view to reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_message_item, null);
                holder.mImgIcon = (ImageView) convertView.findViewById(R.id.img_msg_icon);
                holder.mTvNum = (TextView) convertView.findViewById(R.id.tv_msg_num);
                holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_msg_time);
                holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_msg_title);
                holder.mLayoutUser = (LinearLayout) convertView.findViewById(R.id.layout_msg_user_info);
                holder.mImgSex = (ImageView) convertView.findViewById(R.id.img_msg_user_sex);
                holder.mTvAge = (TextView) convertView.findViewById(R.id.img_msg_user_age);
                holder.mImgVip = (ImageView) convertView.findViewById(R.id.img_msg_user_vip);
                holder.mTvDescription = (TextView) convertView.findViewById(R.id.tv_msg_description);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Message msg = getItem(position - mLvMessages.getHeaderViewsCount());
            // The resource icon is set on every bind so a recycled view drops the previous row's
            // image; for user rows with a URL, the image loader then replaces it.
            holder.mImgIcon.setImageResource(msg.iconResId);
            // The unread badge is hidden for zero so a reused view does not keep an old count.
            if (msg.msgNum > 0) {
                holder.mTvNum.setText("" + msg.msgNum);
                holder.mTvNum.setVisibility(View.VISIBLE);
            } else {
                holder.mTvNum.setVisibility(View.GONE);
            }
            holder.mTvTitle.setText(msg.title);
            holder.mTvTime.setText(timeToString(msg.time));
            holder.mTvDescription.setText(msg.description);

            // The sex and VIP views get a visibility in every branch, and the whole user block is
            // hidden for admin rows, so reused views are reset.
            if (msg.isUserMsg) {
                holder.mLayoutUser.setVisibility(View.VISIBLE);
                if (msg.userSex == Sex.BOY) {
                    holder.mImgSex.setImageResource(R.drawable.icon_sex_white_boy_blue_bg);
                    holder.mImgSex.setVisibility(View.VISIBLE);
                } else if (msg.userSex == Sex.GRIL) {
                    holder.mImgSex.setImageResource(R.drawable.icon_sex_white_gril_pink_bg);
                    holder.mImgSex.setVisibility(View.VISIBLE);
                } else {
                    holder.mImgSex.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(msg.userIconUrl)) {
                    ImageLoader.getInstance().displayImage(msg.userIconUrl, holder.mImgIcon);
                }

                holder.mTvAge.setText(msg.userAge);

                if (msg.vipLevel == VipLevel.YEAR_VIP_USER) {
                    holder.mImgVip.setImageResource(R.drawable.icon_vip_year);
                    holder.mImgVip.setVisibility(View.VISIBLE);
                } else if (msg.vipLevel == VipLevel.VIP_USER) {
                    holder.mImgVip.setImageResource(R.drawable.icon_vip);
                    holder.mImgVip.setVisibility(View.VISIBLE);
                } else {
                    holder.mImgVip.setVisibility(View.GONE);
                }
            } else {
                holder.mLayoutUser.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    private class ViewHolder {
        ImageView mImgIcon;
        TextView mTvNum;
        TextView mTvTitle;
        TextView mTvTime;
        LinearLayout mLayoutUser;
        ImageView mImgSex;
        TextView mTvAge;
        ImageView mImgVip;
        TextView mTvDescription;
    }

    private String timeToString(Date time){
        long t = time.getTime();
        // One day in milliseconds: 86,400,000.
        long dt = 24*60*60*1000;
        if (DateUtils.isToday(t)) {
            // Today shows hours and minutes only, for example 09:05.
            return String.format("%1$tH:%1$tM", time);
        } else  if (DateUtils.isToday(t + dt)) {
            return String.format("昨天%1$tH:%1$tM", time);
        } else  if (DateUtils.isToday(t + 2 * dt)) {
            return String.format("前天%1$tH:%1$tM", time);
        } else {
            // Older times show month, day and time with no year.
            return String.format("%1$tm月%1$td日%1$tH:%1$tM", time);
        }
    }

    @Background
    public void updateAllConversations(){
        logger.debug("updateAllConversations from chatUpdateReceiver...");
        // The latch current when this run starts is the one it releases; onResume makes a fresh
        // one before it starts this run and waitShowConversations.
        CountDownLatch latch = countDown;
        // Rows are collected in a local list and only handed to the adapter on the UI thread, so
        // the adapter's list is never changed from this background thread.
        List<Message> list = new ArrayList<Message>();
        Hashtable<String, EMConversation> conversations = chat.getAllConversations();
        logger.debug("conversations:{}", conversations.keySet());
        List<EMConversation> conversationList = new ArrayList<EMConversation>();
        for (EMConversation conversation : conversations.values()) {
            // Empty conversations are dropped, which keeps getLastMessage non-null for the sort
            // and for makeUserInfo.
            if (conversation.getAllMessages().size() > 0) {
                conversationList.add(conversation);
                logger.debug("add conversation:{}", conversation.getUserName());
            }
        }
        sortConversationByLastChatTime(conversationList);
        // The admin rows go first in this fixed order, whether or not a user is logged in.
        list.add(makeAdminInfo("yaonie12034"));
        list.add(makeAdminInfo("Consumer"));
        list.add(makeAdminInfo("gameadmin12034"));
        // Conversation rows need a logged-in user. Contacts are reloaded synchronously here so
        // that isSkip and makeUserInfo see the current user's records.
        if (AppManager.getInstance().hasLoginedUser()) {
            loadAllContacts();
            for (EMConversation emcon : conversationList) {
                if (!isSkip(emcon)) {
                    Message msg = makeUserInfo(emcon);
                    if (msg != null) {
                        logger.debug("Conversation from : {}", msg.usernameOrGroupId);
                        list.add(msg);
                    }
                }
            }
        }
        // Released once the rows are built but before they are posted. waitShowConversations can
        // then redraw with null, which keeps the current rows and does not clear them.
        latch.countDown();
        showConversations(list);
        logger.debug("END updateAllConversations from chatUpdateReceiver...");
    }

    @Background
    protected void waitShowConversations(){
        try {
            countDown.await(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            logger.error("", e);
        }
        showConversations(null);
    }

    @UiThread
    protected void showConversations(List<Message> list) {
        if(canContinue()){
            hideBaseResult();
            if(list != null){
                adapter.clear();
                adapter.addAll(list);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Obtained from the shared ORMLite helper in the initializer below; onDestroy releases that
     * helper.
     */
    private Dao<ContactRecord, Integer> contactsDao;
    {
        // Runs before the constructor body, so updateAllContacts already has a DAO when the
        // constructor calls it.
        DatabaseHelper helper =
                OpenHelperManager.getHelper(AppApplication.getInstance(), DatabaseHelper.class);
        contactsDao = helper.getDao(ContactRecord.class);
    }
    /**
     * Replaces the map with the current user's records. An empty query result returns early and
     * leaves the map empty.
     */
    @Background
    public void updateAllContacts() {
        loadAllContacts();
    }

    /**
     * Synchronous worker shared by updateAllContacts and updateAllConversations. Without a
     * logged-in user it does nothing and the previous map stays.
     */
    private void loadAllContacts() {
        logger.debug("updateAllContacts from contactUpdateReceiver...");
        if (AppManager.getInstance().hasLoginedUser()) {
            QueryBuilder<ContactRecord, Integer> builder = contactsDao.queryBuilder();
            AppUser appUser = AppManager.getInstance().getCurrentUser();
            logger.debug("masterMobile : {}", appUser.getMobile());
            try {
                PreparedQuery<ContactRecord> query = builder.where()
                        .eq("masterMobile", appUser.getMobile()).prepare();
                List<ContactRecord> list = contactsDao.query(query);
                // Built aside and assigned in one step so that concurrent readers never see a
                // half-filled map.
                Map<String, ContactRecord> map = new ConcurrentHashMap<String, ContactRecord>();
                if (list == null || list.isEmpty()) {
                    contactMap = map;
                    logger.warn("not find Contacts");
                    return;
                }
                for (ContactRecord cr : list) {
                    String key = cr.getEmUsername();
                    if (key == null) {
                        continue;
                    }
                    // Keys are lowercased with the Chinese locale, matching the lookups in isSkip
                    // and makeUserInfo; a duplicate key keeps the record that comes later in the
                    // query result.
                    if (!TextUtils.isEmpty(key)) {
                        key = key.toLowerCase(Locale.CHINESE);
                    }
                    // ConcurrentHashMap rejects a null key, so records without one are skipped
                    // above.
                    map.put(key, cr);
                    logger.debug("EmUsername:{}", key);
                }
                contactMap = map;
                logger.debug("All ContactRecord : {}", list.size());
            } catch (Throwable e) {
                logger.error("loadContactRecord fail", e);
            }
            logger.debug("End updateAllContacts from contactUpdateReceiver...");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: the new latch must be stored before both background tasks start, so the
        // refresh captures and releases the same latch that waitShowConversations awaits.
        countDown = new CountDownLatch(1);
        updateAllConversations();
        waitShowConversations();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the getHelper call in the instance initializer.
        OpenHelperManager.releaseHelper();
    }
}
