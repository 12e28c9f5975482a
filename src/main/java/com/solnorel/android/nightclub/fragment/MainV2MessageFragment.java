/*
 * Builds the chat message list: three fixed service rows followed by the logged-in user's
 * one-to-one conversations from the EMChatManager. Each conversation row is decorated with profile
 * data from locally stored contact records. Conversations and contacts are rebuilt on background
 * threads, and contacts are swapped in as a whole new map so the row builder reads one consistent
 * set. Each onResume installs a fresh latch, starts a rebuild that releases that latch, and starts
 * a waiter that blocks on it for up to one minute before hiding the loading view; the rebuilt rows
 * reach the adapter through the UI-thread showConversations. Taps open a chat, the contact list or
 * sign-in, and long presses on conversation rows offer to clear a conversation.
 */
package com.solnorel.android.nightclub.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;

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
import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.ChatActivity;
import com.solnorel.android.nightclub.activity.ChatActivity_;
import com.solnorel.android.nightclub.activity.ContactListFriendsActivity_;
import com.solnorel.android.nightclub.activity.MainActivityV2;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.adapter.MessageAdapter;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.helper.DatabaseHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_main_v2_message)
public class MainV2MessageFragment extends BaseAppFragment {

    private static Logger logger = LoggerFactory.getLogger(MainV2MessageFragment.class);

    public static final int CHAT_UPDATE_PRIORITY = 4;

    @ViewById(R.id.lv_message)
    protected ListView mLvMessages;
    /**
     * Replaced as a whole by loadAllContacts, never edited in place; volatile so a background
     * rebuild reads the latest map. makeUserInfo looks keys up with the same Locale.CHINESE
     * lower-casing used to build them.
     */
    private volatile Map<String, ContactRecord> contactMap = new ConcurrentHashMap<String, ContactRecord>();
    private MessageAdapter adapter;
    private EMChatManager chat = EMChatManager.getInstance();
    /**
     * Obtained from OpenHelperManager when the fragment is created and released in onDestroy,
     * keeping the helper's acquire and release calls paired.
     */
    private DatabaseHelper helper = OpenHelperManager.getHelper(AppApplication.getInstance(), DatabaseHelper.class);
    private Dao<ContactRecord, Integer> contactsDao = helper.getDao(ContactRecord.class);

    /**
     * Starts a contact load as soon as the fragment is created, before any view exists.
     */
    public MainV2MessageFragment(){
        updateAllContacts();
    }

    @Click(R.id.action_bar_menu)
    protected void clickActionBarMenu() {
        FragmentActivity activity = getActivity();
        // The menu toggle only acts when the host is MainActivityV2; in any other activity the
        // click does nothing.
        if (activity instanceof MainActivityV2) {
            ((MainActivityV2) activity).toggleSlidingMenu(true);
        }
    }

    @Click(R.id.action_bar_item_contact)
    protected void clickActionBarContact() {
        Activity activity = getActivity();
        // Same host check as the menu button: only MainActivityV2 shows its contact view.
        if (activity instanceof MainActivityV2){
            ((MainActivityV2)activity).showContact();
        }
    }

    @AfterInject
    protected void initAfterInject() {
        // app is set before the first rebuild starts, and that first rebuild releases the initial
        // latch.
        app = AppManager.getInstance();
        logger.debug("initAfterInject");
        updateAllConversations();
    }

    /**
     * Released by updateAllConversations once its list is built. onResume replaces it with a fresh
     * one-count latch before each rebuild, so waitShowConversations waits on the current run.
     */
    private volatile CountDownLatch countDown = new CountDownLatch(1);
    private AppManager app;
    /**
     * Chat username of the first fixed row; clickItemMsg treats row 0 as this account.
     */
    private static final String EM_ADMIN_SYSTEM = "yaonie12034";

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
        adapter = new MessageAdapter(getActivity());
        mLvMessages.setAdapter(adapter);
        // The loading view stays until showConversations calls hideBaseResult.
        showBaseLoading();
    }

    //聊天界面
    @ItemClick(R.id.lv_message)
    protected void clickItemMsg(int position) {
        // List positions include header views, so they are shifted to adapter indexes; with one
        // header, position 1 becomes index 0.
        int index = position - mLvMessages.getHeaderViewsCount();
        Message msg = adapter.getItem(index);
        //点击跳转到聊天界面
        Intent intent = new Intent(getActivity(), ChatActivity_.class);
        // The row's username becomes the chat target, and every row opens as a single chat.
        intent.putExtra("toEMUsername", msg.usernameOrGroupId);
        intent.putExtra("chatType", ChatActivity.CHAT_TYPE_SINGLE);
        /** 用户已登陆后，跳转到联系人页面或者聊天界面*/
        if (!TextUtils.isEmpty(chat.getAccessToken())){
            Log.d("d" ,"chat.getAccessToken()" + chat.getAccessToken() + chat.getCurrentUser());
            // Row 0 is the EM_ADMIN_SYSTEM entry. Tapping it opens the contact list instead of a chat
            // and marks that conversation read.
            if (index == 0){
                /** 跳转到联系人页面*/

                startActivity(new Intent(getActivity(), ContactListFriendsActivity_.class));

                EMConversation conversation = EMChatManager.getInstance().getConversation(EM_ADMIN_SYSTEM);
                conversation.markAllMessagesAsRead();
            }else {
                Log.d("d", "打开了聊天界面");

                startActivity(intent);
            }
        }else {
            // An empty access token sends every tap, including row 0, to sign-in.
            startActivity(new Intent(getActivity(), SigninActivity_.class));
        }
    }

    @ItemLongClick(R.id.lv_message)
    protected void longClickListitem(int position){
        int index = position - mLvMessages.getHeaderViewsCount();
        Message msg = adapter.getItem(index);
        //获取长按listview的信息
        if (index != 0 && index != 1 && index != 2){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(R.array.chat_list_selector, new LongClickSelectorListener(msg,index));
            builder.create().show();
        }
    }

    /**
     * Handles the long-press dialog for one row, keeping the row and its index from the moment of
     * the press.
     */
    private class LongClickSelectorListener implements DialogInterface.OnClickListener{

        private Message msg;
        private int index;

        public LongClickSelectorListener(Message msg,int index){
            this.msg = msg;
            this.index = index;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Option 0 clears the conversation in the chat manager and drops the row at the stored
            // index. Option 1 closes the dialog, and any other option does nothing.
            if (which == 0){
                Log.d("d" , "环信账号信息：" + msg.usernameOrGroupId);
                EMChatManager.getInstance().clearConversation(msg.usernameOrGroupId);
                adapter.remove(adapter.getItem(index));
            }else if (which == 1){
                dialog.cancel();
            }
        }
    }

    /**
     * Sorts in place. The comparator returns 1 when only con1 can chat, so conversations that
     * cannot chat sort ahead of those that can. Within a group, the newer last message comes
     * first; for example, times 200 and 100 put the 200 conversation first.
     */
    private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation con1, EMConversation con2) {
                logger.debug("sortConversationByLastChatTime");
                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                boolean con1CanChat = AppManager.canChat(con1.getUserName());
                boolean con2CanChat = AppManager.canChat(con2.getUserName());

                int i;
                //先按能否聊天分组，再按最后消息时间倒序
                if (con1CanChat && !con2CanChat){
                    Log.d("d","con1CanChat");
                    i = 1;
                }else if (!con1CanChat && con2CanChat){
                    Log.d("d","!con1CanChat");
                    i = -1;
                }else {
                    long con1Time = con1LastMessage.getMsgTime();
                    long con2Time = con2LastMessage.getMsgTime();
                    i = con2Time > con1Time ? 1 : (con2Time < con1Time ? -1 : 0);
                }
                return i;
            }
        });
    }

    private Message makeAdminInfo(String username){
        EMConversation emcon = chat.getAllConversations().get(username);
        Message msg = new Message();
        msg.usernameOrGroupId = username;
        msg.isGroup = false;
        msg.iconResId = AppManager.getEMAdminHead(username);
        msg.title = AppManager.getEMChatAdminName(username);

        if (emcon != null && emcon.getLastMessage() != null && emcon.getLastMessage().getBody() instanceof TextMessageBody){
            EMMessage chatMsg = emcon.getLastMessage();
            TextMessageBody textBody = (TextMessageBody) chatMsg.getBody();
            String input = textBody.getMessage();
            Pattern pattern = Pattern.compile("(http://|https://){1}[\\w\\.\\-\\?\\=\\&/:]+");
            Matcher matcher = pattern.matcher(input);
            // Only the first match is searched for, but replace removes every occurrence of that
            // same URL text.
            if (matcher.find()){
                String url = matcher.group();
                input = input.replace(url,"");
            }
            msg.description = input;
            msg.msgNum = emcon.getUnreadMsgCount();
            msg.time = new Date(chatMsg.getMsgTime());
        }else {
            msg.description = "暂无消息";
            msg.msgNum = 0;
            msg.time = new Date();
        }
        msg.isUserMsg = false;
        return msg;
    }

    /**
     * Builds a row for one conversation, or returns null when there is no conversation or no last
     * message; the caller drops null rows.
     */
    private Message makeUserInfo(EMConversation emcon) {
        if (emcon == null || emcon.getLastMessage() == null) {
            return null;
        }

        Message msg = new Message();
        String username = emcon.getUserName();
        msg.usernameOrGroupId = username;
        msg.isGroup = emcon.isGroup();
        MessageBody body = emcon.getLastMessage().getBody();
        String description = "消息";

        // The description is the text itself or a fixed label per media type; any other body type
        // keeps the generic label.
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
        msg.iconResId = R.drawable.icon_head_df;
        msg.msgNum = emcon.getUnreadMsgCount();
        msg.isUserMsg = true;
        if (emcon.getLastMessage() != null) {
            msg.time =  new Date(emcon.getLastMessage().getMsgTime());
        } else {
            msg.time = new Date();
        }
        // Service accounts get a fixed profile. Everyone else is looked up in contactMap by
        // lower-cased username, and an unknown username becomes a stranger row with empty portrait
        // and age.
        if (AppManager.isEMChatAdmin(username)) {
            msg.userIconUrl = AppManager.getEMAdminPortraitUrl(username);
            msg.title = AppManager.getEMChatAdminName(username);
            msg.userSex = AppUser.Sex.GRIL;
            msg.userAge = "1岁/巨蟹座";
            msg.vipLevel = AppUser.VipLevel.YEAR_VIP_USER;
        } else {
            String key = username;
            if (!TextUtils.isEmpty(username)) {
                key = username.toLowerCase(Locale.CHINESE);
            }
            logger.debug("makeUserInfo, key : {}", key);
            ContactRecord record = contactMap.get(key);
            if (record == null) {
                msg.userSex = AppUser.Sex.UNKONW;
                msg.userIconUrl = "";
                msg.userAge = "";
                msg.vipLevel = AppUser.VipLevel.NORMAL_USER;
                msg.title = getString(R.string.chat_title_stranger);
            } else {

                msg.userSex = record.getSex();
                msg.userIconUrl = record.getPortraitUrl();
                // The age line joins age and constellation. Age 25 with a constellation gives
                // "25岁/" plus the constellation, age 0 gives only "/" plus it, and neither gives
                // an empty string.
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

        return msg;
    }

    /**
     * True when AppManager says the username cannot chat; such conversations get no row.
     */
    private boolean isSkip(EMConversation emcon) {
        String username = emcon.getUserName();
        return !AppManager.canChat(username);
    }

    /**
     * Reads the unread count of the named conversation from the chat manager.
     */
    private boolean hasUnreadMsg(String username){
        EMConversation emcon = chat.getConversation(username);
        return emcon.getUnreadMsgCount() > 0;
    }


    @Background
    public void updateAllConversations() {
        // Rebuilds the whole row list on a background thread and hands it to the UI thread.
        logger.debug("updateAllConversations from chatUpdateReceiver...");
        // The latch current when this run starts is the one it releases, so a
        // waitShowConversations() started with that latch waits for this run.
        CountDownLatch latch = countDown;
        List<Message> list = new ArrayList<Message>();

        Hashtable<String, EMConversation> conversations = chat.getAllConversations();
        logger.debug("conversations:{}", conversations.keySet());
        List<EMConversation> conversationList = new ArrayList<EMConversation>();
        Message msg;
         /** 如果用户没有登陆为了保证消息页面显示正确，需要排除用户聊天记录,
          * 只有谷米小秘书，谷米！客服，谷米！后台管理人员可以聊天记录*/
        for (EMConversation conversation : conversations.values()) {
            // Only conversations with at least one message count. Those of any type other than
            // Chat are marked read and left out of the list.
            if (conversation.getAllMessages().size() > 0) {
                if (!conversation.getType().equals(EMConversation.EMConversationType.Chat)) {
                    conversation.markAllMessagesAsRead();
                } else {
                    conversationList.add(conversation);
                    logger.debug("add conversation:{}", conversation.getUserName());
                }
            }
        }

        sortConversationByLastChatTime(conversationList);
        // The three fixed rows are always added first, in this order, so they take indexes 0 to 2;
        // the click and long-click handlers depend on that.
        msg = makeAdminInfo(MainV2MessageFragment.EM_ADMIN_SYSTEM);
        Message msg1 = makeAdminInfo("Consumer");
        Message msg2 = makeAdminInfo("GMadmin");

        list.add(msg);
        list.add(msg1);
        list.add(msg2);

        // Without a logged-in user, only the fixed rows are shown. With one, contacts are reloaded
        // on this same thread first, so makeUserInfo sees the current user's records.
        if (AppManager.getInstance().hasLoginedUser()) {
            loadAllContacts();
            for (EMConversation emcon : conversationList) {
                if (isSkip(emcon)) {
                    continue;
                }
                msg = makeUserInfo(emcon);
                if (msg != null) {
                    logger.debug("Conversation from : {}", msg.usernameOrGroupId);
                    list.add(msg);
                }
            }
        }
        Log.d("d" ,"你有新信息");

        // The latch is released before the list is posted, so the waiter may post its own refresh
        // before or after this one. Because a null list leaves the adapter rows unchanged, either
        // order ends with this list shown.
        latch.countDown();
        showConversations(list);
        logger.debug("END updateAllConversations from chatUpdateReceiver...");
    }

    @Background
    public void waitShowConversations() {
        // Waits at most one minute on the latch current when the wait starts. It then hides the
        // loading view and redraws without changing rows; a timeout or interrupt leads to the same
        // refresh.
        try {
            countDown.await(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            logger.error("", e);
        }

        showConversations(null);
    }

    @UiThread
    protected void showConversations(List<Message> list) {
        // Nothing happens unless canContinue() allows it. A null list only hides the loading view
        // and redraws; a non-null list replaces all rows.
        if (canContinue()) {
            hideBaseResult();
            if (list != null) {
                adapter.clear();
                adapter.addAll(list);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Contacts are keyed by lower-cased EM username. Each load replaces the map with the current
     * user's records.
     */
    @Background
    public void updateAllContacts() {
        loadAllContacts();
    }

    /**
     * Runs on the caller's thread: updateAllContacts calls it in the background, and
     * updateAllConversations calls it inline. Without a logged-in user it changes nothing.
     */
    private void loadAllContacts() {
        logger.debug("updateAllContacts from contactUpdateReceiver...");

        if (AppManager.getInstance().hasLoginedUser()) {
            QueryBuilder<ContactRecord, Integer> builder = contactsDao.queryBuilder();
            AppUser appUser = AppManager.getInstance().getCurrentUser();
            logger.debug("masterMobile : {}", appUser.getMobile());
            Log.d("masterMobile : {}",appUser.getMobile());

            try {
                // Selects the records whose masterMobile equals the current user's mobile.
                PreparedQuery<ContactRecord> query = builder.where()
                        .eq("masterMobile", appUser.getMobile())
                        .prepare();
                List<ContactRecord> list = contactsDao.query(query);
                Map<String, ContactRecord> map = new ConcurrentHashMap<String, ContactRecord>();
                // With no matching contacts, the map is left empty.
                if(list == null || list.isEmpty()){
                    contactMap = map;
                    logger.warn("not find Contacts");
                    return ;
                }
                for (ContactRecord cr : list){
                    String key = cr.getEmUsername();
                    // Records without an EM username cannot be matched to a conversation and are
                    // skipped.
                    if (key == null) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(key)) {
                        key = key.toLowerCase(Locale.CHINESE);
                    }
                    map.put(key, cr);
                    Log.d("EmUsername:{}", key);
                    logger.debug("EmUsername:{}", key);
                }
                contactMap = map;
                Log.d("All ContactRecord : {}", list.size() + "");
                logger.debug("All ContactRecord : {}", list.size());
            } catch (Throwable e) {
                Log.d("loadContactRecord fail","" + e);
                logger.error("loadContactRecord fail", e);
            }
            logger.debug("End updateAllContacts from contactUpdateReceiver...");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The new latch is installed before both calls, so the waiter blocks on this resume's
        // rebuild and not on a latch that was already released.
        countDown = new CountDownLatch(1);
        updateAllConversations();
        waitShowConversations();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the getHelper call made when the fragment was created.
        OpenHelperManager.releaseHelper();
    }

    /**
     * One list row. isUserMsg is false for the three fixed rows and true for conversation rows,
     * and usernameOrGroupId is the chat target opened on tap.
     */
    public static class Message {
        public String title, description;
        public int iconResId;
        public int msgNum;
        public Date time;
        public AppUser.Sex userSex;
        public String userIconUrl;
        public String userAge;
        public AppUser.VipLevel vipLevel;
        public String usernameOrGroupId;
        boolean isGroup;
        boolean isUserMsg;
    }
}
