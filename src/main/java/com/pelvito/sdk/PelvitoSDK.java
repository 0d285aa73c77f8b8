/*
 * Entry point the game calls for login, account switching, role reporting and payment. Init keeps
 * one instance per Activity, loads SDKConfig, copies three configured ids into shared preferences
 * and passes the instance to ChannelHook. login, switchAccount, pay and the six-argument
 * setRoleData return early when their ChannelHook method returns true, and otherwise fall back to
 * the web dialog or the server. The dialog's page reports login results through onLogin, which
 * routes them to the game's callback.
 */
package com.pelvito.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.pelvito.sdk.hook.ChannelHook;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PelvitoSDK {
    SDKConfig config;
    Activity activity;
    ISDKCallback callback;
    SDKFloatBall ball;
    String root;
    /**
     * Stays false until the first onLogin after login(), which resets it. While it is true,
     * onLogin reports to onSwitchAccount instead.
     */
    boolean isSwitch;
    SDKDialog dialog;
    String URL = "https://h5sdk.sdkhost.example/";

    public interface RoleDataCallback {
        void onSuccess(String message);
        void onFailure(String error);
    }

    private static PelvitoSDK instance;

    private PelvitoSDK(Activity activity, ISDKCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.root = activity.getCacheDir().getAbsolutePath();
        this.config = new SDKConfig(this);
        // A value from the properties loaded by SDKConfig wins, and the literal default is used
        // when the key or file is missing. The values are saved to shared preferences so the page
        // can read them through the dialog's GetShared.
        String quUser = this.config.getProperty("qu_user", "demo_user");
        String qId = this.config.getProperty("q_id", "1000001");
        String gameId = this.config.getProperty("game_id", "1001");
        this.config.SetShared("qu_user", quUser);
        this.config.SetShared("q_id", qId);
        this.config.SetShared("game_id", gameId);

        this.dialog = new SDKDialog(this);
    }

    public static PelvitoSDK Init(Activity activity, ISDKCallback callback) {
        // Only a different Activity gets a new instance, so the same Activity keeps the old
        // callback. ChannelHook.init runs on every call, even when the instance is reused.
        if (instance == null || instance.activity != activity) {
            instance = new PelvitoSDK(activity, callback);
        }
        ChannelHook.init(instance);
        return instance;
    }

    /**
     * Runs on the UI thread from the dialog's bridge. The first call after login() goes to
     * onLogin, and later calls go to onSwitchAccount.
     */
    public void onLogin(String jsonInfo) {
        if (isSwitch) {
            callback.onSwitchAccount(jsonInfo);
        } else {
            callback.onLogin(jsonInfo);
            isSwitch = true;
        }
    }

    public void login() {
        isSwitch = false;
        if (ChannelHook.onLogin(this)) {
            return;
        }
        dialog.show(1);
    }

    public void switchAccount() {
        if (ChannelHook.onSwitchAccount(this)) {
            return;
        }
        dialog.show(1);
    }

    public void game() {
        dialog.show(6);
    }

    /**
     * Only this overload consults ChannelHook. The seven-argument one always posts to the server.
     */
    public void setRoleData(String roleId, String roleName, String roleLevel, String serverId, String serverName, JSONObject ext) {
        // Check for channel hook
        if (ChannelHook.onSetRoleData(this, roleId, roleName, roleLevel, serverId, serverName, ext)) {
            return;
        }

        // Call the async version without callback (fire and forget)
        setRoleData(roleId, roleName, roleLevel, serverId, serverName, ext, null);
    }

    public void setRoleData(String roleId, String roleName, String roleLevel, String serverId, String serverName, JSONObject ext,
                          final RoleDataCallback callback) {
        // Capture variables for use in inner class
        final String finalRoleId = roleId;
        final String finalRoleName = roleName;
        final String finalRoleLevel = roleLevel;
        final String finalServerId = serverId;
        final String finalServerName = serverName;
        final JSONObject finalExt = ext;

        // Execute in background thread
        new AsyncTask<Void, Void, String>() {
            private String errorMessage;

            @Override
            protected String doInBackground(Void... voids) {
                // loginInfo must hold JSON with user_name. A missing key reads as an empty string,
                // so the JSONObject parse throws and the failure path runs.
                try {
                    // Get loginInfo and extract userName
                    String loginInfo = config.GetShared("loginInfo");
                    JSONObject loginJson = new JSONObject(loginInfo);
                    String userName = loginJson.getString("user_name");

                    // Get parameters and build the role info JSON
                    Map<String, String> roleMap = new HashMap<>();
                    roleMap.put("username", userName);
                    roleMap.put("gameid", config.GetShared("game_id"));
                    roleMap.put("roleid", finalRoleId);
                    roleMap.put("zoneid", finalServerId);
                    roleMap.put("zonename", finalServerName);
                    roleMap.put("rolename", finalRoleName);
                    roleMap.put("rolelevel", finalRoleLevel);
                    roleMap.put("ext", finalExt != null ? finalExt.toString() : "{}");  // 扩展数据字段，默认为空JSON对象
                    roleMap.put("xh", config.GetShared("user_sub_id"));

                    Log.i("PelvitoSDK", "角色上报请求：" + roleMap);

                    // Base64-encode the data where available, then URL-encode it
                    String dataJson = new JSONObject(roleMap).toString();
                    // From Android O the JSON is Base64 encoded before URL encoding, so {"a":"b"}
                    // is sent as eyJhIjoiYiJ9 and any '=' padding becomes %3D. Below O only the
                    // raw JSON is URL encoded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        dataJson = Base64.getEncoder().encodeToString(dataJson.getBytes(StandardCharsets.UTF_8));
                    }
                    String data = URLEncoder.encode(dataJson, "utf-8");

                    // Get GetDataImpl instance and make the request
                    GetDataImpl getDataImpl = GetDataImpl.getInstance(activity);
                    String response = getDataImpl.upload(data);

                    // stream2jobject returns empty both for a failed request and for an empty
                    // body, and both count as failure.
                    if (TextUtils.isEmpty(response)) {
                        errorMessage = "角色上报失败：服务器响应为空";
                        return null;
                    }

                    return response;
                } catch (Exception e) {
                    errorMessage = "角色上报失败：" + (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getClass().getSimpleName());
                    Log.e("PelvitoSDK", errorMessage, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String response) {
                // Handle the callback on the main thread
                if (callback == null) {
                    return;
                }

                if (response != null) {
                    callback.onSuccess(response);
                } else {
                    String errorMsg = errorMessage != null ? errorMessage : "角色上报失败";
                    callback.onFailure(errorMsg);
                }
            }
        }.execute();
    }

    public void pay(String roleId, String roleName, String gameArea, String sum, String orderId) {
        if (ChannelHook.onPay(this, roleId, roleName, gameArea, sum, orderId)) {
            return;
        }
        // Stored before the dialog opens so the pay page can read them through GetShared. The
        // order id also reaches SDKPay through showPay.
        config.SetShared("role_id", roleId);
        config.SetShared("role_name", roleName);
        config.SetShared("game_area", gameArea);
        config.SetShared("sum", sum);
        config.SetShared("order_id", orderId);
        dialog.showPay(orderId);
    }

    /**
     * Created once, so later calls with another logo are ignored.
     */
    void ball(String logo) {
        if (ball == null) {
            ball = new SDKFloatBall(this, logo);
        }
    }
}
