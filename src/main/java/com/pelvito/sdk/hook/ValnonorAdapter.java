package com.pelvito.sdk.hook;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.pelvito.sdk.ISDKCallback;
import com.pelvito.sdk.PelvitoSDK;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.LoginResult;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * 用户中心渠道(20001)适配：把 PelvitoSDK 的登录、切换账号、角色上报、充值转给 ValnonorSDKManager
 */
public class ValnonorAdapter {
    private static final String TAG = "ValnonorAdapter";

    public static void init(Activity activity, Object sdkInstance) {
        ValnonorSDKManager.getInstance().init(activity, ChannelSecureConfig.getProperty(activity, "app_id"),
                ChannelSecureConfig.getProperty(activity, "game_id"));
    }

    public static void login(final Object sdkInstance) throws Exception {
        ValnonorSDKManager.getInstance().login((Activity) field(sdkInstance, "activity"), loginListener(sdkInstance));
    }

    // 注销后用户中心重新弹出登录，下一次登录结果经同一个监听回到 SDK
    public static void switchAccount(Object sdkInstance) {
        ValnonorSDKManager.getInstance().loginListener = loginListener(sdkInstance);
        ValnonorSDKManager.getInstance().logout();
    }

    private static ValnonorSDKManager.LoginListener loginListener(final Object sdkInstance) {
        return new ValnonorSDKManager.LoginListener() {
            @Override
            public void onLogin(LoginResult result) {
                try {
                    JSONObject user = new JSONObject();
                    user.put("user_sub_id", result.getUsername());
                    user.put("user_sub_name", result.getUsername());
                    user.put("login_auth_key", result.getSign());
                    // PelvitoSDK 自己区分首次登录与切换账号
                    ((PelvitoSDK) sdkInstance).onLogin(user.toString());
                } catch (Exception e) {
                    showHookFailureToast(sdkInstance, "登录结果处理异常: " + e.getMessage());
                }
            }
        };
    }

    public static void reportRole(Object sdkInstance, String roleId, String roleName, String roleLevel,
                                  String serverId, String serverName, Object extra) {
        ValnonorSDKManager.getInstance().setRole(roleId, roleName, roleLevel, serverId, serverName);
    }

    // QuickSDK 的 GameRoleInfo 以 Object 传入，按其 getter 读取
    public static void reportRoleFromGameRoleInfo(Object sdkInstance, Object gameRoleInfo) throws Exception {
        reportRole(sdkInstance, get(gameRoleInfo, "getGameRoleID"), get(gameRoleInfo, "getGameRoleName"),
                get(gameRoleInfo, "getGameRoleLevel"), get(gameRoleInfo, "getServerID"),
                get(gameRoleInfo, "getServerName"), null);
    }

    public static void pay(Object sdkInstance, String roleId, String roleName, String gameArea, String sum,
                           final String orderId) throws Exception {
        final ISDKCallback callback = (ISDKCallback) field(sdkInstance, "callback");
        ValnonorSDKManager.getInstance().pay((Activity) field(sdkInstance, "activity"),
                new ValnonorSDKManager.Order(orderId, "充值" + sum + "元", sum),
                new ValnonorSDKManager.PayListener() {
                    @Override
                    public void onPay(int code, String msg) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("is_success", code == 1);
                            result.put("message", msg);
                            result.put("order_id", orderId);
                            callback.onPay(result.toString());
                        } catch (Exception e) {
                            Log.e(TAG, "充值结果处理失败", e);
                        }
                    }
                });
    }

    public static void showHookFailureToast(Object sdkInstance, String message) {
        try {
            Toast.makeText((Activity) field(sdkInstance, "activity"), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "提示失败", e);
        }
    }

    private static String get(Object target, String getter) throws Exception {
        Object value = target.getClass().getMethod(getter).invoke(target);
        return value == null ? null : String.valueOf(value);
    }

    // PelvitoSDK 的字段是包内可见的，与 ChannelHook 一样通过反射读取
    static Object field(Object sdkInstance, String name) throws Exception {
        Field field = sdkInstance.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(sdkInstance);
    }
}
