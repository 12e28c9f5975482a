/*
 * Drives the hire-a-service screens end to end under Robolectric against a test backend. The tests
 * publish services, browse and filter them, book them, and move orders through accept, serve,
 * cancel, refund and confirm. Setup that is not under test goes straight to the server through
 * api(), as in publish() and order(). The step under test is clicked on screen, then checked by
 * its toast and by reading the server's state back. Sub-screens hand their answers back through
 * returnResult(), and confirm dialogs are taken as the latest dialog, so both must follow right
 * after the click that starts them.
 */
package com.solnorel.android.nightclub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnorel.android.nightclub.AppTestBase;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MainActivityV2_;
import com.solnorel.android.nightclub.activity.order.MainOrderActivity_;
import com.solnorel.android.nightclub.activity.order.MyBuyServiceHisBegToRewardDetailActivity_;
import com.solnorel.android.nightclub.activity.order.MyIssueActivity_;
import com.solnorel.android.nightclub.activity.order.SellOrderActivity_;
import com.solnorel.android.nightclub.activity.pay.PayDemoActivity_;
import com.solnorel.android.nightclub.activity.renttime.RentTimeSellActivity_;
import com.solnorel.android.nightclub.activity.renttime.RentTimeSellDetailsActivity_;
import com.solnorel.android.nightclub.activity.renttime.RentTimeSellOrder_;
import com.solnorel.android.nightclub.activity.renttime.RentTimeSettingAddressActivity_;
import com.solnorel.android.nightclub.activity.renttime.RentTimeSettingServiceActivity_;
import com.solnorel.android.nightclub.activity.renttime.RentTimeSettingTimeActivity_;
import com.solnorel.android.nightclub.manager.AppUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The market of services for hire, from publishing a service to moving its order through its states. */
public class RentTimeJobsTest extends AppTestBase {

    @Test
    public void browseServicesAsGuest() {
        // The service is published while signed in and the user is then signed out, so the list is
        // read as a guest and a click on the row must stop at the sign-in prompt instead of
        // opening details.
        long id = publish(signedInUser(), "唱歌两小时", 1, 2);
        signOut();
        ListView list = (ListView) rentPane(launch()).findViewById(R.id.lv_content);
        // Position 0 of this list is the header holding the filter tabs, so the first service sits
        // at position 1; every check on this list uses that offset.
        waitFor("the service in the list", () -> list.getAdapter().getCount() > 1 && serviceIdOfRow(list, 1) == id);
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("请先登录", lastToast());
    }

    @Test
    public void filterServicesByCategory() {
        AppUser seller = signedInUser();
        // Class 1 and class 2 put the two services in different categories, so the drinking filter
        // can be checked to keep one and drop the other.
        long drink = publish(seller, "陪喝两杯", 1, 2);
        long song = publish(seller, "陪唱K", 2, 2);
        View pane = rentPane(launch());
        ListView list = (ListView) pane.findViewById(R.id.lv_content);
        waitFor("the services in the list", () -> list.getAdapter().getCount() > 2);
        list.findViewById(R.id.img_drink).performClick();
        waitFor("the drinking service first", () -> list.getAdapter().getCount() > 1 && serviceIdOfRow(list, 1) == drink);
        // Every row after the header is checked, not just the first, so a filter that only
        // reordered the list would fail here.
        for (int i = 1; i < list.getAdapter().getCount(); i++) assertTrue(serviceIdOfRow(list, i) != song);
        assertFalse(pane.findViewById(R.id.empty_view).isShown());

        list.findViewById(R.id.button_reward).performClick(); // nobody offers a reward: a filter that matches nothing
        waitFor("the empty state", () -> list.getAdapter().getCount() == 1 && pane.findViewById(R.id.empty_view).isShown());
        // The request count is taken once the empty answer is in, and a second of time then
        // passes; an equal count afterwards means the empty answer did not make the list ask
        // again.
        requestsAnswered();
        long sent = requestsSent();
        pass(Duration.ofSeconds(1));
        requestsAnswered();
        assertEquals("no request after the empty answer", sent, requestsSent());
    }

    @Test
    public void aShortListAsksForTheNextPageOnlyOnce() {
        long id = publish(signedInUser(), "唱歌两小时", 1, 2);
        ListView list = (ListView) rentPane(launch()).findViewById(R.id.lv_content);
        waitFor("the service in the list", () -> list.getAdapter().getCount() > 1 && serviceIdOfRow(list, 1) == id);
        list.setSelection(list.getAdapter().getCount() - 1); // the last row on screen asks for the next page, which is empty
        pass(Duration.ofSeconds(1));
        requestsAnswered();
        // The count is taken only after the first next-page request is answered, so the second
        // layout pass is measured on its own: any new request or added row means the empty page
        // did not stop further loading.
        long sent = requestsSent();
        int rows = list.getAdapter().getCount();
        list.requestLayout(); // another layout pass with the last row on screen
        pass(Duration.ofSeconds(1));
        requestsAnswered();
        assertEquals("no request after the empty next page", sent, requestsSent());
        assertEquals(rows, list.getAdapter().getCount());
    }

    @Test
    public void publishServiceFromTheRentPane() throws IOException {
        AppUser seller = signedInUser();
        MainActivityV2_ main = launch();
        View issue = rentPane(main).findViewById(R.id.imgbtn_actionbar_issue);
        assertTrue("the only way to the sell screen shows", issue.isShown());
        List<String> texts = visibleTexts(rentPane(main));
        // visibleTexts collects the pane's shown strings; the frequency count on the reward label
        // catches a second copy that contains() alone would miss.
        assertTrue(texts.contains("发布服务") && texts.contains("发布"));
        assertEquals("only the list header's tabs", 1, Collections.frequency(texts, "悬赏"));
        issue.performClick();
        RentTimeSellActivity_ sell = follow(main, RentTimeSellActivity_.class);
        fillSellForm(sell);
        // Online hides the address row and offline brings it back; the form ends offline, so the
        // address typed in fillSellForm is the one sent.
        sell.findViewById(R.id.tv_online).performClick();
        assertFalse("an online service needs no address", sell.findViewById(R.id.layout_switch_city).isShown());
        sell.findViewById(R.id.offline).performClick();
        assertTrue(sell.findViewById(R.id.layout_switch_city).isShown());
        sell.findViewById(R.id.tv_issue).performClick();
        waitFor("the service published", () -> "发布服务成功".equals(lastToast()));
        follow(sell, MainActivityV2_.class);
        // The server's copy is read back: the 50 and 小时 typed in fillSellForm must arrive as money
        // and unit, and the address screen's text as address.
        JsonObject mine = api("/v3/order/myReleaseService?oauth_token=" + seller.getOauthToken()).getAsJsonObject("result");
        JsonObject row = mine.getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("50", row.get("money").getAsString());
        assertEquals("小时", row.get("unit").getAsString());
        assertEquals("西湖区文三路1号", row.get("address").getAsString());
    }

    @Test
    public void publishChecksEachField() throws IOException {
        signedInUser();
        // whichActivty, spelled as the screen reads it, is set to 1; the sell screen is opened
        // directly instead of through the rent pane.
        RentTimeSellActivity_ sell = startActivity(new Intent(RuntimeEnvironment.getApplication(), RentTimeSellActivity_.class)
                .putExtra("whichActivty", 1));
        // The checks run in order: the empty form reports the missing service first. Each later
        // step makes the previous field valid before breaking the next, so each toast names one
        // field.
        sell.findViewById(R.id.tv_issue).performClick();
        assertEquals("请选择你的服务", lastToast());
        fillSellForm(sell);
        // 2001 is one above the cap named in the toast; 0 then checks the lower bound.
        type(sell, R.id.et_money, "2001");
        sell.findViewById(R.id.tv_issue).performClick();
        assertEquals("金额不得超过2000", lastToast());
        type(sell, R.id.et_money, "0");
        sell.findViewById(R.id.tv_issue).performClick();
        assertEquals("请设置正确的金额", lastToast());
        type(sell, R.id.et_money, "50");
        type(sell, R.id.et_perwhat, "桶");
        sell.findViewById(R.id.tv_issue).performClick();
        assertEquals("请输入正确的计量单位", lastToast());

        // The address screen checks its own fields before finishing. The phone is cleared before
        // the one-character address is typed, so the phone error is not the one reported.
        sell.findViewById(R.id.tv_switchcity).performClick();
        RentTimeSettingAddressActivity_ address = follow(sell, RentTimeSettingAddressActivity_.class);
        type(address, R.id.et_phone, "12345");
        address.findViewById(R.id.tv_actionbar_right).performClick();
        assertEquals("请输入正确的手机号", lastToast());
        type(address, R.id.et_phone, "");
        type(address, R.id.et_address, "杭");
        address.findViewById(R.id.tv_actionbar_right).performClick();
        assertEquals("请输入详细的地址", lastToast());
    }

    @Test
    public void publishAgainAfterTheServerRefusesIt() throws IOException {
        AppUser seller = signedInUser();
        RentTimeSellActivity_ sell = startActivity(new Intent(RuntimeEnvironment.getApplication(), RentTimeSellActivity_.class)
                .putExtra("whichActivty", 1));
        fillSellForm(sell);
        sell.findViewById(R.id.tv_online).performClick();
        // A blank description with the online switch gets past the screen's own checks and reaches
        // the server, whose refusal names the missing desc. The retry then fixes the text on the
        // same screen.
        type(sell, R.id.et_description, "   ");
        sell.findViewById(R.id.tv_issue).performClick();
        waitFor("the refusal", () -> "缺少参数desc".equals(lastToast()));
        sell.findViewById(R.id.offline).performClick();
        type(sell, R.id.et_description, "KTV 唱歌");
        sell.findViewById(R.id.tv_issue).performClick();
        waitFor("the service published", () -> "发布服务成功".equals(lastToast()));
        JsonObject row = api("/v3/order/myReleaseService?oauth_token=" + seller.getOauthToken())
                .getAsJsonObject("result").getAsJsonArray("content").get(0).getAsJsonObject();
        // The picture was attached once and the form was sent twice, so a single image shows the
        // refused attempt left no extra upload on the published service.
        assertEquals("one picture, uploaded once", 1, row.getAsJsonArray("img").size());
        assertEquals("西湖区文三路1号", row.get("address").getAsString());
    }

    @Test
    public void readAndReportAService() {
        long id = publish(signedInUser(), "陪看电影", 3, 2);
        signedInUser();
        RentTimeSellDetailsActivity_ detail = openDetail(id);
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("陪看电影"));
        // The price line joins the published price 50 and unit 小时 as 50元/小时.
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("50元/小时"));
        detail.findViewById(R.id.tv_report).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The report goes through a confirm dialog; its question is checked before bt_confirm
        // sends the report.
        assertEquals("确定要举报此服务吗？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertEquals("已举报", lastToast());
    }

    @Test
    public void shareAServiceToWeChat() throws IOException {
        AppUser seller = signedInUser();
        RentTimeSellActivity_ sell = startActivity(new Intent(RuntimeEnvironment.getApplication(), RentTimeSellActivity_.class)
                .putExtra("whichActivty", 1));
        fillSellForm(sell);
        sell.findViewById(R.id.tv_issue).performClick();
        waitFor("the service published", () -> "发布服务成功".equals(lastToast()));
        JsonObject mine = api("/v3/order/myReleaseService?oauth_token=" + seller.getOauthToken()).getAsJsonObject("result");
        // The on-screen publish does not hand back an id, so the sid is read from the first row of
        // the seller's released services.
        RentTimeSellDetailsActivity_ detail = openDetail(mine.getAsJsonArray("content").get(0).getAsJsonObject().get("sid").getAsLong());
        shareToWeChat(detail, detail.findViewById(R.id.imgbtn_actionbar_right));
    }

    @Test
    public void bookAnOfflineService() {
        long id = publish(signedInUser(), "一起吃饭", 6, 2);
        AppUser buyer = signedInUser();
        RentTimeSellOrder_ order = openBooking(id);
        // Minus is refused with a toast, so the quantity starts at 1. The later plus makes it 2.
        order.findViewById(R.id.bt_sub).performClick();
        assertEquals("再减就变负的啦~~", lastToast());
        // Submit is pressed with each required field missing in turn: first the time, then the
        // address. Each toast names the next gap.
        order.findViewById(R.id.bt_push).performClick();
        assertEquals("请选择服务时间", lastToast());
        chooseTomorrowNine(order);
        order.findViewById(R.id.bt_push).performClick();
        assertEquals("请填写服务地址", lastToast());
        order.findViewById(R.id.bt_add).performClick();
        order.findViewById(R.id.bt_address).performClick();
        RentTimeSettingAddressActivity_ address = follow(order, RentTimeSettingAddressActivity_.class);
        type(address, R.id.et_name, "小王");
        type(address, R.id.et_address, "西湖区文三路1号");
        address.findViewById(R.id.tv_actionbar_right).performClick();
        returnResult(order, address);
        // The second press comes while the first submission is pending, and must be turned away
        // with the already-submitted toast instead of making a second order.
        order.findViewById(R.id.bt_push).performClick();
        order.findViewById(R.id.bt_push).performClick();
        assertEquals("已提交订单，请勿重复提交", lastToast());
        waitFor("the order made", () -> "已生成订单".equals(lastToast()));
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(PayDemoActivity_.class.getName(), pay.getComponent().getClassName());
        // The amount sent to the pay screen is price times quantity: 50 × 2 gives "100".
        assertEquals("100", pay.getStringExtra("valuePrice"));
        JsonObject row = orders(buyer, "myServiceList").get(0).getAsJsonObject();
        // The new order is in state 0 on the server, the state the order detail shows as awaiting
        // payment, and it carries the quantity 2 chosen on screen.
        assertEquals(0, row.get("state").getAsInt());
        assertEquals(2, row.get("serviceNum").getAsInt());
    }

    @Test
    public void takeAServiceOffTheMarket() {
        AppUser seller = signedInUser();
        long id = publish(seller, "陪逛街", 8, 2);
        MyIssueActivity_ issues = startActivity(new Intent(RuntimeEnvironment.getApplication(), MyIssueActivity_.class));
        ListView list = (ListView) issues.findViewById(R.id.lv_content);
        waitFor("my services", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // clickInRow builds row 0 from the adapter, so the row need not be on screen. The server
        // is then polled through serviceState until the service reaches state 1; -1 would mean it
        // was not found.
        clickInRow(list, 0, R.id.bt_state_down, "你确定要下架此服务吗？");
        waitFor("the service unlisted", () -> serviceState(seller, id) == 1);
    }

    @Test
    public void buyerCancelsAnUnpaidOrderAndRefundsAPaidOne() {
        // serviceType 1 here, against 2 in the booking test; these order tests create orders
        // straight through order() instead of the booking screen.
        long id = publish(signedInUser(), "陪运动", 5, 1);
        AppUser buyer = signedInUser();
        long unpaid = order(buyer, id);
        MainOrderActivity_ mine = startActivity(new Intent(RuntimeEnvironment.getApplication(), MainOrderActivity_.class));
        ListView list = (ListView) mine.findViewById(R.id.lv_content);
        waitFor("my purchases", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        clickInRow(list, 0, R.id.bt_cancel_order, "你确定要取消订单吗？");
        // Cancelling an unpaid order moves it to state 4 on the server.
        waitFor("the order cancelled", () -> orderState(buyer, unpaid) == 4);

        long paid = order(buyer, id);
        // The payment reference joins the fixed prefix, the buyer's id and the order id; the
        // assertion requires the backend to accept it.
        assertTrue(backend.confirmPayment("求赏-" + buyer.getUserId() + "-" + paid));
        // The waiting tab is opened, and the test waits until row 0 holds the paid order, so the
        // refund is pressed on that order and not on the cancelled one.
        mine.findViewById(R.id.layout_tab_waitorder).performClick();
        waitFor("the paid order", () -> orderIdOfRow(list, 0) == paid);
        clickInRow(list, 0, R.id.bt_refund, "你确定要申请退款吗？");
        // Asking for a refund moves the paid order to state 5.
        waitFor("the refund", () -> orderState(buyer, paid) == 5);
    }

    @Test
    public void sellerAcceptsAndServesThenBuyerConfirms() {
        AppUser seller = signedInUser();
        long id = publish(seller, "陪聊天", 7, 1);
        AppUser buyer = signedInUser();
        long oid = order(buyer, id);
        backend.confirmPayment("求赏-" + buyer.getUserId() + "-" + oid);
        // The seller signs back in to act on orders for their service; from here on, the seller's
        // token reads the order state.
        signIn(seller.getMobile(), "secret1");
        SellOrderActivity_ sold = startActivity(new Intent(RuntimeEnvironment.getApplication(), SellOrderActivity_.class));
        ListView list = (ListView) sold.findViewById(R.id.lv_content);
        waitFor("orders on my services", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        clickInRow(list, 0, R.id.bt_order_receiving, "立即接单，按约定提供服务！");
        // Accepting gives state 2, marking served gives 3, and the buyer's confirmation gives 10.
        // Each step waits for the server before the next button, which acts on the new state.
        waitFor("the order accepted", () -> orderState(seller, oid) == 2);
        clickInRow(list, 0, R.id.bt_service_yet, "确定已完成服务？");
        waitFor("the order served", () -> orderState(seller, oid) == 3);

        signIn(buyer.getMobile(), "secret1");
        MainOrderActivity_ mine = startActivity(new Intent(RuntimeEnvironment.getApplication(), MainOrderActivity_.class));
        ListView bought = (ListView) mine.findViewById(R.id.lv_content);
        waitFor("my purchases", () -> bought.getAdapter() != null && bought.getAdapter().getCount() > 0);
        clickInRow(bought, 0, R.id.bt_confirm, "确定完成此订单？");
        waitFor("the order completed", () -> orderState(buyer, oid) == 10);
    }

    @Test
    public void followOneOrderFromBothSides() {
        AppUser seller = signedInUser();
        long id = publish(seller, "陪喝酒", 1, 2);
        AppUser buyer = signedInUser();
        long oid = order(buyer, id);
        // openOrder passes type 1 for the buyer and type 2 for the seller on the same order id;
        // the same bt_right pays for the buyer and accepts for the seller.
        MyBuyServiceHisBegToRewardDetailActivity_ asBuyer = openOrder(oid, 1);
        waitFor("the state", () -> visibleTexts(asBuyer.getWindow().getDecorView()).contains("待付款"));
        List<String> texts = visibleTexts(asBuyer.getWindow().getDecorView());
        assertTrue("an offline service shows the seller's phone row alone", texts.contains("联系电话") && !texts.contains("暂无电话"));
        asBuyer.findViewById(R.id.bt_right).performClick();
        assertEquals(PayDemoActivity_.class.getName(), shadowOf(asBuyer).getNextStartedActivity().getComponent().getClassName());

        backend.confirmPayment("求赏-" + buyer.getUserId() + "-" + oid);
        signIn(seller.getMobile(), "secret1");
        MyBuyServiceHisBegToRewardDetailActivity_ asSeller = openOrder(oid, 2);
        waitFor("the state", () -> visibleTexts(asSeller.getWindow().getDecorView()).contains("对方已付款，请接单"));
        asSeller.findViewById(R.id.bt_right).performClick();
        // The accept dialog's text is not checked, so null skips the question check in
        // confirmDialog.
        confirmDialog(null);
        waitFor("the order accepted", () -> orderState(seller, oid) == 2);

        SellOrderActivity_ sold = startActivity(new Intent(RuntimeEnvironment.getApplication(), SellOrderActivity_.class));
        ListView list = (ListView) sold.findViewById(R.id.lv_content);
        waitFor("orders on my services", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // An accepted order cancelled from the seller's list ends in state 6, unlike the state 4
        // of an unpaid order cancelled by the buyer.
        clickInRow(list, 0, R.id.bt_order_cancel, "确定取消订单吗？");
        waitFor("the accepted order cancelled", () -> orderState(seller, oid) == 6);
    }

    @Test
    public void openAnOrderFromTheRewardsTab() {
        AppUser owner = signedInUser();
        // The reward is created with type=1 and no picture, unit or address, unlike publish(). Its
        // id comes back in other, as does the bounty order's number.
        String reward = api("/v3/userService/addService?oauth_token=" + owner.getOauthToken() + "&desc=" + enc("陪唱歌")
                + "&price=50&serviceType=1&type=1&classId=2&monAndSunday=111111111111111111111").get("other").getAsString();
        AppUser buyer = signedInUser();
        String orderNum = api("/v3/order/addBountyOrder?oauth_token=" + buyer.getOauthToken() + "&serviceId=" + reward
                + "&serviceNum=1").get("other").getAsString();
        MainOrderActivity_ mine = startActivity(new Intent(RuntimeEnvironment.getApplication(), MainOrderActivity_.class));
        mine.findViewById(R.id.tv_rewardother).performClick();
        // The fragment tagged myReward is looked up after the tab click that shows it.
        ListView list = (ListView) mine.getSupportFragmentManager().findFragmentByTag("myReward").getView()
                .findViewById(R.id.lv_content);
        waitFor("my reward orders", () -> list.getAdapter().getCount() > 0);
        // performItemClick with a null view still calls the list's item listener, so no row needs
        // to be laid out.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(MyBuyServiceHisBegToRewardDetailActivity_.class.getName(), detail.getComponent().getClassName());
        // Everything after the first 14 characters of the returned order number, parsed as an int,
        // must equal the orderId the detail screen is started with.
        assertEquals(Integer.parseInt(orderNum.substring(14)), detail.getIntExtra("orderId", 0));
    }

    // ---- helpers ----

    private static View rentPane(MainActivityV2_ main) {
        // Scans the main screen's support fragments for MainV2RentTimeFragment and returns its
        // view. The pane must be attached when launch returns, or the AssertionError names it.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.solnorel.android.nightclub.fragment.MainV2RentTimeFragment) return f.getView();
        }
        throw new AssertionError("no rent pane");
    }

    /** A listed service of the user's, published as the sell screen would send it; returns its id. */
    private static long publish(AppUser user, String desc, int classId, int serviceType) {
        // Sets the user's nickname and sex before posting the service. Price 50, unit 小时 and the
        // address are fixed, so every published service reads 50元/小时.
        api("/v2/userInfo?oauth_token=" + user.getOauthToken() + "&nickname=" + enc("小美") + "&sex=2");
        JsonObject answer = api("/v3/userService/addService?oauth_token=" + user.getOauthToken() + "&desc=" + enc(desc)
                + "&img=/nightclub/a.jpg&price=50&company=" + enc("小时") + "&serviceType=" + serviceType
                + "&serviceObject=0&address=" + enc("西湖区文三路") + "&type=2&classId=" + classId
                + "&monAndSunday=111111111111111111111");
        // The server returns the new service id as a string in other.
        return Long.parseLong(answer.get("other").getAsString());
    }

    /** An unpaid order of one on the service, as the booking screen sends it; returns its id. */
    private static long order(AppUser buyer, long serviceId) {
        // The service time is a fixed future date and the quantity is 1. Row 0 of the buyer's list
        // is taken as the new order, which holds only if that list puts the newest order first.
        api("/v3/userService/addServiceOrder?oauth_token=" + buyer.getOauthToken() + "&serviceId=" + serviceId
                + "&serviceTime=" + enc("2030-01-01 9:00") + "&serviceNum=1&msgToUser=hi");
        return orders(buyer, "myServiceList").get(0).getAsJsonObject().get("id").getAsLong();
    }

    private static com.google.gson.JsonArray orders(AppUser user, String list) {
        // state=0 is sent for every list read through this helper.
        return api("/v3/userService/" + list + "?oauth_token=" + user.getOauthToken() + "&state=0")
                .getAsJsonObject("result").getAsJsonArray("content");
    }

    /**
     * Reads one order's state from the detail endpoint with the given user's token; tests poll it
     * after each button.
     */
    private static int orderState(AppUser user, long oid) {
        return api("/v3/order/yueOrderDetails?oauth_token=" + user.getOauthToken() + "&oId=" + oid)
                .getAsJsonObject("result").get("state").getAsInt();
    }

    private static int serviceState(AppUser user, long id) {
        // Looks for the id among the user's released services and returns that row's state.
        for (com.google.gson.JsonElement e : api("/v3/order/myReleaseService?oauth_token=" + user.getOauthToken())
                .getAsJsonObject("result").getAsJsonArray("content")) {
            if (e.getAsJsonObject().get("sid").getAsLong() == id) return e.getAsJsonObject().get("state").getAsInt();
        }
        // -1 is returned when no row has that sid, and no expected state in these tests matches
        // it.
        return -1;
    }

    private static String enc(String s) {
        // UnsupportedEncodingException is an IOException, and every JVM supports UTF-8, so the
        // catch only turns the checked exception into a test failure. Spaces become '+'.
        try {
            return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void signOut() {
        // Clears AppManager's current user, so the screens that follow run with no one signed in.
        com.solnorel.android.nightclub.manager.AppManager.getInstance().clearCurrentUser();
    }

    private static RentTimeSellDetailsActivity_ openDetail(long id) {
        // The id travels as an int extra named ServiceId, so the long id is narrowed; OrderNum 0
        // goes along. Callers get the screen only once full_ly is visible.
        RentTimeSellDetailsActivity_ detail = startActivity(new Intent(RuntimeEnvironment.getApplication(),
                RentTimeSellDetailsActivity_.class).putExtra("ServiceId", (int) id).putExtra("OrderNum", 0));
        waitFor("the service details", () -> detail.findViewById(R.id.full_ly).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static RentTimeSellOrder_ openBooking(long id) {
        // The booking screen is reached as a user reaches it, through the detail screen's
        // appointment button; follow picks up the activity that click started.
        RentTimeSellDetailsActivity_ detail = openDetail(id);
        detail.findViewById(R.id.tv_appointment).performClick();
        return follow(detail, RentTimeSellOrder_.class);
    }

    private static MyBuyServiceHisBegToRewardDetailActivity_ openOrder(long oid, int type) {
        // orderId is narrowed to int as in openDetail. The tests use type 1 for the buyer and 2
        // for the seller.
        return startActivity(new Intent(RuntimeEnvironment.getApplication(), MyBuyServiceHisBegToRewardDetailActivity_.class)
                .putExtra("orderId", (int) oid).putExtra("type", type));
    }

    /** The time dialog: tomorrow's tab, then its first slot. */
    private static void chooseTomorrowNine(Activity order) {
        // The three day labels are checked before clicking, so a dialog with other tabs fails here
        // instead of picking a wrong slot.
        order.findViewById(R.id.layout_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("今天", "明天", "后天")));
        dialog.findViewById(R.id.lybt_two).performClick();
        dialog.findViewById(R.id.bt_timeone).performClick();
    }

    /** Category, description, a picture from the device, price, unit, times and an address, each on its screen. */
    private static void fillSellForm(RentTimeSellActivity_ sell) throws IOException {
        // Each sub-screen is confirmed and then handed back through returnResult before the next
        // field, since the sell screen only sees its answer then. tv_item2 picks the category, and
        // the time screen is confirmed as it opens.
        sell.findViewById(R.id.tv_service).performClick();
        RentTimeSettingServiceActivity_ service = follow(sell, RentTimeSettingServiceActivity_.class);
        service.findViewById(R.id.tv_item2).performClick();
        returnResult(sell, service);
        type(sell, R.id.et_description, "KTV 唱歌，会唱老歌");
        pickAPicture(sell);
        type(sell, R.id.et_money, "50");
        type(sell, R.id.et_perwhat, "小时");
        sell.findViewById(R.id.tv_showtime).performClick();
        RentTimeSettingTimeActivity_ time = follow(sell, RentTimeSettingTimeActivity_.class);
        time.findViewById(R.id.tv_actionbar_right).performClick();
        returnResult(sell, time);
        sell.findViewById(R.id.tv_switchcity).performClick();
        RentTimeSettingAddressActivity_ address = follow(sell, RentTimeSettingAddressActivity_.class);
        type(address, R.id.et_name, "小王");
        type(address, R.id.et_address, "西湖区文三路1号");
        address.findViewById(R.id.tv_actionbar_right).performClick();
        returnResult(sell, address);
    }

    private static void pickAPicture(Activity sell) throws IOException {
        // The shadow environment reports external storage as mounted, so the public Pictures
        // directory can be written. A 40×30 PNG is saved there, which gives the device one picture
        // before the picker opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "me.png"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sell.findViewById(R.id.imgbtn_add).performClick();
        MultiImageSelectorActivity picker = follow(sell, MultiImageSelectorActivity.class);
        // The picker's list is the first ListView in its view tree. Item 0 is chosen, then every
        // TextView whose text starts with 确定 is clicked to confirm the choice.
        ListView images = find(picker.getWindow().getDecorView(), ListView.class);
        images.performItemClick(null, 0, 0);
        for (View v : all(picker.getWindow().getDecorView())) {
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("确定")) v.performClick();
        }
        returnResult(sell, picker);
    }

    /** Hands the finished sub-screen's result back to the screen that started it. */
    private static void returnResult(Activity caller, Activity sub) {
        // The sub-screen must have called finish; the message carries the last toast, so a refused
        // form reports its reason. receiveResult then delivers the result code and data to the
        // caller, matched by the intent that started the sub-screen.
        assertTrue(sub.getClass().getSimpleName() + " stayed open: " + lastToast(), sub.isFinishing());
        shadowOf(caller).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    /** Clicks a button in a list row, checks the confirm dialog's question and confirms. */
    private static void clickInRow(ListView list, int position, int button, String question) {
        // The row is built fresh by getView with no view to reuse, so rows off screen work too;
        // the click reaches whatever listener the adapter set on the button.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(button).performClick();
        confirmDialog(question);
    }

    private static void confirmDialog(String question) {
        // Takes the most recent dialog, so it must run right after the click that opens one; a
        // null question skips the text check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (question != null) {
            assertEquals(question, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        }
        dialog.findViewById(R.id.bt_confirm).performClick();
    }

    private static long serviceIdOfRow(ListView list, int position) {
        // The item is cast to the rent list's entity; on that list position 0 is the header, so
        // callers pass positions from 1.
        Object item = list.getAdapter().getItem(position);
        return ((com.solnorel.android.nightclub.webapi.entity.RentTimeItemEntity) item).getId();
    }

    private static long orderIdOfRow(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        return ((com.solnorel.android.nightclub.webapi.entity.OrderItemEntity) item).getId();
    }

    /**
     * setText replaces the whole field, so an empty string clears it, as in the phone check.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Returns the first match in the breadth-first order that all() yields, so the outermost
        // view of the type wins.
        for (View v : all(root)) {
            if (type.isInstance(v)) return type.cast(v);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static java.util.List<View> all(View root) {
        java.util.List<View> views = new java.util.ArrayList<>();
        views.add(root);
        // Children are appended to the very list being walked. The index loop reads the size on
        // each pass, so it also visits the views just added, which an iterator would reject.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) views.get(i);
                for (int j = 0; j < g.getChildCount(); j++) views.add(g.getChildAt(j));
            }
        }
        return views;
    }
}
