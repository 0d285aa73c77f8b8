/*
 * Connects the channel SDK to a game activity and turns its JSON callbacks into QuickSDK results.
 * attachChannelSdk stores the activity, runs the channel Init and installs a fresh callback. Login
 * and switch-account payloads go to UserAdapter, and payment results go to PayAdapter. init
 * reports to the game's init notifier. exit reports success to the exit notifier without calling
 * the channel SDK. A single shared instance is reached through getInstance, and UserAdapter
 * re-attaches it before each channel call.
 */
package com.quicksdk.apiadapter.leifengwan;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.pelvito.sdk.ISDKCallback;
import com.pelvito.sdk.PelvitoSDK;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class SdkAdapter implements ISdkAdapter {
	/**
	 * The callbacks read this field when they fire, not when they are created, so the most
	 * recently attached activity receives login results.
	 */
	Activity boundActivity;
	/**
	 * This is null until the first attachChannelSdk call and is replaced on each later call.
	 */
	PelvitoSDK sdk;
	private static String tag = ActivityAdapter.tag;
	private boolean channelHasExitDialog = false;

	/**
	 * Java class initialization creates the single instance the first time getInstance loads this
	 * holder class.
	 */
	private static class AdapterHolder {
    private static SdkAdapter adapter = new SdkAdapter();
}

	/**
	 * init catches the exception thrown for a null activity and reports it as an init failure.
	 * Each call runs Init again with a new callback.
	 */
	void attachChannelSdk(Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException("activity is null");
		}
		this.boundActivity = activity;
		sdk = PelvitoSDK.Init(activity, createChannelCallback());
	}

	/**
	 * Returns false for a null activity, one that is finishing or one that is destroyed.
	 */
	static boolean isChannelActivityUsable(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		return !activity.isDestroyed();
	}

	private ISDKCallback createChannelCallback() {
		return new ISDKCallback() {
			@Override
			public void onLogin(String json) { // 登录回调
				// 原始数据含 login_auth_key，不写入日志
				Log.d(tag, "onLogin msg received");
				// The field is read once so that the usability check and the later login call use
				// the same activity.
				Activity activity = boundActivity;
				if (activity == null || !isChannelActivityUsable(activity)) {
					return;
				}
				String userId = "";
				String userName = "";
				String loginToken = "";
				// A malformed payload is swallowed here, which leaves the id, name and token
				// empty, and login still goes ahead.
				try {
					JSONObject jo = new JSONObject(json);
					userId = jo.optString("user_sub_id");
					userName = jo.optString("user_sub_name");
					loginToken = jo.optString("login_auth_key");
				} catch (Exception e) {
				}
				// A missing name falls back to the id; for example, {"user_sub_id":"42"} logs in
				// with both the uid and the name set to "42".
				if (TextUtils.isEmpty(userName)) {
					userName = userId;
				}
				UserAdapter.getInstance().loginSuccessed(activity, userId, userName, loginToken);
			}

			@Override
			public void onPay(String json) { // 支付回调
				Log.d(tag, "onPay msg======" + json);
				// 缺少 is_success 字段时按支付失败处理
				try {
					JSONObject jo = new JSONObject(json);
					// A missing flag counts as failure. {"message":"x"} gives payFailed("x"), and
					// {"is_success":true} gives paySuccessed.
					boolean paid = jo.optBoolean("is_success", false);
					String message = jo.optString("message", paid ? "支付成功" : "支付失败");
					if (paid) {
						PayAdapter.getInstance().paySuccessed();
					} else {
						PayAdapter.getInstance().payFailed(message);
					}
				} catch (Exception e) {
					Log.e(tag, "onPay 解析失败，原始数据：" + json, e);
					// Input that is not JSON still ends the payment flow, with a fixed failure
					// message.
					PayAdapter.getInstance().payFailed("支付结果解析失败");
				}
			}

			@Override
			public void onSwitchAccount(String json) { // 切换账号回调
				// 原始数据含 login_auth_key，不写入日志
				Log.d(tag, "onSwitchAccount msg received");
				Activity activity = boundActivity;
				if (activity == null || !isChannelActivityUsable(activity)) {
					return;
				}
				String userId = "";
				String userName = "";
				String loginToken = "";
				try {
					JSONObject jo = new JSONObject(json);
					userId = jo.optString("user_sub_id");
					userName = jo.optString("user_sub_name");
					loginToken = jo.optString("login_auth_key");
				} catch (Exception e) {
				}
				// A switch with an empty user id is dropped, and no success or failure is
				// reported.
				if (TextUtils.isEmpty(userId) == false) {
					UserAdapter.getInstance().switchAccountSuccessed(activity, userId, userName, loginToken);
				}
			}
		};
	}

	@Override
	public void init(Activity activity) { // 初始化
		Log.d(tag, "init");
		try {
			// The SDK is attached before the game is told init succeeded, so sdk is already set
			// when the game reacts.
			attachChannelSdk(activity);
			initSuccessed();
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.INIT);
			initFailed(e);
		}
	}

	@Override
	public void checkUpdate(Activity activity) { // 检查更新
	}

	@Override
	public void exit(Activity activity) { // 退出游戏
		Log.d(tag, "exit");
		try {
			// Success is reported right away, without asking the channel SDK.
			exitSuccessed();
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.EXIT);
			exitFailed(e);
		}
	}

	@Override
	public boolean isShowExitDialog() {
		return channelHasExitDialog;
	}

	@Override
	public String getSdkSubVersion() { // QuickSDK的版本号
		return "3";
	}

	@Override
	public String getChannelSdkVersion() { // 渠道的版本号
		return "2.0.9";
	}

	public void initSuccessed() {
		Log.d(tag, "init successed");
		if (QuickSDK.getInstance().getInitNotifier() != null) {
			QuickSDK.getInstance().getInitNotifier().onSuccess();
		}
	}

	/**
	 * The full stack trace is logged, but the notifier gets only e.getMessage(), which may be
	 * null.
	 */
	public void initFailed(Throwable e) {
		Log.e(tag, "init failed");
		printThrowableInfo(e);
		if (QuickSDK.getInstance().getInitNotifier() != null) {
			QuickSDK.getInstance().getInitNotifier().onFailed(e.getMessage(), "");
		}
	}

	/**
	 * A null message is passed to the notifier as an empty string.
	 */
	public void initFailed(String msg) {
		Log.e(tag, "init failed:" + msg);
		if (QuickSDK.getInstance().getInitNotifier() != null) {
			String safeMsg = msg == null ? "" : msg;
			QuickSDK.getInstance().getInitNotifier().onFailed(safeMsg, "");
		}
	}

	public void exitSuccessed() {
		Log.d(tag, "exit successed");
		if (QuickSDK.getInstance().getExitNotifier() != null) {
			QuickSDK.getInstance().getExitNotifier().onSuccess();
		}
	}

	public void exitFailed(Throwable e) {
		Log.e(tag, "exit failed");
		printThrowableInfo(e);
		if (QuickSDK.getInstance().getExitNotifier() != null) {
			QuickSDK.getInstance().getExitNotifier().onFailed(e.getMessage(), "");
		}
	}

	public void exitFailed(String msg) {
		Log.e(tag, "exit failed :" + msg);
		if (QuickSDK.getInstance().getExitNotifier() != null) {
			String safeMsg = msg == null ? "" : msg;
			QuickSDK.getInstance().getExitNotifier().onFailed(safeMsg, "");
		}
	}

	/**
	 * The stack trace is rendered into a string so that it appears as a single log entry between
	 * the markers.
	 */
	public static void printThrowableInfo(Throwable throwable) {
		Log.e(tag, "====printThrowableInfo begin====");
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		Log.e(tag, writer.toString());
		Log.e(tag, "====printThrowableInfo end====");
	}

	public static SdkAdapter getInstance() {
		return AdapterHolder.adapter;
	}
}
