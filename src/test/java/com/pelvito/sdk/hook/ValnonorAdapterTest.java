/*
 * Runs PelvitoSDK on the channel named by the shipped assets, 20001, and checks that its calls
 * reach a local UserCentreServer through the user-centre screens. setUp points UConstants at a
 * freshly started server, clears the static FloatWindow and the hook state, and inits on an
 * activity with the shipped assets; tearDown stops the server. signIn acts on whichever login
 * dialog is newest, so tests call it right after the SDK call that opens one.
 */
package com.pelvito.sdk.hook;

import static com.pelvito.sdk.ChannelTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.pelvito.sdk.PelvitoSDK;
import com.valnonor.sdk.ui.PayActivity;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.FloatWindow;
import com.valnonor.server.UserCentreServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Channel 20001 (the shipped channel): the SDK's calls go through ValnonorAdapter to the user centre. */
@RunWith(RobolectricTestRunner.class)
public class ValnonorAdapterTest {
    private final UserCentreServer server = new UserCentreServer();
    private RecordingCallback callback;
    private Activity activity;
    private PelvitoSDK sdk;

    /** A role object with QuickSDK's getters, as onQuickSdkSetGameRoleInfo receives it. */
    public static class GameRole {
        public String getGameRoleID() { return "r8"; }
        public String getGameRoleName() { return "法师"; }
        public String getGameRoleLevel() { return "30"; }
        public String getServerID() { return "s2"; }
        public String getServerName() { return "二区"; }
    }

    @Before
    public void setUp() throws Exception {
        UConstants.setBaseUrl(server.start());
        // FloatWindow.instance is static and would otherwise carry an earlier test's float window
        // into this one.
        FloatWindow.instance = null;
        resetHook();
        callback = new RecordingCallback();
        activity = activity();
        sdk = PelvitoSDK.Init(activity, callback);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn() {
        // Views are found by resource name through MResource.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(MResource.getViewId(activity, "et_username"))).setText("player01");
        ((EditText) dialog.findViewById(MResource.getViewId(activity, "et_password"))).setText("123456");
        dialog.findViewById(MResource.getViewId(activity, "btn")).performClick();
    }

    @Test
    public void initReadsChannelAndUserCentreSettings() throws Exception {
        assertEquals("20001", channelId());
        assertEquals("101", UConstants.APP_ID);
        assertEquals("1001", UConstants.GAME_ID);
    }

    @Test
    public void switchBeforeAnyLoginArrivesAsLoginThenSwitchAsSwitch() throws Exception {
        // With nobody signed in, switching opens the login dialog, and its result is reported as a
        // login, not a switch.
        sdk.switchAccount();
        signIn();
        waitFor(() -> !callback.logins.isEmpty());
        JSONObject user = new JSONObject(callback.logins.get(0));
        assertEquals("player01", user.getString("user_sub_id"));
        assertFalse(user.getString("login_auth_key").isEmpty());

        sdk.switchAccount();
        // The second switch signs the current user out at once, before the new sign-in happens.
        assertNull(UConstants.USERNAME);
        signIn();
        waitFor(() -> !callback.switches.isEmpty());
        assertEquals("player01", new JSONObject(callback.switches.get(0)).getString("user_sub_id"));
    }

    @Test
    public void roleReportsReachTheUserCentreAndABadRoleShowsTheHookToast() throws Exception {
        sdk.setRoleData("r7", "勇者", "10", "s1", "一区", new JSONObject());
        // The extra JSONObject does not stop the report; the server records the role name.
        waitFor(() -> server.getRole() != null);
        assertEquals("勇者", server.getRole().get("name"));

        // The hook reads a role from an object with these getters, and the server's name and
        // serverName are updated.
        ChannelHook.onQuickSdkSetGameRoleInfo(new GameRole());
        waitFor(() -> "法师".equals(server.getRole().get("name")));
        assertEquals("二区", server.getRole().get("serverName"));

        ChannelHook.onQuickSdkSetGameRoleInfo(new Object());
        // An object without the getters is not reported; the hook shows an error toast instead,
        // checked by its prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("角色上报异常"));
    }

    @Test
    public void payGoesThroughTheUserCentrePayScreen() throws Exception {
        sdk.login();
        signIn();
        waitFor(() -> !callback.logins.isEmpty());
        sdk.pay("r7", "勇者", "s1", "6", "order-20");
        // pay starts PayActivity by intent, and the test builds that intent into a live activity
        // to press the platform-coin button.
        Intent started = shadowOf(activity).getNextStartedActivity();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        pay.findViewById("btn_ptb").performClick();
        waitFor(() -> !callback.pays.isEmpty());
        JSONObject result = new JSONObject(callback.pays.get(0));
        assertTrue(result.getBoolean("is_success"));
        assertEquals("order-20", result.getString("order_id"));
        // Balance falls from 100 to 40: an amount of 6 costs 60 coins, the same rate by which 3
        // costs 30 in ValnonorSDKManagerTest.
        assertEquals(40, server.getBalance());
    }
}
