/*
 * Drives the topic screens under Robolectric and checks both what they show and what the backend
 * then holds. Users, topics, comments and likes are seeded through direct api(...) calls.
 * otherUser makes a named member and returns their session token, postTopic posts as a token and
 * returns the new topic id, and signedInUser gives the app its own session. openTopic starts the
 * details screen and waits for it to load, while topic and comments read the backend's copy so the
 * rows from shownComments can be compared with it. Picture and voice tests write real files to the
 * emulated external storage and pass them to the screens as activity results.
 */
package com.solnorel.android.nightclub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnorel.android.nightclub.AppTestBase;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MainActivityV2_;
import com.solnorel.android.nightclub.activity.PersonalCenterActivity_;
import com.solnorel.android.nightclub.activity.PushImageTopicActivity_;
import com.solnorel.android.nightclub.activity.PushImageVoiceActivity;
import com.solnorel.android.nightclub.activity.PushImageVoiceActivity_;
import com.solnorel.android.nightclub.activity.ShowImagesActivity_;
import com.solnorel.android.nightclub.activity.ShowListActivity_;
import com.solnorel.android.nightclub.activity.TocDetailsActivity_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.fragment.MainV2HiBarFragment;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.TocDetailItemEntity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The topic square, posting topics, reading, liking, commenting, deleting or reporting, likers, pictures. */
public class TopicJobsTest extends AppTestBase {

    /** The device has its SD card in, as the pickers and the camera need. */
    @Before
    public void sdCardMounted() {
        // Robolectric resets shadow state between tests, so the mounted state is set again before
        // each one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void topicSquareListsTopicsAndKeepsGuestsOut() {
        // The topic is posted before launch, so the square's first load already contains it. Its
        // id is then passed as the row id when the row is clicked.
        long id = postTopic(otherUser("阿花"), "今晚来喝一杯", "/images/a.jpg");
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_nav_2).performClick();
        waitFor("the new topic on the square", () -> visibleTexts(main.getWindow().getDecorView()).contains("今晚来喝一杯"));
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("阿花"));
        ListView list = square(main);
        // As a guest, tapping a row only toasts a sign-in prompt and opens no details. The like
        // icon on the same row gives a different not-logged-in toast, and the add button starts
        // the sign-in screen.
        list.performItemClick(null, 0, id);
        assertEquals("请先登录", lastToast());
        // getChildAt(0) is the first row's view, which holds that row's like icon.
        list.getChildAt(0).findViewById(R.id.img_love).performClick();
        assertEquals("您还没有登录", lastToast());
        main.findViewById(R.id.btn_actionbar_add).performClick();
        assertEquals(SigninActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postPictureTopic() throws IOException {
        // The session exists before launch, so the add button opens the posting screen rather than
        // sign-in.
        AppUser me = signedInUser();
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_nav_2).performClick();
        main.findViewById(R.id.btn_actionbar_add).performClick();
        PushImageTopicActivity_ push = follow(main, PushImageTopicActivity_.class);
        // A first post shows a notice dialog first. Confirming it replaces it with a second dialog
        // titled with the user agreement, and both must be confirmed before the form is reached.
        TextView notice = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_content);
        assertTrue(notice.getText().toString().startsWith("第一次发帖前"));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_confirm).performClick();
        assertEquals("夜嗨用户协议", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_title)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_confirm).performClick();

        TextView submit = (TextView) push.findViewById(R.id.tv_actionbar_right);
        // The checks run in a fixed order: missing pictures is reported before missing text. So
        // pictures are picked before the text check can be reached.
        submit.performClick();
        assertEquals(push.getString(R.string.push_error_empty_image), lastToast());
        pickPictures(push, picture("topic1.png"), picture("topic2.png"));
        submit.performClick();
        assertEquals(push.getString(R.string.push_error_empty_text), lastToast());
        // requestsSent is compared before and after, which shows that whitespace-only text is
        // turned away without any request. No toast is asserted for this case.
        long sent = requestsSent();
        ((EditText) push.findViewById(R.id.et_input)).setText("   ");
        submit.performClick();
        assertEquals("spaces alone are no text: nothing is sent", sent, requestsSent());

        ((EditText) push.findViewById(R.id.et_input)).setText(" 周末派对 ");
        // The counter counts the trimmed text. " 周末派对 " is six characters with its spaces but
        // shows 4/150, and the backend stores the trimmed form checked below.
        assertEquals("4/150", ((TextView) push.findViewById(R.id.tv_text_lenght)).getText().toString());
        submit.performClick();
        waitFor("the topic to be posted", push::isFinishing);
        // A post gives two toasts: the success string, then the points-and-experience reward,
        // which is the last one shown. The screen also returns RESULT_OK to whatever started it.
        assertTrue(ShadowToast.showedToast(push.getString(R.string.push_success_push_topic)));
        assertEquals("恭喜！积分+5,经验+5", lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(push).getResultCode());
        // Page 1 of the square is read with the newest topic first, so element 0 is this post. Its
        // original array holds one entry per picked picture, two here.
        JsonObject topic = api("/v2/tocsquare?page=1").getAsJsonObject("result").getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("周末派对", topic.get("text").getAsString());
        assertEquals(me.getUserId(), topic.get("tocuserCode").getAsLong());
        assertEquals(2, topic.getAsJsonArray("original").size());
    }

    @Test
    public void postPictureWithVoiceClip() throws Exception {
        signedInUser();
        // Started as the web page's goPushImageAndVoice starts it.
        PushImageVoiceActivity_ push = startActivity(new Intent(RuntimeEnvironment.getApplication(), PushImageVoiceActivity_.class)
                .putExtra("pushCancelCallback", "onCancel").putExtra("pushSuccessCallback", "onPushed").putExtra("scopeId", 0));
        // Extras name the callbacks and scope that this start passes. Submitting with nothing
        // picked first reports the missing picture.
        TextView submit = (TextView) push.findViewById(R.id.tv_actionbar_right);
        submit.performClick();
        assertEquals(push.getString(R.string.push_error_empty_image), lastToast());

        // Item 1 of the add-image dialog starts an ACTION_CHOOSER intent for result. The answer
        // hands back a file URI of a freshly written PNG.
        push.findViewById(R.id.layout_add_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(push).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(push).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture("voice.png")))));
        submit.performClick();
        // With a picture in place, the missing voice is the next thing reported.
        assertEquals(push.getString(R.string.push_error_empty_voice), lastToast());

        // The first tap starts recording and marks the button selected. The recorder field is
        // reached by reflection so its shadow can give the output path.
        push.findViewById(R.id.imgbtn_record).performClick();
        assertTrue(push.findViewById(R.id.imgbtn_record).isSelected());
        // The microphone fills the file the recorder writes to.
        try (FileOutputStream out = new FileOutputStream(shadowOf(recorderOf(push)).getOutputPath())) {
            out.write(new byte[] {'#', '!', 'A', 'M', 'R', '\n', 0, 0});
        }
        // Submitting while still recording is refused with the stop-voice toast. The wait lets the
        // loading dialog close before a second tap on the record button stops recording.
        submit.performClick();
        assertEquals(push.getString(R.string.push_error_stop_voice), lastToast());
        waitFor("the loading dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        push.findViewById(R.id.imgbtn_record).performClick();
        submit.performClick();
        waitFor("the picture and voice to be posted", push::isFinishing);
        assertEquals(push.getString(R.string.push_success_push_voice), lastToast());
        JsonObject topic = api("/v2/tocsquare?page=1").getAsJsonObject("result").getAsJsonArray("content").get(0).getAsJsonObject();
        // The uploaded voice ends in .3gp, and exactly one picture is attached, matching the
        // single chooser result.
        assertTrue(topic.get("voice").getAsString().endsWith(".3gp"));
        assertEquals(1, topic.getAsJsonArray("original").size());
    }

    @Test
    public void readTopic() {
        String author = otherUser("小明");
        long id = postTopic(author, "有人一起吗", "/images/r1.jpg,/images/r2.jpg");
        // A comment by the author gives the details screen one comment to show and count.
        api("/v3/tocoption/toccomment?oauth_token=" + author + "&tocid=" + id + "&content=" + enc("快来") + "&touserid=0");
        signedInUser();
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_nav_2).performClick();
        waitFor("the topic on the square", () -> visibleTexts(main.getWindow().getDecorView()).contains("有人一起吗"));
        square(main).performItemClick(null, 0, id);
        TocDetailsActivity_ detail = follow(main, TocDetailsActivity_.class);
        waitFor("the topic", () -> visibleTexts(detail.getWindow().getDecorView()).contains("有人一起吗"));
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("小明", "快来")));
        // Two comma-separated image paths become two photo views, and tv_discuss_num counts the
        // single comment.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.layout_photos)).getChildCount());
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_discuss_num)).getText().toString());

        // After the topic is deleted through the API, opening it again must give a toast starting
        // with the deleted-topic text. The tocId extra is an int, so the long id is narrowed.
        api("/v3/tocoption/deletetoc?oauth_token=" + author + "&tocid=" + id);
        startActivity(new Intent(detail, TocDetailsActivity_.class).putExtra("tocId", (int) id));
        waitFor("the deleted topic's notice", () -> lastToast() != null && lastToast().startsWith("此话题已删除，"));
    }

    @Test
    public void likeAndUnlikeTopic() {
        // An empty image string posts a text-only topic.
        long id = postTopic(otherUser("小兰"), "点个赞", "");
        signedInUser();
        TocDetailsActivity_ detail = openTopic(id);
        TextView likes = (TextView) detail.findViewById(R.id.tv_love_num);
        // The first tap likes the topic, moving the label and the backend's fansNum from 0 to 1.
        // The second tap unlikes it back to 0.
        detail.findViewById(R.id.img_islike).performClick();
        waitFor("the like", () -> "1".equals(likes.getText().toString()));
        assertEquals("操作成功", lastToast());
        assertEquals(1, topic(id).get("fansNum").getAsInt());
        detail.findViewById(R.id.img_islike).performClick();
        waitFor("the unlike", () -> "0".equals(likes.getText().toString()));
        // requestsAnswered comes before the backend read, since the label can change before the
        // unlike's request has been answered.
        requestsAnswered();
        assertEquals(0, topic(id).get("fansNum").getAsInt());
    }

    @Test
    public void commentReplyAndDeleteMyComment() {
        String author = otherUser("小红");
        long id = postTopic(author, "周五去哪", "");
        api("/v3/tocoption/toccomment?oauth_token=" + author + "&tocid=" + id + "&content=" + enc("好啊") + "&touserid=0");
        String me = signedInUser().getOauthToken();
        api("/v3/tocoption/toccomment?oauth_token=" + me + "&tocid=" + id + "&content=" + enc("我先来") + "&touserid=0");
        TocDetailsActivity_ detail = openTopic(id);
        EditText message = (EditText) detail.findViewById(R.id.txtMessage);
        // Sending with an empty message box posts nothing. A second later the backend still holds
        // just the two seeded comments.
        detail.findViewById(R.id.btnSend).performClick();
        pass(Duration.ofSeconds(1));
        assertEquals(2, topic(id).getAsJsonArray("report").size());

        ListView list = (ListView) detail.findViewById(R.id.lv_content);
        // Tapping the author's comment at list position 1 turns the input into a reply, with a
        // hint that names the author.
        list.performItemClick(null, 1, 0);
        assertEquals("回复 小红：", message.getHint().toString());
        message.setText("几点");
        detail.findViewById(R.id.btnSend).performClick();
        // The reply prefix is stored as part of the comment's content, which becomes the third
        // comment (index 2). Replying also shows a points toast.
        waitFor("my reply", () -> shownComments(list).contains("回复 小红：几点"));
        assertTrue(ShadowToast.showedToast("恭喜！积分+1"));
        JsonObject reply = topic(id).getAsJsonArray("report").get(2).getAsJsonObject();
        assertEquals("回复 小红：几点", reply.get("reportContent").getAsString());

        // Deleting position 2, my first comment, should leave the author's comment and my reply.
        // The wait needs the shown list to equal the backend's exactly, not just shrink.
        deleteComment(list, 2); // mine, not the last
        waitFor("the list to show what the backend holds", () -> comments(id).size() == 2 && comments(id).equals(shownComments(list)));
        assertEquals(Arrays.asList("好啊", "回复 小红：几点"), shownComments(list));
        assertTrue(ShadowToast.showedToast("已删除"));

        // The author then removes their comment through the API while the screen still lists it.
        // Position 2 now holds my reply, the only comment left on the backend, and deleting it
        // must empty both lists.
        long theirs = topic(id).getAsJsonArray("report").get(0).getAsJsonObject().get("reportId").getAsLong();
        api("/v3/tocoption/deletecomment?oauth_token=" + author + "&commentid=" + theirs);
        deleteComment(list, 2); // the only one left
        waitFor("an empty comment list", () -> comments(id).isEmpty() && shownComments(list).isEmpty());
    }

    @Test
    public void deleteMyTopicOrReportAnothers() {
        long theirs = postTopic(otherUser("小李"), "举报我试试", "");
        AppUser me = signedInUser();
        long mine = postTopic(me.getOauthToken(), "我的话题", "");
        TocDetailsActivity_ other = openTopic(theirs);
        // On another member's topic, tv_report reports it after a confirmation dialog whose
        // message is checked.
        other.findViewById(R.id.tv_report).performClick();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定举报此条话题?", shadowOf(report).getMessage().toString().trim());
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the report", () -> "已举报".equals(lastToast()));

        TocDetailsActivity_ own = openTopic(mine);
        TextView delete = (TextView) own.findViewById(R.id.tv_report);
        // On my own topic the same view reads as delete. Confirming it closes the screen, and the
        // detail request then answers with CODE_ERROR.
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除此条话题?", shadowOf(confirm).getMessage().toString().trim());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the topic to close", own::isFinishing);
        assertEquals("已删除", lastToast());
        waitFor("the topic to be gone", () -> api("/v2/tocdetail?tocid=" + mine).get("code").getAsInt() == ResponseEntity.CODE_ERROR);
    }

    @Test
    public void deleteMyTopicDeletedElsewhere() {
        AppUser me = signedInUser();
        long mine = postTopic(me.getOauthToken(), "已在别处删", "");
        TocDetailsActivity_ own = openTopic(mine);
        // The topic is deleted through the API after the screen has loaded, so the screen still
        // offers deletion. Confirming gets the failure toast, and the screen stays open.
        api("/v3/tocoption/deletetoc?oauth_token=" + me.getOauthToken() + "&tocid=" + mine);
        own.findViewById(R.id.tv_report).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the refusal", () -> "删除失败".equals(lastToast()));
        assertFalse(own.isFinishing());
    }

    @Test
    public void deleteMyCommentDeletedElsewhere() {
        long id = postTopic(otherUser("小王"), "评论没了", "");
        String me = signedInUser().getOauthToken();
        api("/v3/tocoption/toccomment?oauth_token=" + me + "&tocid=" + id + "&content=" + enc("我删过") + "&touserid=0");
        TocDetailsActivity_ detail = openTopic(id);
        // The comment id is read before the API removes it. The screen still lists the comment at
        // position 1; deleting it there gives the failure toast and never the success one.
        long comment = topic(id).getAsJsonArray("report").get(0).getAsJsonObject().get("reportId").getAsLong();
        api("/v3/tocoption/deletecomment?oauth_token=" + me + "&commentid=" + comment);
        deleteComment((ListView) detail.findViewById(R.id.lv_content), 1);
        waitFor("the refusal", () -> "删除失败".equals(lastToast()));
        assertFalse(ShadowToast.showedToast("已删除"));
    }

    @Test
    public void reportTopicDeletedMeanwhile() {
        String author = otherUser("小周");
        long theirs = postTopic(author, "马上就删", "");
        signedInUser();
        TocDetailsActivity_ other = openTopic(theirs);
        // The author deletes the topic after it is open here. Reporting it then gives the
        // report-failed toast and never the reported one.
        api("/v3/tocoption/deletetoc?oauth_token=" + author + "&tocid=" + theirs);
        other.findViewById(R.id.tv_report).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the refusal", () -> "举报失败".equals(lastToast()));
        assertFalse(ShadowToast.showedToast("已举报"));
    }

    @Test
    public void seeWhoLikedTopic() {
        long id = postTopic(otherUser("阿杰"), "谁赞了我", "");
        for (String name : new String[] {"甲", "乙"}) {
            // Each of two fresh members calls tocgz with type=1 on the topic, giving the topic two
            // likers.
            api("/v2/tocgz?oauth_token=" + otherUser(name) + "&tocid=" + id + "&type=1");
        }
        signedInUser();
        TocDetailsActivity_ detail = openTopic(id);
        assertTrue(detail.findViewById(R.id.likelist).isShown());
        // There are six avatar slots and an omit mark. With two likers exactly two of these seven
        // views show, so no spare slot and no omit mark appear.
        int avatars = 0;
        for (int head : new int[] {R.id.follow_head_one, R.id.follow_head_two, R.id.follow_head_three,
                R.id.follow_head_four, R.id.follow_head_five, R.id.follow_head_six, R.id.follow_omit}) {
            if (detail.findViewById(head).isShown()) avatars++;
        }
        assertEquals("an avatar per liker and no omit mark", 2, avatars);
        detail.findViewById(R.id.likelist).performClick();
        ShowListActivity_ likers = follow(detail, ShowListActivity_.class);
        waitFor("the likers", () -> visibleTexts(likers.getWindow().getDecorView()).containsAll(Arrays.asList("甲", "乙")));
        // Once the likers have arrived, the empty view's progress bar must be GONE. Row 0 then
        // opens that member's personal center.
        View loading = likers.findViewById(R.id.empty_view).findViewById(R.id.pb_loading);
        waitFor("the list to leave its loading state", () -> loading.getVisibility() == View.GONE);
        ((ListView) likers.findViewById(R.id.lv_content)).performItemClick(null, 0, 0);
        assertEquals(PersonalCenterActivity_.class.getName(), shadowOf(likers).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewPicturesFullScreen() {
        long id = postTopic(otherUser("小美"), "看图", "/images/v1.jpg,/images/v2.jpg");
        signedInUser();
        TocDetailsActivity_ detail = openTopic(id);
        ((ViewGroup) detail.findViewById(R.id.layout_photos)).getChildAt(1).performClick();
        ShowImagesActivity_ images = follow(detail, ShowImagesActivity_.class);
        TextView counter = (TextView) images.findViewById(R.id.tv_actionbar_right);
        assertEquals("1/2", counter.getText().toString());
        ((ViewPager) images.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals("2/2", counter.getText().toString());

        // An imageUrl of only a comma gives no pictures, and the pager is left with no adapter.
        ShowImagesActivity_ none = startActivity(new Intent(detail, ShowImagesActivity_.class).putExtra("imageUrl", ","));
        assertEquals(null, ((ViewPager) none.findViewById(R.id.viewpager)).getAdapter());
    }

    /** The list of the Topics pane. */
    private static ListView square(MainActivityV2_ main) {
        // The pane is found by type among the main screen's fragments. The error is thrown when
        // none matches, rather than handing back null.
        for (Fragment pane : main.getSupportFragmentManager().getFragments()) {
            if (pane instanceof MainV2HiBarFragment) {
                return (ListView) pane.getView().findViewById(R.id.lv_content);
            }
        }
        throw new AssertionError("no Topics pane");
    }

    /** Opens a topic as a row of the square does, once it has loaded. */
    private static TocDetailsActivity_ openTopic(long id) {
        TocDetailsActivity_ detail = startActivity(new Intent(RuntimeEnvironment.getApplication(), TocDetailsActivity_.class)
                .putExtra("tocId", (int) id));
        // Visible ly_all marks loaded content. Without the wait below, a second load could change
        // the screen during the test.
        waitFor("the topic to load", () -> detail.findViewById(R.id.ly_all).getVisibility() == View.VISIBLE);
        requestsAnswered(); // the screen loads once on create and again on resume
        return detail;
    }

    /** Taps a comment of mine in the list and confirms its deletion. */
    private static void deleteComment(ListView list, int position) {
        // The dialog message is checked before confirming, so tapping a row that opens any other
        // dialog fails here and deletes nothing.
        list.performItemClick(null, position, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除此条评论?", shadowOf(confirm).getMessage().toString().trim());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The comments a topic's screen lists, oldest first. */
    private static List<String> shownComments(ListView list) {
        List<String> shown = new ArrayList<>();
        // Header and footer rows are skipped, so only comment rows are read. Each of those is cast
        // to the TocReportItem the adapter holds.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            shown.add(((TocDetailItemEntity.TocReportItem) list.getItemAtPosition(i)).getReportContent());
        }
        return shown;
    }

    /** The comments the backend holds for a topic, oldest first. */
    private static List<String> comments(long id) {
        List<String> held = new ArrayList<>();
        // The report array of the topic detail holds its comments, and each entry's reportContent
        // is the text.
        topic(id).getAsJsonArray("report").forEach(c -> held.add(c.getAsJsonObject().get("reportContent").getAsString()));
        return held;
    }

    private static JsonObject topic(long id) {
        // The detail answer's result object is also where the tests read fansNum and the report
        // array.
        return api("/v2/tocdetail?tocid=" + id).getAsJsonObject("result");
    }

    private static String enc(String text) {
        try {
            // Java requires every runtime to support UTF-8, so the exception only wraps an
            // impossible case.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** Another member, with a nickname; returns the token of a session of theirs. */
    private static String otherUser(String nickname) {
        // Makes an account, opens a session with authorize, and sets the nickname that screens
        // then display. The returned token is used to act as that member in later calls.
        String telephone = newAccount("secret1");
        String token = api("/v2/authorize?telephone=" + telephone + "&password=blob").getAsJsonObject("result").get("token").getAsString();
        api("/v2/userinfo?oauth_token=" + token + "&nickname=" + enc(nickname));
        return token;
    }

    private static long postTopic(String token, String text, String images) {
        // images is a comma-separated list of paths, empty for a text-only topic. The new topic's
        // tocid is returned.
        return api("/v2/picart?oauth_token=" + token + "&text=" + enc(text) + "&image=" + enc(images))
                .getAsJsonObject("result").get("tocid").getAsLong();
    }

    private static MediaRecorder recorderOf(PushImageVoiceActivity push) throws ReflectiveOperationException {
        // getDeclaredField only sees fields declared by the named class, so PushImageVoiceActivity
        // is used rather than its generated subclass.
        Field recorder = PushImageVoiceActivity.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        return (MediaRecorder) recorder.get(push);
    }

    private static void writePng(File file) throws IOException {
        // The pictures directory may not exist yet, so it is created before an 8×8 RGB image is
        // written as PNG.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** A small picture in the device's gallery. */
    private static String picture(String name) throws IOException {
        // Files go to the public Pictures directory, which is valid only once storage is mounted
        // in sdCardMounted.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        writePng(file);
        return file.getAbsolutePath();
    }

    /** Opens the multi-picture picker from imgbtn_add and hands back the chosen paths as the picker does. */
    private static void pickPictures(Activity activity, String... paths) {
        // imgbtn_add must start MultiImageSelectorActivity for result. The paths come back under
        // EXTRA_RESULT as an ArrayList, delivered by receiveResult as the activity's result.
        activity.findViewById(R.id.imgbtn_add).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        for (String path : paths) {
            chosen.add(path);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));
    }
}
