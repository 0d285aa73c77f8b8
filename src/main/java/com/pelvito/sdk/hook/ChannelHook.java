/*
 * Routes the SDK's login, account-switch, role-report and payment calls to a third-party adapter
 * chosen by a channel ID that is read once from the app's assets. init keeps the host instance,
 * reads its private "activity" field by reflection, loads the ID and starts the matching adapter.
 * Each on* hook then compares the shared static channelId with "20001" and "30001", returns true
 * when an adapter took the call and false to let the caller run its own logic. The two role-report
 * hooks re-run init when channelId is still empty, so they still work if called before init.
 */
package com.pelvito.sdk.hook;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * 渠道Hook管理类
 * 按渠道ID把SDK的登录、切换账号、角色上报、充值等调用转给第三方渠道接口
 */
public class ChannelHook {
    private static final String TAG = "ChannelHook";
    
    /**
     * Set only after a full pass; a null activity or an exception leaves it false, so a later init
     * call can try again.
     */
    private static boolean initialized = false;
    /**
     * Stays null until init reads assets. Every hook treats null as an unmatched channel and
     * returns false.
     */
    private static String channelId = null;
    /**
     * Kept because onQuickSdkSetGameRoleInfo receives no SDK instance but needs one to re-run init
     * and to pass to the adapter.
     */
    private static Object lastSdkInstance = null;
    
    /**
     * 初始化 Hook 系统
     * 
     * @param sdkInstance SDK实例，需含 activity 字段
     */
    public static void init(Object sdkInstance) {
        if (initialized) {
            return;
        }
        
        try {
            // Stored before the reflection step, so the instance is kept for a later retry even
            // when this attempt fails.
            lastSdkInstance = sdkInstance;
            
            // 通过反射获取 activity 字段
            Activity activity = getActivity(sdkInstance);
            // Returning here leaves channelId null, so every hook falls through to the original
            // logic.
            if (activity == null) {
                Log.e(TAG, "无法获取Activity");
                return;
            }
            
            // 读取渠道ID
            channelId = readChannelId(activity);
            Log.d(TAG, "当前渠道ID: " + channelId);
            
            // 默认渠道(10000)不进行第三方SDK初始化
            if (!"10000".equals(channelId)) {
                // 初始化第三方渠道SDK
                initChannelSDK(activity, sdkInstance, channelId);
            }
            
            // Also reached for channel 10000, so a default-channel app is never re-initialized.
            initialized = true;
        } catch (Exception e) {
            // If an adapter's init throws, channelId is already set, so hooks still route to that
            // adapter while initialized stays false.
            Log.e(TAG, "Hook初始化失败", e);
        }
    }
    
    /**
     * 登录Hook
     * 
     * @param sdkInstance SDK实例
     * @return true表示已处理, false表示继续原逻辑
     */
    public static boolean onLogin(Object sdkInstance) {
        try {
            // Example: with channelId "30001" the call goes to TiantianAdapter.login and returns
            // true, so the caller skips its own login.
            if ("20001".equals(channelId)) {
                Log.d(TAG, "使用Wancms渠道登录");
                ValnonorAdapter.login(sdkInstance);
                return true;
            } else if ("30001".equals(channelId)) {
                Log.d(TAG, "使用天天渠道登录");
                TiantianAdapter.login(sdkInstance);
                return true;
            }
            // 渠道ID为 10000 或其他，不处理，走原逻辑
        } catch (Exception e) {
            Log.e(TAG, "登录Hook失败", e);
            // Only channel 20001 shows a toast and claims the call on failure; a 30001 failure
            // falls through to false and the original login runs.
            if ("20001".equals(channelId)) {
                ValnonorAdapter.showHookFailureToast(sdkInstance, "渠道登录异常: " + (e.getMessage() != null ? e.getMessage() : ""));
                return true;
            }
        }
        return false;
    }
    
    /**
     * QuickSDK角色上报Hook
     * 角色参数对象用 Object 接收，解析交给 ValnonorAdapter.reportRoleFromGameRoleInfo 处理。
     *
     * @param gameRoleInfo QuickSDK传入的角色对象
     */
    public static void onQuickSdkSetGameRoleInfo(Object gameRoleInfo) {
        try {
            // 若 channelId 尚未初始化，用上次保存的宿主实例重新初始化一次
            if (channelId == null || channelId.length() == 0) {
                // With no saved instance there is nothing to read the activity from, so channelId
                // stays empty and nothing is reported.
                if (lastSdkInstance != null) {
                    init(lastSdkInstance);
                }
            }
            Log.d(TAG, "进入onQuickSdkSetGameRoleInfo, channelId=" + channelId
                    + ", gameRoleInfo=" + (gameRoleInfo == null ? "null" : gameRoleInfo.getClass().getName()));

            // Only channel 20001 reports here, and the adapter gets the saved host instance, not
            // the role object's owner.
            if ("20001".equals(channelId) && lastSdkInstance != null) {
                ValnonorAdapter.reportRoleFromGameRoleInfo(lastSdkInstance, gameRoleInfo);
            }
            // 其他渠道(10000/30001等)暂不对 QuickSDK 角色接口做上报
        } catch (Exception e) {
            Log.e(TAG, "QuickSDK角色Hook失败", e);
            if ("20001".equals(channelId) && lastSdkInstance != null) {
                ValnonorAdapter.showHookFailureToast(lastSdkInstance, "角色上报异常: " + (e.getMessage() != null ? e.getMessage() : ""));
            }
        }
    }

    /**
     * 切换账号Hook
     * 
     * @param sdkInstance SDK实例
     * @return true表示已处理, false表示继续原逻辑
     */
    public static boolean onSwitchAccount(Object sdkInstance) {
        try {
            if ("20001".equals(channelId)) {
                Log.d(TAG, "使用Wancms渠道切换账号");
                ValnonorAdapter.switchAccount(sdkInstance);
                return true;
            } else if ("30001".equals(channelId)) {
                Log.d(TAG, "使用天天渠道切换账号");
                TiantianAdapter.switchAccount(sdkInstance);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "切换账号Hook失败", e);
            // 渠道接口失败时，提示并不走原流程
            if ("20001".equals(channelId)) {
                ValnonorAdapter.showHookFailureToast(sdkInstance, "切换账号异常: " + (e.getMessage() != null ? e.getMessage() : ""));
                return true;
            }
        }
        return false;
    }
    
    /**
     * 上报角色信息Hook
     * 
     * @param sdkInstance   SDK实例
     * @param roleId        角色ID
     * @param roleName      角色名称
     * @param roleLevel     角色等级
     * @param serverId      区服ID
     * @param serverName    区服名称
     * @param extra         扩展参数，透传给 ValnonorAdapter.reportRole
     * @return true表示已处理, false表示继续原逻辑
     */
    public static boolean onSetRoleData(Object sdkInstance, String roleId, String roleName, 
                                        String roleLevel, String serverId, String serverName, Object extra) {
        try {
            // 若 channelId 尚未初始化，尝试重新初始化一次
            if (channelId == null || channelId.length() == 0) {
                Log.w(TAG, "onSetRoleData时channelId为空，尝试重新初始化Hook");
                // init's own guard makes this a no-op once it has succeeded; otherwise this
                // sdkInstance replaces lastSdkInstance.
                init(sdkInstance);
            }
            Log.d(TAG, "进入onSetRoleData, channelId=" + channelId
                    + ", roleId=" + roleId + ", roleName=" + roleName
                    + ", roleLevel=" + roleLevel + ", serverId=" + serverId
                    + ", serverName=" + serverName);

            if ("20001".equals(channelId)) {
                Log.d(TAG, "使用Wancms渠道上报角色");
                ValnonorAdapter.reportRole(sdkInstance, roleId, roleName, roleLevel, serverId, serverName, extra);
                return true;
            } else if ("30001".equals(channelId)) {
                Log.d(TAG, "使用天天渠道上报角色");
                // The extra argument is not forwarded on this channel.
                TiantianAdapter.setRoleData(sdkInstance, roleId, roleName, roleLevel, serverId, serverName);
                return true;
            } else {
                Log.w(TAG, "onSetRoleData未命中第三方渠道，继续走原逻辑, channelId=" + channelId);
            }
            // 渠道ID为 10000 或其他，不处理，走原逻辑
        } catch (Exception e) {
            Log.e(TAG, "角色上报Hook失败", e);
            if ("20001".equals(channelId)) {
                ValnonorAdapter.showHookFailureToast(sdkInstance, "角色上报异常: " + (e.getMessage() != null ? e.getMessage() : ""));
                return true;
            }
        }
        return false;
    }
    
    /**
     * 支付Hook
     * 
     * @param sdkInstance   SDK实例
     * @param roleId        角色ID
     * @param roleName      角色名称
     * @param gameArea      区服
     * @param sum           金额
     * @param orderId       订单号
     * @return true表示已处理, false表示继续原逻辑
     */
    public static boolean onPay(Object sdkInstance, String roleId, String roleName, 
                                String gameArea, String sum, String orderId) {
        try {
            if ("20001".equals(channelId)) {
                Log.d(TAG, "使用Wancms渠道充值");
                ValnonorAdapter.pay(sdkInstance, roleId, roleName, gameArea, sum, orderId);
                return true;
            } else if ("30001".equals(channelId)) {
                Log.d(TAG, "使用天天渠道充值");
                TiantianAdapter.pay(sdkInstance, roleId, roleName, gameArea, sum, orderId);
                return true;
            }
            // 渠道ID为 10000 或其他，不处理，走原逻辑
        } catch (Exception e) {
            Log.e(TAG, "充值Hook失败", e);
            // As with the other hooks, only 20001 swallows a failure, so a failed Tiantian payment
            // falls back to the original flow.
            if ("20001".equals(channelId)) {
                ValnonorAdapter.showHookFailureToast(sdkInstance, "充值异常: " + (e.getMessage() != null ? e.getMessage() : ""));
                return true;
            }
        }
        return false;
    }
    
    // ========== 私有辅助方法 ==========
    
    /**
     * 读取 assets 中的 channel.properties，返回渠道ID
     */
    private static String readChannelId(Context context) {
        // Returned unchanged when the asset is missing or cannot be parsed.
        String channel = "10000";
        try {
            InputStream is = context.getAssets().open("channel.properties");
            Properties prop = new Properties();
            prop.load(is);
            is.close();
            
            // A file without the channel_id key also yields "10000".
            channel = prop.getProperty("channel_id", "10000");
            Log.d(TAG, "读取到渠道ID: " + channel);
        } catch (Exception e) {
            Log.w(TAG, "读取渠道配置失败，使用默认渠道", e);
            channel = "10000";
        }
        return channel;
    }
    
    /**
     * 初始化第三方渠道SDK
     */
    private static void initChannelSDK(Activity activity, Object sdkInstance, String channelId) {
        // Any other ID starts nothing; only the 20001 adapter also receives the Activity.
        if ("20001".equals(channelId)) {
            ValnonorAdapter.init(activity, sdkInstance);
        } else if ("30001".equals(channelId)) {
            TiantianAdapter.init(sdkInstance);
        }
    }
    
    /**
     * 通过反射获取Activity
     */
    private static Activity getActivity(Object sdkInstance) {
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses, so
            // the field must be declared there. A missing field or a null sdkInstance throws and
            // ends in the null return below.
            Field field = sdkInstance.getClass().getDeclaredField("activity");
            field.setAccessible(true);
            return (Activity) field.get(sdkInstance);
        } catch (Exception e) {
            Log.e(TAG, "获取Activity失败", e);
            return null;
        }
    }
}
