package com.pelvito.sdk.hook;

import android.app.Activity;
import android.util.Log;

import com.pelvito.sdk.ISDKCallback;
import com.pelvito.sdk.PelvitoSDK;
import com.tiantian.sdk.TiantianSDK;

import org.json.JSONObject;


/**
 * 天天渠道(30001)适配：把 PelvitoSDK 的登录、切换账号、角色上报、充值转给天天SDK
 */
public class TiantianAdapter {
    private static final String TAG = "TiantianAdapter";

    public static void init(Object sdkInstance) {
        try {
            TiantianSDK.init((Activity) ValnonorAdapter.field(sdkInstance, "activity"));
        } catch (Exception e) {
            Log.e(TAG, "天天SDK初始化失败", e);
        }
    }

    public static void login(final Object sdkInstance) {
        TiantianSDK.login(new TiantianSDK.Callback() {
            @Override
            public void onResult(boolean success, JSONObject data) {
                if (!success) {
                    ValnonorAdapter.showHookFailureToast(sdkInstance, data.optString("message"));
                    return;
                }
                try {
                    JSONObject user = new JSONObject();
                    user.put("user_sub_id", data.optString("uid"));
                    user.put("user_sub_name", data.optString("nickname"));
                    user.put("login_auth_key", data.optString("token"));
                    ((PelvitoSDK) sdkInstance).onLogin(user.toString());
                } catch (Exception e) {
                    Log.e(TAG, "登录结果处理失败", e);
                }
            }
        });
    }

    public static void switchAccount(Object sdkInstance) {
        TiantianSDK.logout();
        login(sdkInstance);
    }

    public static void setRoleData(Object sdkInstance, String roleId, String roleName, String roleLevel,
                                   String serverId, String serverName) {
        TiantianSDK.submitRole(roleId, roleName, roleLevel, serverId, serverName);
    }

    public static void pay(Object sdkInstance, String roleId, String roleName, String gameArea, String sum,
                           String orderId) throws Exception {
        final ISDKCallback callback = (ISDKCallback) ValnonorAdapter.field(sdkInstance, "callback");
        TiantianSDK.pay(orderId, sum, new TiantianSDK.Callback() {
            @Override
            public void onResult(boolean success, JSONObject data) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("is_success", success);
                    result.put("message", data.optString("message"));
                    result.put("order_id", data.optString("order_id"));
                    callback.onPay(result.toString());
                } catch (Exception e) {
                    Log.e(TAG, "充值结果处理失败", e);
                }
            }
        });
    }
}
