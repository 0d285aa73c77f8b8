package com.example.myapplication;

import static com.pelvito.sdk.ChannelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.speed.SpeedEngine;
import app.speed.SpeedPanel;

import com.pelvito.sdk.ChannelTestSupport;
import com.pelvito.sdk.GetDataImpl;
import com.quicksdk.apiadapter.leifengwan.UserAdapter;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.net.Connect;
import com.ssy185.sdk.gamehelper.Jni;
import com.valnonor.sdk.ui.PayActivity;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.FloatWindow;
import com.valnonor.sdk.window.WindowTestBase;
import com.valnonor.server.UserCentreServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The program from MainActivity's buttons, against the stand-in user-centre server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private UserCentreServer server;
    private MainActivity activity;

    @Before
    public void startProgram() throws Exception {
        server = new UserCentreServer();
        String base = server.start();
        UConstants.setBaseUrl(base);
        GetDataImpl.HOST = base.substring(0, base.length() - 1);
        // Other tests leave the channel hook, the floating button of their own activities and the user behind.
        ChannelTestSupport.resetHook();
        FloatWindow.instance = null;
        UConstants.USERNAME = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String shown() {
        return ((TextView) activity.findViewById(R.id.tv_userInfo)).getText().toString();
    }

    /** The login button, then the user centre's login dialog with the stand-in server's account. */
    private void login() throws Exception {
        click(R.id.btn_login);
        signIn();
        waitFor(() -> shown().startsWith("登录成功"));
    }

    private void signIn() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(MResource.getViewId(activity, "et_username"))).setText(server.username);
        ((EditText) dialog.findViewById(MResource.getViewId(activity, "et_password"))).setText("123456");
        dialog.findViewById(MResource.getViewId(activity, "btn")).performClick();
    }

    /** A pay button, then the user centre's pay screen it opens. */
    private PayActivity payScreen(int button) {
        click(button);
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(PayActivity.class, started).setup().get();
    }

    @Test
    public void initReachesInitNotifier() {
        assertEquals("初始化成功", shown());
    }

    @Test
    public void loginAfterLogoutIsLoginAndUserCentreLogoutThenLoginIsSwitch() throws Exception {
        login();
        assertEquals("登录成功\nuid: player01\n用户名: player01", shown());
        click(R.id.btn_logout);
        click(R.id.btn_login);
        waitFor(() -> shown().startsWith("登录成功"));

        FloatWindow.instance.findView("iv_float").performClick();
        WindowTestBase.top(activity).findViewById(MResource.getViewId(activity, "tv_logout")).performClick();
        signIn();
        waitFor(() -> shown().startsWith("切换账号成功"));
        assertEquals("player01", UserAdapter.getInstance().getUserInfo(activity).getUID());
    }

    @Test
    public void logoutClearsUser() throws Exception {
        login();
        click(R.id.btn_logout);
        assertEquals("已注销", shown());
        assertNull(UserAdapter.getInstance().getUserInfo(activity));
    }

    @Test
    public void verifiedAgeAndAdultStateLandInUserInfo() throws Exception {
        Connect.getInstance().setVerifiedAge(server.username, 20);
        login();
        UserInfo userInfo = UserAdapter.getInstance().getUserInfo(activity);
        assertEquals("18", userInfo.getAge());
        assertEquals("1", userInfo.getRealName());
    }

    @Test
    public void uproleSetsAndReportsRole() throws Exception {
        click(R.id.btn_uprole);
        waitFor(() -> server.getRole() != null);
        assertEquals("勇者", server.getRole().get("name"));
        assertEquals("一区", server.getRole().get("serverName"));
    }

    @Test
    public void payButtonsReachPayNotifierWithOutcome() throws Exception {
        payScreen(R.id.btn_pay_1yuan).findViewById("btn_ptb").performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, server.getBalance());

        login();
        payScreen(R.id.btn_pay_1fen).findViewById("btn_alipay").performClick();
        waitFor(() -> shown().matches("支付失败: cp\\d+ 支付失败"));

        payScreen(R.id.btn_pay_1yuan).findViewById("btn_ptb").performClick();
        waitFor(() -> shown().matches("支付成功: cp\\d+"));
        assertEquals(90, server.getBalance());

        ((EditText) activity.findViewById(R.id.enterGoodsId)).setText("1001");
        payScreen(R.id.btn_payForYou).findViewById("iv_back").performClick();
        assertTrue(shown().matches("支付失败: cp\\d+ 取消支付"));
    }

    @Test
    public void exitReachesExitNotifier() {
        click(R.id.btn_exit);
        assertEquals("退出成功", shown());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolkitButtonOpensPanelThatStartsAndStopsAcceleration() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        Button bolt = (Button) content.getChildAt(content.getChildCount() - 1);
        bolt.performClick();
        SpeedPanel panel = (SpeedPanel) content.getChildAt(content.getChildCount() - 1);
        panel.toggleButton.performClick();
        assertTrue(SpeedEngine.getInstance().running);
        assertTrue(Jni.a().enabled);
        panel.toggleButton.performClick();
        assertFalse(SpeedEngine.getInstance().running);
        assertFalse(Jni.a().enabled);
    }
}
