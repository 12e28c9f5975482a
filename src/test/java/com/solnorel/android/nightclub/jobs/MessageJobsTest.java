/*
 * Robolectric tests of messaging: chat texts between two backend accounts, the conversation list
 * and its unread badge, the friends list and friend applications. They also cover the sync of
 * friends into the local ORMLite contact table, and the texts and intents built for chat
 * notifications. Helper accounts are made through the backend API, and signIn switches between
 * them, so a test can act as the other person and then come back. The contacts sync is started by
 * a broadcast, and its end is seen through a one-shot receiver. Local contact rows are then read
 * straight from the database helper.
 */
package com.solnorel.android.nightclub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.solnorel.android.nightclub.AppTestBase;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.AddFriendActivity_;
import com.solnorel.android.nightclub.activity.ChatActivity;
import com.solnorel.android.nightclub.activity.ChatActivity_;
import com.solnorel.android.nightclub.activity.ContactListFriendsActivity_;
import com.solnorel.android.nightclub.activity.MainActivityV2_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.helper.DatabaseHelper;
import com.solnorel.android.nightclub.listener.ChatMessageNotifyListener;
import com.solnorel.android.nightclub.listener.ChatNotificationClickListener;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.orm.ContactRecord;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Conversations, chat, friends, friend applications, the local contacts and notifications. */
public class MessageJobsTest extends AppTestBase {

    @Test
    public void chatSendsATextThatReachesTheOtherAccount() {
        JsonObject bob = person("Bob");
        AppUser me = signedInUser();
        ChatActivity_ chat = chatWith(bob.get("emChatUsername").getAsString());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("hello bob");
        // The send empties the box, so the second tap below finds nothing to send and gets the
        // refusal toast.
        chat.findViewById(R.id.btn_msg_send).performClick();
        waitFor("the sent text in the chat", () -> shows(chat.getWindow().getDecorView(), "hello bob"));
        chat.findViewById(R.id.btn_msg_send).performClick();
        assertEquals("还是说点什么吧", lastToast());

        // Signing in as Bob and opening his chat with me must show the same text, so it went
        // through the chat service.
        signIn(bob.get("tel").getAsString(), "secret1");
        ChatActivity_ bobsChat = chatWith(me.getEmChatUsername());
        waitFor("the text on Bob's side", () -> shows(bobsChat.getWindow().getDecorView(), "hello bob"));
    }

    @Test
    public void conversationsListTheChatsUnderTheServiceRows() {
        MainActivityV2_ guest = launch();
        guest.findViewById(R.id.layout_nav_3).performClick();
        // A guest tapping the messages tab is sent to sign-in.
        assertEquals(SigninActivity_.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        JsonObject bob = person("Bob");
        AppUser me = signedInUser();
        signIn(bob.get("tel").getAsString(), "secret1");
        ChatActivity_ bobsChat = chatWith(me.getEmChatUsername());
        // Bob sends two texts, then the test signs back in as me so they arrive unread.
        send(bobsChat, "hi");
        send(bobsChat, "are you coming tonight");
        signIn(me.getMobile(), "secret1");

        MainActivityV2_ main = launch();
        TextView badge = (TextView) main.findViewById(R.id.tv_actionbar_msg);
        waitFor("the unread badge", badge::isShown);
        // The badge counts unread messages: Bob's two texts give "2".
        assertEquals("2", badge.getText().toString());
        main.findViewById(R.id.layout_nav_3).performClick();
        ListView list = shownList(main.getWindow().getDecorView(), R.id.lv_message);
        // Positions 0 to 2 are the fixed service rows, so Bob's conversation is the fourth row,
        // position 3.
        waitFor("Bob's conversation under the three service rows", () -> list.getCount() == 4);
        click(list, 0);
        assertEquals(ContactListFriendsActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Brings row 3 on screen so its text is drawn before it is read.
        list.setSelection(3);
        waitFor("Bob's last message", () -> shows(list, "are you coming tonight"));
        click(list, 3);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(bob.get("emChatUsername").getAsString(), next.getStringExtra("toEMUsername"));
        // reading the conversation and coming back to the main screen hides the badge
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        startActivity(next).onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor("the badge to hide", () -> !badge.isShown());

        // Long press on Bob's conversation; dialog item 0 clears its messages in the local chat
        // store.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, EMChatManager.getInstance().getConversation(bob.get("emChatUsername").getAsString()).getAllMessages().size());

        // After logging out of the chat service, service row 1 sends the user to sign-in.
        EMChatManager.getInstance().logout();
        click(list, 1);
        assertEquals(SigninActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void friendsListOpensChatsAndDeletesAFriend() {
        JsonObject bob = person("Bob");
        AppUser me = signedInUser();
        befriend(bob, me.getOauthToken(), me.getUserId());
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_nav_3).performClick();
        main.findViewById(R.id.action_bar_item_contact).performClick();
        // Several panes reuse lv_content, so the one on the showing pane is picked.
        ListView list = shownList(main.getWindow().getDecorView(), R.id.lv_content);
        waitFor("Bob in the friends list", () -> shows(list, "Bob"));

        click(list, 0);
        // Row 0 is Bob, and tapping it opens a chat addressed to his chat name.
        assertEquals(bob.get("emChatUsername").getAsString(), shadowOf(main).getNextStartedActivity().getStringExtra("toEMUsername"));
        click(list, 1);
        // Position 1 is past Bob's row and only answers with a toast.
        assertEquals("没有更多了", lastToast());

        requestsAnswered();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Dialog item 1 deletes the friend; the row must go and the backend friends list must come
        // back empty.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("the row to go", () -> !shows(list, "Bob"));
        assertEquals(0, api("/v2/friendslist?token=" + me.getOauthToken()).getAsJsonObject("result").getAsJsonArray("content").size());
    }

    @Test
    public void friendApplicationIsAcceptedAndSyncedIntoLocalContacts() {
        JsonObject bob = person("Bob");
        AppUser me = signedInUser();
        // Bob applies through the backend so the application is waiting when the screen opens.
        api("/v2/friendapply?token=" + bob.get("token").getAsString() + "&id=" + me.getUserId());
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_nav_3).performClick();
        main.findViewById(R.id.action_bar_item_contact).performClick();
        main.findViewById(R.id.imgbtn_actionbar_add).performClick();
        AddFriendActivity_ add = follow(main, AddFriendActivity_.class);
        add.findViewById(R.id.layout_contacts_list).performClick();
        // Built with a controller rather than followed, so the test can pause this screen later.
        ActivityController<ContactListFriendsActivity_> screen = started(Robolectric.buildActivity(ContactListFriendsActivity_.class,
                shadowOf(add).getNextStartedActivity())).setup();
        ContactListFriendsActivity_ applies = screen.get();
        waitFor("Bob's application", () -> shows(applies.getWindow().getDecorView(), "Bob"));

        applies.findViewById(R.id.btn_add).performClick();
        // Accepting shows this toast, after which the backend lists Bob among my friends.
        waitFor("the accept answer", () -> "已同意好友申请".equals(lastToast()));
        assertTrue(api("/v2/friendslist?token=" + me.getOauthToken()).toString().contains("Bob"));

        // Leaving the screen syncs the new friend into the local contacts.
        screen.pause();
        // The row may not exist yet, so the lookup is checked for null before isFriend.
        waitFor("Bob's local contact row", () -> contact(me, bob) != null && contact(me, bob).isFriend());
    }

    @Test
    public void contactSyncMarksRemovedFriends() {
        JsonObject bob = person("Bob");
        JsonObject ann = person("Ann");
        AppUser me = signedInUser();
        befriend(bob, me.getOauthToken(), me.getUserId());
        befriend(ann, me.getOauthToken(), me.getUserId());
        // The first sync marks both friends locally.
        AtomicBoolean finished = syncContacts();
        waitFor("the contacts sync", finished::get);
        assertTrue(contact(me, bob).isFriend());

        // Bob is removed on the backend only; the next sync must clear his friend mark and keep
        // Ann's.
        api("/v2/deletefriend?token=" + me.getOauthToken() + "&id=" + bob.get("userId").getAsLong());
        AtomicBoolean again = syncContacts();
        waitFor("the second sync", again::get);
        assertFalse(contact(me, bob).isFriend());
        assertTrue(contact(me, ann).isFriend());
    }

    @Test
    public void chatNotificationsNameTheFriendAndOpenTheChat() {
        JsonObject bob = person("Bob");
        AppUser me = signedInUser();
        befriend(bob, me.getOauthToken(), me.getUserId());
        // The remark set here is what notifications and the chat title must show instead of the
        // nickname.
        api("/v2/setremarks?token=" + me.getOauthToken() + "&id=" + bob.get("userId").getAsLong() + "&remarks=Bobby");
        signIn(bob.get("tel").getAsString(), "secret1");
        send(chatWith(me.getEmChatUsername()), "hi");
        signIn(me.getMobile(), "secret1");
        // The sync brings the remark into the local contact rows, where the notification texts
        // look it up.
        AtomicBoolean finished = syncContacts();
        waitFor("the contacts sync", finished::get);

        EMMessage message = EMChatManager.getInstance().getConversation(bob.get("emChatUsername").getAsString()).getLastMessage();
        ChatMessageNotifyListener notify = new ChatMessageNotifyListener();
        // Arguments are the message, then the number of senders, then the number of messages: 1
        // sender and 3 messages name Bobby, while 2 senders and 5 messages count friends instead.
        assertEquals("Bobby给你发来一条消息", notify.onNewMessageNotify(message));
        assertEquals("Bobby发来了3条信息", notify.onLatestMessageNotify(message, 1, 3));
        assertEquals("2个好友发来了5条信息", notify.onLatestMessageNotify(message, 2, 5));

        // The notification's intent opens the chat titled with the remark.
        ChatActivity_ chat = startActivity(new ChatNotificationClickListener().onNotificationClick(message));
        assertEquals("Bobby", chat.getTitle().toString());
        chat.onBackPressed();
        // Back from a chat opened this way starts the main screen.
        assertEquals(MainActivityV2_.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatRoomNotificationOpensTheRoom() {
        signedInUser();
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // For a room message the receipt, here "1001", becomes the chat target and the chat type
        // is set to room.
        message.setChatType(EMMessage.ChatType.ChatRoom);
        message.setReceipt("1001");
        Intent open = new ChatNotificationClickListener().onNotificationClick(message);
        assertEquals("1001", open.getStringExtra("toEMUsername"));
        assertEquals(ChatActivity.CHAT_TYPE_ROOM, open.getIntExtra("chatType", 0));
    }

    /** A new account with this nick name: the backend's sign-in answer plus its mobile ("tel"). */
    private static JsonObject person(String nickname) {
        // The backend's sign-in answer carries token, userId and emChatUsername; the mobile is
        // added as "tel" so tests can sign in later.
        String tel = newAccount("secret1");
        JsonObject user = api("/v2/authorize?telephone=" + tel + "&password=blob").getAsJsonObject("result");
        api("/v2/userinfo?token=" + user.get("token").getAsString() + "&nickname=" + nickname);
        user.addProperty("tel", tel);
        return user;
    }

    /** The other person applies, the signed-in user accepts (through the backend). */
    private static void befriend(JsonObject other, String myToken, long myId) {
        api("/v2/friendapply?token=" + other.get("token").getAsString() + "&id=" + myId);
        api("/v2/forfriendapply?token=" + myToken + "&id=" + other.get("userId").getAsLong() + "&type=1");
    }

    private static ChatActivity_ chatWith(String emUsername) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity_.class);
        // Opens a one-to-one chat with the given chat user name, as the app's own entries do.
        intent.putExtra("chatType", ChatActivity.CHAT_TYPE_SINGLE);
        intent.putExtra("toEMUsername", emUsername);
        return startActivity(intent);
    }

    private static void send(ChatActivity_ chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_msg_send).performClick();
        // Each send waits until its text is drawn, so consecutive sends keep their order.
        waitFor("the sent text", () -> shows(chat.getWindow().getDecorView(), text));
    }

    /** Whether the screen shows the text once the next frame has been drawn. */
    private static boolean shows(View root, String text) {
        // A 20 ms pass lets the next frame draw; inside waitFor, each poll also moves the clock
        // forward.
        pass(Duration.ofMillis(20));
        return visibleTexts(root).contains(text);
    }

    /** The list with this id on the pane that is showing (other panes use the same ids). */
    private static ListView shownList(View view, int id) {
        // The pass runs at every level of the recursion, so a deep view tree advances the clock
        // many times per lookup.
        pass(Duration.ofMillis(20));
        // A match must also be shown, so hidden panes that reuse the id are skipped.
        if (view.getId() == id && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first in child order: returns the first shown match, or null when there is
                // none.
                ListView found = shownList(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(ListView list, int position) {
        // Passes the drawn row view when the index is within the visible children, otherwise null.
        View row = position < list.getChildCount() ? list.getChildAt(position) : null;
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Sends the broadcast the app sends at start, and tells when the sync has finished. */
    private static AtomicBoolean syncContacts() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicBoolean finished = new AtomicBoolean();
        // The receiver is registered before the broadcast is sent so a quick finish is not missed.
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                finished.set(true);
                // Unregisters after the first finish, so each sync call gets its own fresh flag.
                context.unregisterReceiver(this);
            }
        }, new android.content.IntentFilter("com.solnorel.android.nightclub.contacts.update_finished"));
        app.sendBroadcast(new Intent("com.solnorel.android.nightclub.contacts.update"));
        return finished;
    }

    /** The signed-in user's local contact row for the other person, or null. */
    private static ContactRecord contact(AppUser me, JsonObject other) {
        try {
            Dao<ContactRecord, Integer> dao = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class)
                    .getDao(ContactRecord.class);
            // Matches on the signed-in user's mobile and the other person's chat name;
            // queryForFirst returns null when no row exists.
            return dao.queryForFirst(dao.queryBuilder().where().eq("masterMobile", me.getMobile()).and()
                    .eq("emUsername", other.get("emChatUsername").getAsString()).prepare());
        } catch (java.sql.SQLException e) {
            // Turns a database error into a test failure.
            throw new AssertionError(e);
        }
    }
}
