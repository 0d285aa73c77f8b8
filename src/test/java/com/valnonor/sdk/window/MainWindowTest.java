/*
 * Checks the main window opened from the floating button. Its header fields must be filled from
 * the server, and its switches must save auto-login and hide the floating button. It also copies
 * the user name, submits real-name auth, binds a phone, and changes the password with an SMS code.
 * The fillPhoneDialog helper types a number and asks for a code, then advances the main looper to
 * watch the code button count down. It submits with the code the server recorded and then waits
 * out the rest of the countdown. The password test signs in again through ApiClient with the new
 * password to confirm the server accepted it.
 */
package com.valnonor.sdk.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.UConstants;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

public class MainWindowTest extends WindowTestBase {

    @Test
    public void mainWindowShowsUserAuthBalancePostAndWelfareFromTheServer() throws Exception {
        openMainWindow();
        assertEquals("player01", text("tv_username"));
        assertEquals("未实名认证", text("tv_auth"));
        assertEquals("平台币：100", text("tv_ptb"));
        assertEquals("新服今日开启", text("tv_post"));
        assertEquals("充值返利10%", text("tv_welfare"));
        assertEquals(View.VISIBLE, find("ll_welfare").getVisibility());
        // The main window's own list holds three rows.
        assertEquals(3, list("lv").getCount());
        ImageView logo = FloatWindow.instance.findView("iv_float");
        ImageView avatar = find("iv_user");
        // The floating logo and the avatar become bitmaps only after their images load, so the
        // check waits for both.
        until(() -> logo.getDrawable() instanceof BitmapDrawable && avatar.getDrawable() instanceof BitmapDrawable);
        assertTrue(page(UConstants.getUrlUserCenter()).contains("player01"));
    }

    @Test
    public void switchesSaveAutoLoginAndHideTheFloatingButton() throws Exception {
        openMainWindow();
        // Turning auto-login off clears UConstants.AUTO_LOGIN and stores "0" under the key auto in
        // the valnonor_sdk preferences.
        tap("switch_auto");
        assertFalse(UConstants.AUTO_LOGIN);
        assertEquals("0", activity.getSharedPreferences("valnonor_sdk", Context.MODE_PRIVATE).getString("auto", null));
        tap("switch_window");
        assertFalse(UConstants.SHOW_WINDOW);
        // With the window switch off, leaving the main window hides the floating view; turning the
        // switch back on and leaving shows it again.
        tap("iv_back");
        assertEquals(View.GONE, FloatWindow.instance.floatView.getVisibility());

        FloatWindow.instance.findView("iv_float").performClick();
        tap("switch_window");
        tap("iv_back");
        assertEquals(View.VISIBLE, FloatWindow.instance.floatView.getVisibility());

        FloatWindow.instance.findView("iv_float").performClick();
        // A click on the topmost window's root view also leaves the floating view visible.
        top().performClick();
        assertEquals(View.VISIBLE, FloatWindow.instance.floatView.getVisibility());
    }

    @Test
    public void copyPutsTheUserNameOnTheClipboard() throws Exception {
        openMainWindow();
        tap("tv_copy");
        assertEquals("player01", clipboard());
    }

    @Test
    public void realNameAuthRefusesAnEmptyNameAndShowsTheAcceptedState() throws Exception {
        openMainWindow();
        tap("tv_auth");
        ((Button) inDialog("btn")).performClick();
        untilToast("请输入真实姓名");
        ((EditText) inDialog("et_name")).setText("张三");
        ((EditText) inDialog("et_id")).setText("11010119900307123X");
        ((Button) inDialog("btn")).performClick();
        // On success the dialog closes, and the auth row shows the accepted text and is selected.
        until(() -> !dialog().isShowing());
        assertEquals("已实名认证", text("tv_auth"));
        assertTrue(find("tv_auth").isSelected());
    }

    @Test
    public void phoneBindSendsACodeThatCountsDownAndBindsThePhone() throws Exception {
        openMainWindow();
        bindPhone();
        // The binding is confirmed by MainWindow's mobileBound flag, reached through tv_copy's
        // click listener.
        until(() -> text("tv_ptb").length() > 0 && ((MainWindow) listenerOf("tv_copy")).mobileBound);
    }

    @Test
    public void passwordChangeWithTheBoundPhonesCode() throws Exception {
        openMainWindow();
        tap("tv_password");
        // Without a bound phone the password row only toasts; after binding, the same row opens
        // the phone dialog, which here carries the new password.
        untilToast("请先绑定手机号");
        bindPhone();
        until(() -> ((MainWindow) listenerOf("tv_copy")).mobileBound);
        tap("tv_password");
        fillPhoneDialog("654321");
        untilToast("密码已修改");

        AtomicReference<LoginResult> login = new AtomicReference<>();
        // Only a successful sign-in fills the reference, because onFailure leaves it null, so the
        // assertion is reached only on success.
        ApiClient.getInstance().login("player01", "654321", new ApiCallback<LoginResult>() {
            public void onSuccess(LoginResult result) {
                login.set(result);
            }

            public void onFailure(Exception e) {
            }
        });
        until(() -> login.get() != null);
        assertEquals(1, login.get().getCode());
    }

    /** Binds 13800138000 through the phone row, checking the code button's countdown. */
    private void bindPhone() throws Exception {
        // bindPhone passes 123456 as the dialog's password value.
        tap("tv_phone");
        fillPhoneDialog("123456");
        untilToast("绑定成功");
        assertFalse(dialog().isShowing());
    }

    private void fillPhoneDialog(String password) throws Exception {
        ((EditText) inDialog("et_phone")).setText("13800138000");
        Button code = inDialog("btn_code");
        code.performClick();
        // The button is disabled once the code request answers, so the wait polls for that.
        until(() -> !code.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after the button is disabled it reads 59s, so the countdown starts at 60.
        assertEquals("59s", code.getText().toString());
        ((EditText) inDialog("et_password")).setText(password);
        ((EditText) inDialog("et_code")).setText(server.getSmsCode());
        ((Button) inDialog("btn")).performClick();
        // Idling 60 seconds runs out the countdown, after which the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(code.isEnabled());
    }
}
