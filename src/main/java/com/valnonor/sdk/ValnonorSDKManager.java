package com.valnonor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.domain.RoleInfo;
import com.valnonor.sdk.ui.DialogBuilder;
import com.valnonor.sdk.ui.PayActivity;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ImageLoader;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.FloatWindow;

/**
 * Entry point of the user centre: holds the game's activity and the floating button on it, logs the
 * user in, keeps the game's role and starts the pay screen.
 */
public class ValnonorSDKManager {
    private static ValnonorSDKManager instance;

    /**
     * The game's activity the floating button and the windows are shown on.
     */
    public Activity activity;
    public LoginListener loginListener;
    /** The order the pay screen shows, and who hears how its pay ended. */
    public Order payOrder;
    public PayListener payListener;

    /** Hears each successful login. */
    public interface LoginListener {
        void onLogin(LoginResult result);
    }

    /** Hears how a pay ended: code 1 paid, 0 not paid, -1 cancelled. */
    public interface PayListener {
        void onPay(int code, String msg);
    }

    /** The game's order: its id, the name shown, and the amount in yuan. */
    public static class Order {
        public final String orderId;
        public final String productName;
        public final String amount;

        public Order(String orderId, String productName, String amount) {
            this.orderId = orderId;
            this.productName = productName;
            this.amount = amount;
        }
    }

    public static synchronized ValnonorSDKManager getInstance() {
        if (instance == null) {
            instance = new ValnonorSDKManager();
        }
        return instance;
    }

    /**
     * Keeps the game's ids and reads the saved auto-login switch (on until the user turns it off).
     * The floating button shows again on every start.
     */
    public void init(Activity activity, String appId, String gameId) {
        this.activity = activity;
        UConstants.APP_ID = appId;
        UConstants.GAME_ID = gameId;
        UConstants.AUTO_LOGIN = !"0".equals(prefs().getString("auto", "1"));
        UConstants.SHOW_WINDOW = true;
    }

    /** Logs in with the saved account when auto-login is on and one is saved, else by the dialog. */
    public void login(Activity activity, LoginListener listener) {
        this.activity = activity;
        this.loginListener = listener;
        String username = prefs().getString("username", "");
        String password = prefs().getString("password", "");
        if (UConstants.AUTO_LOGIN && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            requestLogin(username, password, null);
        } else {
            showLoginDialog();
        }
    }

    public final void showLoginDialog() {
        new DialogBuilder(activity)
                .setLayout("valnonor_dialog_login")
                .setClickListener("btn", new DialogBuilder.ButtonClickListener() {
                    @Override
                    public void onClick(DialogBuilder dialog, View clicked) {
                        String username = ((EditText) dialog.findView("et_username")).getText().toString().trim();
                        String password = ((EditText) dialog.findView("et_password")).getText().toString();
                        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                            showToast("请输入账号和密码");
                        } else {
                            requestLogin(username, password, dialog);
                        }
                    }
                })
                .show();
    }

    /**
     * A refusal shows the server's message and keeps the dialog; a refused saved account opens the
     * dialog instead.
     */
    public final void requestLogin(final String username, final String password, final DialogBuilder dialog) {
        ApiClient.getInstance().login(username, password, new ApiCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (result.getCode() != 1) {
                    showToast(result.getMsg());
                    if (dialog == null) showLoginDialog();
                    return;
                }
                if (dialog != null) dialog.dismiss();
                UConstants.USERNAME = result.getUsername();
                UConstants.GM_PERMISSION = result.getGm();
                UConstants.PTB_SWITCH = result.getPtb();
                prefs().edit().putString("username", username).putString("password", password).apply();
                showFloatView();
                loginListener.onLogin(result);
            }

            @Override
            public void onFailure(Exception e) {
                showToast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
                if (dialog == null) showLoginDialog();
            }
        });
    }

    /**
     * Creates the floating button on the activity on the first call, then shows it.
     */
    public void showFloatView() {
        FloatWindow.getInstance(activity).show();
    }

    /**
     * Removes the floating button, clears the logged-in user and asks for a login again; the next
     * success reaches the login listener.
     */
    public void logout() {
        if (FloatWindow.instance != null) {
            FloatWindow.instance.remove();
        }
        UConstants.USERNAME = null;
        UConstants.SUB_USERNAME = null;
        showLoginDialog();
    }

    /** Keeps the game's role for the windows and reports it to the server. */
    public void setRole(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        UConstants.ROLE = new RoleInfo(roleId, roleName, roleLevel, serverId, serverName);
        ApiClient.getInstance().reportRole(UConstants.ROLE, new ApiCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                Logger.msg(result.getMsg());
            }

            @Override
            public void onFailure(Exception e) {
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }

    /** Opens the pay screen for the order; the listener hears how the pay ended. */
    public void pay(Activity activity, Order order, PayListener listener) {
        this.payOrder = order;
        this.payListener = listener;
        activity.startActivity(new Intent(activity, PayActivity.class));
    }

    /** Called by the pay screen once: the listener hears the end of the pay, then is dropped. */
    public void onPayResult(int code, String msg) {
        PayListener listener = payListener;
        payListener = null;
        if (listener != null) listener.onPay(code, msg);
    }

    public final SharedPreferences prefs() {
        return activity.getSharedPreferences(ImageLoader.PREFS, Context.MODE_PRIVATE);
    }

    public final void showToast(String text) {
        if (!TextUtils.isEmpty(text)) Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
