package com.pelvito.sdk.hook;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * 用户中心渠道(20001)适配：把 PelvitoSDK 的登录、切换账号、角色上报、充值转给 ValnonorSDKManager
 */
public class ValnonorAdapter {
    private static final String TAG = "ValnonorAdapter";

    public static void init(Activity activity, Object sdkInstance) {
        String appId = ChannelSecureConfig.getProperty(activity, "app_id");
        String gameId = ChannelSecureConfig.getProperty(activity, "game_id");
        Log.d(TAG, "init appId=" + appId + ", gameId=" + gameId);
    }

    public static void login(Object sdkInstance) {
        throw new UnsupportedOperationException("login");
    }

    public static void switchAccount(Object sdkInstance) {
        throw new UnsupportedOperationException("switchAccount");
    }

    public static void reportRole(Object sdkInstance, String roleId, String roleName, String roleLevel,
                                  String serverId, String serverName, Object extra) {
        throw new UnsupportedOperationException("reportRole");
    }

    public static void reportRoleFromGameRoleInfo(Object sdkInstance, Object gameRoleInfo) {
        throw new UnsupportedOperationException("reportRoleFromGameRoleInfo");
    }

    public static void pay(Object sdkInstance, String roleId, String roleName, String gameArea, String sum,
                           String orderId) {
        throw new UnsupportedOperationException("pay");
    }

    public static void showHookFailureToast(Object sdkInstance, String message) {
        try {
            Toast.makeText((Activity) field(sdkInstance, "activity"), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "提示失败", e);
        }
    }

    // PelvitoSDK 的字段是包内可见的，与 ChannelHook 一样通过反射读取
    private static Object field(Object sdkInstance, String name) throws Exception {
        Field field = sdkInstance.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(sdkInstance);
    }
}
