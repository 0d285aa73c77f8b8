/*
 * Drives PelvitoSDK on channel 10000 through each entry point, and plays the H5 page's side by
 * calling the dialog's page-facing methods such as onLogin, pay, ball and close directly. setUp
 * clears the hook and inits from a channel.properties naming 10000, so no test inherits the
 * channel or instance of an earlier one. Results are read from the RecordingCallback lists, from
 * the URL last loaded into the dialog's WebView, and from shadowed dialogs, toasts and clipboard.
 * Where an answer comes through background work or the main looper, the test idles the looper
 * before asserting.
 */
package com.pelvito.sdk;

import static com.pelvito.sdk.ChannelTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.valnonor.server.UserCentreServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Channel 10000: the SDK's own H5 flow, the page's part played through its JavaScript interface. */
@RunWith(RobolectricTestRunner.class)
public class PelvitoSDKTest {
    private RecordingCallback callback;
    private PelvitoSDK sdk;

    @Before
    public void setUp() throws Exception {
        callback = new RecordingCallback();
        // initOnChannel resets the hook before Init, since the hook otherwise keeps the channel it
        // read first.
        sdk = initOnChannel("10000", callback);
    }

    @Test
    public void missingChannelFileOrKeyGivesDefaultChannel() throws Exception {
        // Each Init needs its own reset; without it the hook would keep 10000 from setUp, and the
        // assertions would pass whatever the file held.
        resetHook();
        PelvitoSDK.Init(activityWithChannelFile(null), callback);
        assertEquals("10000", channelId());
        resetHook();
        // A file that exists but lacks the channel_id key falls back to 10000, just as a missing
        // file does.
        PelvitoSDK.Init(activityWithChannelFile("other=1\n"), callback);
        assertEquals("10000", channelId());
    }

    @Test
    public void loginOpensDialogAndSecondLoginIsSwitch() throws Exception {
        sdk.login();
        assertTrue(sdk.dialog.isShowing());
        // A first login asks the page for screen 1 by evaluating OpenSDK(1) in the WebView.
        assertEquals("javascript:OpenSDK(1)", shadowOf(webOf(sdk.dialog)).getLastLoadedUrl());

        sdk.dialog.onLogin("{\"user_sub_id\":\"7\"}");
        // A second sign-in from the page, with a user already logged in, goes to onSwitchAccount,
        // so each list holds exactly one entry.
        sdk.dialog.onLogin("{\"user_sub_id\":\"8\"}");
        assertEquals("[{\"user_sub_id\":\"7\"}]", callback.logins.toString());
        assertEquals("[{\"user_sub_id\":\"8\"}]", callback.switches.toString());
    }

    @Test
    public void payStoresOrderAndPayPageResultReachesOnPay() throws Exception {
        // pay stores role name, amount and order id in shared config before opening screen 7, and
        // the later pay result takes its order_id from there.
        sdk.pay("r1", "hero", "s1", "6", "order-1");
        assertEquals("hero", sdk.config.GetShared("role_name"));
        assertEquals("6", sdk.config.GetShared("sum"));
        assertEquals("order-1", sdk.config.GetShared("order_id"));
        assertEquals("javascript:OpenSDK(7)", shadowOf(webOf(sdk.dialog)).getLastLoadedUrl());

        // The page hands over a payment URL; the main dialog hides and an SDKPay dialog loads that
        // URL.
        sdk.dialog.pay("http://127.0.0.1/pay.html?o=order-1");
        assertFalse(sdk.dialog.isShowing());
        SDKPay pay = (SDKPay) ShadowDialog.getLatestDialog();
        assertEquals("http://127.0.0.1/pay.html?o=order-1", shadowOf(webOf(pay)).getLastLoadedUrl());
        pay.payResult(true, "paid");
        JSONObject result = new JSONObject(callback.pays.get(0));
        assertTrue(result.getBoolean("is_success"));
        assertEquals("order-1", result.getString("order_id"));
        assertFalse(pay.isShowing());

        sdk.dialog.pay("http://127.0.0.1/pay.html?o=order-1");
        // Cancelling the payment dialog must still answer the game with is_success false; the idle
        // runs main-looper work queued by the cancel before the count is checked.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, callback.pays.size());
        assertFalse(new JSONObject(callback.pays.get(1)).getBoolean("is_success"));
    }

    @Test
    public void ballShowsFloatBallAndTapOpensGame() {
        sdk.login();
        // A logo path that does not exist still shows the float ball; the idle runs pending
        // main-looper work before the window check.
        sdk.dialog.ball("file:/nonexistent/logo.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sdk.ball.isAttachedToWindow());
        sdk.dialog.close();

        // Tapping the ball reopens the closed dialog on screen 6.
        sdk.ball.performClick();
        assertTrue(sdk.dialog.isShowing());
        assertEquals("javascript:OpenSDK(6)", shadowOf(webOf(sdk.dialog)).getLastLoadedUrl());
    }

    @Test
    public void roleReportReachesServerAndFailureReachesCallback() throws Exception {
        UserCentreServer server = new UserCentreServer();
        GetDataImpl.HOST = server.start().replaceAll("/$", "");
        // The report takes the user name from the stored loginInfo, which is why u1 comes back as
        // username in the answer's data.
        sdk.config.SetShared("loginInfo", "{\"user_name\":\"u1\"}");
        final List<String> answers = new ArrayList<>();
        PelvitoSDK.RoleDataCallback roleCallback = new PelvitoSDK.RoleDataCallback() {
            @Override
            public void onSuccess(String message) {
                answers.add(message);
            }

            @Override
            public void onFailure(String error) {
                answers.add("failure: " + error);
            }
        };
        try {
            sdk.setRoleData("r1", "hero", "12", "s1", "一区", null, roleCallback);
            // The answer is delivered on the main looper after background work, so the test idles
            // it until the callback fired.
            waitFor(() -> answers.size() == 1);
            JSONObject data = new JSONObject(answers.get(0)).getJSONObject("data");
            assertEquals("u1", data.getString("username"));
            assertEquals("hero", data.getString("rolename"));
        } finally {
            // Stopped in finally so a failing assertion does not leave the server running; the
            // next report then finds no server and fails.
            server.stop();
        }

        sdk.setRoleData("r1", "hero", "12", "s1", "一区", null, roleCallback);
        waitFor(() -> answers.size() == 2);
        assertEquals("failure: 角色上报失败：服务器响应为空", answers.get(1));
    }

    @Test
    public void pageHelpersCopyStoreToastAndClose() {
        sdk.login();
        // Clipboard puts the text on the system clipboard and confirms with a toast.
        sdk.dialog.Clipboard("CODE-42");
        ClipboardManager clipboard = (ClipboardManager) sdk.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        sdk.dialog.SetShared("loginInfo", "{\"user_name\":\"u1\"}");
        // A value the page stores is read back unchanged.
        assertEquals("{\"user_name\":\"u1\"}", sdk.dialog.GetShared("loginInfo"));
        sdk.dialog.toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // close hides the dialog and resets the page to screen 0 with OpenSDK(0).
        sdk.dialog.close();
        assertFalse(sdk.dialog.isShowing());
        assertEquals("javascript:OpenSDK(0)", shadowOf(webOf(sdk.dialog)).getLastLoadedUrl());
    }
}
