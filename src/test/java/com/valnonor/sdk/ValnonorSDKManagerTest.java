/*
 * Exercises ValnonorSDKManager directly against a local UserCentreServer: dialog login and
 * auto-login, logout, role reports, and paying with platform coins, Alipay or a cancel. Before
 * each test, start points UConstants at a new server, clears the static FloatWindow and re-inits
 * the manager on a fresh activity. Login results gather in logins, and pay answers in pays as code
 * and message pairs. The pay helper starts a payment and builds PayActivity from the intent it
 * started, so tests press its buttons as a user would.
 */
package com.valnonor.sdk;

import static com.pelvito.sdk.ChannelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.ui.PayActivity;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.FloatWindow;
import com.valnonor.sdk.window.GmIndexWindow;
import com.valnonor.server.UserCentreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValnonorSDKManagerTest {
    private final UserCentreServer server = new UserCentreServer();
    private final ValnonorSDKManager manager = ValnonorSDKManager.getInstance();
    /**
     * JUnit builds a new test object for each test, so these lists begin empty every time.
     */
    private final List<LoginResult> logins = new ArrayList<>();
    private final List<Object[]> pays = new ArrayList<>();
    private Activity activity;

    @Before
    public void start() throws Exception {
        UConstants.setBaseUrl(server.start());
        FloatWindow.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.init(activity, "1", "1001");
    }

    @After
    public void stop() {
        server.stop();
    }

    private <V extends View> V view(Dialog dialog, String id) {
        // The cast is unchecked; the caller's target type decides V.
        return (V) dialog.findViewById(MResource.getViewId(activity, id));
    }

    private void submit(Dialog dialog, String username, String password) {
        ((EditText) view(dialog, "et_username")).setText(username);
        ((EditText) view(dialog, "et_password")).setText(password);
        view(dialog, "btn").performClick();
    }

    private void login() throws Exception {
        manager.login(activity, new ValnonorSDKManager.LoginListener() {
            @Override
            public void onLogin(LoginResult result) {
                logins.add(result);
            }
        });
    }

    private void loginByDialog() throws Exception {
        login();
        submit(ShadowDialog.getLatestDialog(), "player01", "123456");
        // Waits for the single login this helper expects; tests that log in again wait for a count
        // of 2.
        waitFor(() -> logins.size() == 1);
    }

    private PayActivity pay(String amount) {
        // The order id o1 is what the Alipay test later finds as out_trade_no in the order info.
        manager.pay(activity, new ValnonorSDKManager.Order("o1", "月卡", amount), new ValnonorSDKManager.PayListener() {
            @Override
            public void onPay(int code, String msg) {
                pays.add(new Object[]{code, msg});
            }
        });
        // manager.pay only starts PayActivity by intent, so the test builds that activity from the
        // intent to drive it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(PayActivity.class, started).setup().get();
    }

    @Test
    public void loginByDialogRefusesEmptyAndWrongThenLogsInAndShowsFloatButton() throws Exception {
        login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        submit(dialog, "player01", "");
        // An empty password is refused with a toast before any request, so no wait is needed here.
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        submit(dialog, "player01", "wrong");
        // A wrong password is refused by the server, so its toast arrives after a round trip, and
        // the dialog stays open.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        submit(dialog, "player01", "123456");
        waitFor(() -> logins.size() == 1);
        assertFalse(dialog.isShowing());
        assertEquals("player01", UConstants.USERNAME);
        // A successful login also stores the user name and GM permission 1 in UConstants, and
        // shows the float button.
        assertEquals(1, UConstants.GM_PERMISSION);
        assertEquals(View.VISIBLE, FloatWindow.instance.floatView.getVisibility());
    }

    @Test
    public void autoLoginUsesSavedAccountWithoutDialog() throws Exception {
        loginByDialog();
        Dialog first = ShadowDialog.getLatestDialog();
        // Clearing the name and calling init again acts as a restart; the saved account then logs
        // in without a new dialog, since the latest dialog is still the first.
        UConstants.USERNAME = null;
        manager.init(activity, "1", "1001");
        login();
        waitFor(() -> logins.size() == 2);
        assertSame(first, ShadowDialog.getLatestDialog());
        assertEquals("player01", UConstants.USERNAME);
    }

    @Test
    public void logoutAsksForLoginAgainAndNextLoginReachesListener() throws Exception {
        loginByDialog();
        Dialog first = ShadowDialog.getLatestDialog();
        // logout drops the float window and user name and shows a fresh login dialog, whose
        // sign-in reaches the listener registered earlier.
        manager.logout();
        assertNull(FloatWindow.instance);
        assertNull(UConstants.USERNAME);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        submit(again, "player01", "123456");
        waitFor(() -> logins.size() == 2);
        assertEquals("player01", UConstants.USERNAME);
    }

    @Test
    public void roleIsReportedAndShownByGmIndex() throws Exception {
        loginByDialog();
        manager.setRole("r7", "勇者", "10", "s1", "一区");
        waitFor(() -> server.getRole() != null);
        assertEquals("勇者", server.getRole().get("name"));
        // GmIndexWindow shows the reported role and server name in its views.
        GmIndexWindow window = new GmIndexWindow(activity);
        assertEquals("勇者", ((TextView) window.findView("tv_role")).getText().toString());
        assertEquals("一区", ((TextView) window.findView("tv_server")).getText().toString());
    }

    @Test
    public void payByPlatformCoinsRefusesTooLittleBalanceThenPays() throws Exception {
        loginByDialog();
        PayActivity big = pay("20");
        // An amount of 20 would cost 200 coins against a balance of 100, so the pay is refused
        // with a toast, the balance stays 100 and no callback fires.
        big.findViewById("btn_ptb").performClick();
        waitFor(() -> "平台币余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, server.getBalance());
        assertTrue(pays.isEmpty());
        // The back arrow answers -1, which pays.clear() discards before the next pay.
        big.findViewById("iv_back").performClick();
        pays.clear();
        PayActivity payActivity = pay("3");
        payActivity.findViewById("btn_ptb").performClick();
        waitFor(() -> pays.size() == 1);
        assertEquals(1, pays.get(0)[0]);
        // Paying 3 takes 30 coins, from 100 to 70, answers code 1 and finishes the activity.
        assertEquals(70, server.getBalance());
        assertTrue(payActivity.isFinishing());
    }

    @Test
    public void payByAlipayAnswersNotPaid() throws Exception {
        loginByDialog();
        PayActivity payActivity = pay("6");
        payActivity.findViewById("btn_alipay").performClick();
        waitFor(() -> pays.size() == 1);
        // Alipay answers code 0, PayTask keeps the order info it was given, and no coins are
        // spent.
        assertEquals(0, pays.get(0)[0]);
        assertTrue(PayTask.lastOrderInfo.contains("out_trade_no=o1"));
        assertEquals(100, server.getBalance());
    }

    @Test
    public void backArrowCancelsPayWithMinusOne() throws Exception {
        // No login is needed to cancel; the back arrow answers -1 at once, so there is no wait.
        PayActivity payActivity = pay("6");
        payActivity.findViewById("iv_back").performClick();
        assertEquals(-1, pays.get(0)[0]);
        assertEquals("取消支付", pays.get(0)[1]);
        assertTrue(payActivity.isFinishing());
    }
}
