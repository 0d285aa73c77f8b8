/*
 * Stand-in for the sign-in and billing SDK of channel 30001 ("天天"), which is not available here.
 * It signs in a guest account derived from the device and keeps the last reported role; billing
 * answers unpaid unless a test's own call to setPayAnswer says otherwise. Answers arrive later on
 * the main thread, as a real SDK's would.
 */
package com.tiantian.sdk;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class TiantianSDK {
    public interface Callback {
        void onResult(boolean success, JSONObject data);
    }

    private static Activity activity;
    private static String userId;
    private static JSONObject role;
    private static boolean paid;

    private TiantianSDK() {}

    public static void init(Activity activity) {
        TiantianSDK.activity = activity;
    }

    public static void login(Callback callback) {
        JSONObject data = new JSONObject();
        if (activity == null) {
            answer(callback, false, put(data, "message", "SDK未初始化"));
            return;
        }
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String device = androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
        userId = UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 16);
        put(data, "uid", userId);
        put(data, "nickname", "游客" + userId.substring(10));
        put(data, "token", UUID.randomUUID().toString());
        answer(callback, true, data);
    }

    public static void logout() {
        userId = null;
    }

    public static void submitRole(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        JSONObject r = new JSONObject();
        put(r, "role_id", roleId);
        put(r, "role_name", roleName);
        put(r, "role_level", roleLevel);
        put(r, "server_id", serverId);
        put(r, "server_name", serverName);
        role = r;
    }

    public static JSONObject getRole() {
        return role;
    }

    public static void pay(String orderId, String amount, Callback callback) {
        JSONObject data = new JSONObject();
        put(data, "order_id", orderId);
        put(data, "amount", amount);
        if (userId == null) {
            answer(callback, false, put(data, "message", "请先登录"));
            return;
        }
        answer(callback, paid, put(data, "message", paid ? "支付成功" : "未支付"));
    }

    /** Only a test's own call makes billing answer paid. */
    public static void setPayAnswer(boolean paid) {
        TiantianSDK.paid = paid;
    }

    private static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (Exception ignored) {
        }
        return o;
    }

    private static void answer(final Callback callback, final boolean success, final JSONObject data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(success, data);
            }
        });
    }
}
