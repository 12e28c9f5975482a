/*
 * Tests the wallet screens against the backend: balance and points, payout binding and withdrawal,
 * bills, and the invitation family. Money is not set directly but earned. earn signs up a buyer,
 * who orders and pays for a service the seller adds, and then walks the order to completion so the
 * price lands in the seller's wallet. account runs the SMS sign-up flow, optionally with an
 * invitation code, and that is how family members are made. Screens are reached through the main
 * menu via openWallet or started directly, and results are read both from views with text and from
 * the backend with wallet.
 */
package com.solnorel.android.nightclub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnorel.android.nightclub.AppTestBase;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MainActivityV2_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.activity.wallet.MyFamilyActvity_;
import com.solnorel.android.nightclub.activity.wallet.WalletActivty_;
import com.solnorel.android.nightclub.activity.wallet.WalletBillActivity_;
import com.solnorel.android.nightclub.activity.wallet.WalletBillDetailsActivity_;
import com.solnorel.android.nightclub.activity.wallet.WithdrawCashActivity_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Wallet, Alipay binding and withdrawal, bills, family. */
public class WalletJobsTest extends AppTestBase {

    @Test
    public void walletShowsBalanceAndOpensThePointsShop() {
        signedInUser();
        WalletActivty_ wallet = openWallet();
        // A new user's wallet shows 0.00 and 0 points. Tapping the points starts a screen whose
        // URL extra is UrlManager.scoreStore().
        waitFor("the balance", () -> text(wallet, R.id.tv_money).equals("0.00"));
        assertEquals("0", text(wallet, R.id.tv_score));
        wallet.findViewById(R.id.tv_score).performClick();
        assertEquals(UrlManager.scoreStore(), shadowOf(wallet).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void walletNeedsSignIn() {
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_sliding_menu_buy).performClick();
        // This is the same 300 ms pause openWallet uses before the started screen is checked, and
        // a guest is sent to sign-in. Starting the wallet directly without a session gives the
        // sign-in-again toast.
        pass(Duration.ofMillis(300));
        follow(main, SigninActivity_.class);
        startActivity(new android.content.Intent(main, WalletActivty_.class));
        assertEquals("登录异常，请重新登录", lastToast());
    }

    @Test
    public void bindAlipayAndWithdrawCash() {
        AppUser me = signedInUser();
        // 100 is earned, then 60 withdrawn, which leaves 40.00 on screen and 40.0 in the backend.
        earn(me, 100);
        WalletActivty_ wallet = openWallet();
        wallet.findViewById(R.id.bt_draw_cash).performClick();
        WithdrawCashActivity_ draw = follow(wallet, WithdrawCashActivity_.class);
        waitFor("the balance", () -> text(draw, R.id.tv_money).equals("100.00"));
        draw.findViewById(R.id.ll_bind_alipay).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.tv_content)).setText(me.getMobile());
        dialog.findViewById(R.id.bt_confirm).performClick();
        waitFor("the bound account", () -> text(draw, R.id.tv_alipay_code).equals(me.getMobile()));
        ((EditText) draw.findViewById(R.id.tv_cash)).setText("60");
        draw.findViewById(R.id.bt_drawcash).performClick();
        waitFor("the new balance", () -> text(draw, R.id.tv_money).equals("40.00"));
        // The balance is a double, so it is compared within 0.001.
        assertEquals(40.0, wallet(me).get("wallet").getAsDouble(), 0.001);
    }

    @Test
    public void withdrawChecksItsInput() {
        AppUser me = signedInUser();
        earn(me, 100);
        WithdrawCashActivity_ draw = startActivity(new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), WithdrawCashActivity_.class));
        waitFor("the balance", () -> text(draw, R.id.tv_money).equals("100.00"));
        // Checks run in order. An empty amount is asked for first, then a valid amount without a
        // bound account asks for binding.
        assertEquals("请先输入你要提现的金额", drawAndToast(draw, ""));
        assertEquals("请先绑定支付宝账户", drawAndToast(draw, "60"));
        draw.findViewById(R.id.ll_bind_alipay).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.tv_content)).setText("not-an-account");
        dialog.findViewById(R.id.bt_confirm).performClick();
        // An entry that is neither a phone number nor an email is refused with a toast. The same
        // dialog then takes a second, valid entry.
        assertEquals("请输入正确的手机号或者正确的邮箱", lastToast());
        ((EditText) dialog.findViewById(R.id.tv_content)).setText("me@mail.example");
        dialog.findViewById(R.id.bt_confirm).performClick();
        waitFor("the bound account", () -> text(draw, R.id.tv_alipay_code).equals("me@mail.example"));
        // 49 is below the minimum in the toast, and 101 is over the 100 balance. Each gives its
        // own toast, and the backend wallet stays at 100.0.
        assertEquals("提现金额必须超过50", drawAndToast(draw, "49"));
        assertEquals("提现金额必须大于账号余额", drawAndToast(draw, "101"));
        assertEquals(100.0, wallet(me).get("wallet").getAsDouble(), 0.001);
    }

    @Test
    public void readBillsAndABillsDetails() {
        AppUser me = signedInUser();
        earn(me, 100);
        WalletActivty_ wallet = openWallet();
        wallet.findViewById(R.id.tv_actionbar_right).performClick();
        WalletBillActivity_ bills = follow(wallet, WalletBillActivity_.class);
        ListView list = (ListView) bills.findViewById(R.id.lv_content);
        // A single earning gives one bill in the default tab. The third tab then lists none and
        // the second lists the same one again.
        waitFor("the bill", () -> list.getAdapter().getCount() == 1);
        bills.findViewById(R.id.layout_tab_three).performClick();
        waitFor("the expense tab", () -> list.getAdapter().getCount() == 0);
        bills.findViewById(R.id.layout_tab_two).performClick();
        waitFor("the income tab", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        WalletBillDetailsActivity_ details = follow(bills, WalletBillDetailsActivity_.class);
        waitFor("the details", () -> details.findViewById(R.id.ly_all).isShown());
        // The details show the earned 100.00 and the online kind. tv_order_num must be longer than
        // 14 characters.
        assertEquals("100.00", text(details, R.id.tv_money));
        assertEquals("线上", text(details, R.id.tv_what));
        assertTrue(text(details, R.id.tv_order_num).length() > 14);
    }

    @Test
    public void myFamilyListsWhomIInvited() {
        AppUser me = signedInUser();
        // Signing up with my invitation code adds a family member. The nickname Tom is then listed
        // masked as T****, and the family's money reads 0元.
        String member = account(me.getInvitecode()).get("token").getAsString();
        api("/v2/userinfo?oauth_token=" + member + "&nickname=Tom");
        WalletActivty_ wallet = openWallet();
        wallet.findViewById(R.id.bt_go_my_family).performClick();
        MyFamilyActvity_ family = follow(wallet, MyFamilyActvity_.class);
        waitFor("the family", () -> text(family, R.id.tv_num).equals("家族成员：（1人）"));
        assertEquals("0元", text(family, R.id.tv_money));
        waitFor("the member", () -> visibleTexts(family.findViewById(R.id.lv_content)).contains("T****"));
        family.findViewById(R.id.tv_protocol).performClick();
        // The protocol link starts a screen whose URL extra is the family description address.
        assertEquals(UrlManager.getInstance().familyDes(),
                shadowOf(family).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void billsAfterSigningOutAskForSignIn() {
        signedInUser();
        WalletActivty_ wallet = openWallet();
        // The session is cleared after the wallet has opened, so the bills button must lead to
        // sign-in instead of the bills list.
        AppManager.getInstance().clearCurrentUser();
        wallet.findViewById(R.id.tv_actionbar_right).performClick();
        follow(wallet, SigninActivity_.class);
    }

    @Test
    public void myFamilyCountsMembersBeyondTheFirstPage() {
        AppUser me = signedInUser();
        // 41 accounts sign up with my invitation code, each named Tom. The heading must count all
        // 41.
        for (int i = 0; i < 41; i++) {
            api("/v2/userinfo?oauth_token=" + account(me.getInvitecode()).get("token").getAsString() + "&nickname=Tom");
        }
        WalletActivty_ wallet = openWallet();
        wallet.findViewById(R.id.bt_go_my_family).performClick();
        MyFamilyActvity_ family = follow(wallet, MyFamilyActvity_.class);
        // The wait only needs the heading filled in. The exact count is asserted on the next line.
        waitFor("the family", () -> text(family, R.id.tv_num).startsWith("家族成员"));
        assertEquals("家族成员：（41人）", text(family, R.id.tv_num));
    }

    /** Menu › wallet, signed in. */
    private WalletActivty_ openWallet() {
        MainActivityV2_ main = launch();
        main.findViewById(R.id.layout_sliding_menu_buy).performClick();
        // The menu tap and the started wallet are 300 ms apart in time before follow checks it.
        pass(Duration.ofMillis(300));
        return follow(main, WalletActivty_.class);
    }

    private static String drawAndToast(Activity draw, String amount) {
        ((EditText) draw.findViewById(R.id.tv_cash)).setText(amount);
        draw.findViewById(R.id.bt_drawcash).performClick();
        // The toast returned is the latest one shown, which the callers compare with the expected
        // message.
        return lastToast();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JsonObject wallet(AppUser user) {
        // The balance is read from the wallet field of the result.
        return api("/v3/wallet/getwallet?oauth_token=" + user.getOauthToken()).getAsJsonObject("result");
    }

    /** A new account signed up with this invitation code (or none); the backend's sign-up answer. */
    private static JsonObject account(String invitecode) {
        String telephone = newTelephone();
        // sendsms answers with an id. The code sent to the number is read from
        // backend.lastSmsCode, and verifysms exchanges id and code for the key that register
        // needs.
        String smsId = api("/v1/sendsms?telephone=" + telephone).get("result").getAsString();
        // With a null invitecode the parameter is left out of the register request altogether.
        String key = api("/v1/verifysms?id=" + smsId + "&code=" + backend.lastSmsCode(telephone)).get("result").getAsString();
        return api("/v2/register?key=" + key + "&telephone=" + telephone + "&password=secret1"
                + (invitecode == null ? "" : "&invitecode=" + invitecode)).getAsJsonObject("result");
    }

    /** The seller earns money as the market pays it: a buyer orders a service, pays, and confirms it done. */
    private static void earn(AppUser seller, int money) {
        // The buyer is a fresh account with no invitation code. The service's id comes back in the
        // other field of addservice's answer.
        String buyer = account(null).get("token").getAsString();
        JsonObject service = api("/v3/userservice/addservice?oauth_token=" + seller.getOauthToken() + "&type=2&classId=1&price="
                + money + "&desc=sing&serviceType=1&monAndSunday=111111111111111111111");
        JsonObject order = api("/v3/userservice/addserviceorder?oauth_token=" + buyer + "&serviceId="
                + service.get("other").getAsString() + "&serviceNum=1");
        String orderNum = order.get("other").getAsString();
        // The order id passed as oId is the order number from index 14 on.
        String orderId = orderNum.substring(14);
        // Payment is confirmed with the order number behind a fixed prefix. assertTrue requires
        // the backend to accept that reference.
        assertTrue(backend.confirmPayment("求赏-0-" + orderNum));
        // The seller moves the order to state 2 and then 3, and the buyer sets state 10 to finish
        // it.
        api("/v3/order/clientupdateorder?oauth_token=" + seller.getOauthToken() + "&oId=" + orderId + "&state=2");
        api("/v3/order/clientupdateorder?oauth_token=" + seller.getOauthToken() + "&oId=" + orderId + "&state=3");
        JsonObject done = api("/v3/order/clientupdateorder?oauth_token=" + buyer + "&oId=" + orderId + "&state=10");
        // The whole answer is the failure message, so a refused completion shows what the backend
        // said.
        assertEquals(done.toString(), ResponseEntity.CODE_SUCCESS, done.get("code").getAsInt());
    }
}
