/*
 * Keeps the current user and drives login, switch-account, logout and role reporting for the
 * channel. login checks the activity, re-attaches SdkAdapter and starts the channel login. The
 * channel callback then calls loginSuccessed, which builds a UserInfo and sends it to Connect for
 * verification. A wrapping notifier reads the age and real-name results, stores them on userInfo
 * and ExtendAdapter, and then forwards to the game's login notifier. A switch follows the same
 * path but passes the game's switch-account notifier straight through. Logout only clears the
 * local state.
 */
package com.quicksdk.apiadapter.leifengwan;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;
import com.quicksdk.notifier.LoginNotifier;

import org.json.JSONObject;

public class UserAdapter implements IUserAdapter {
	/**
	 * This is set by loginSuccessed or switchAccountSuccessed and cleared by logoutSuccessed.
	 * getUserInfo returns it unchanged, so it is null before any login.
	 */
	private UserInfo userInfo = null;
	private String tag = ActivityAdapter.tag;
	private static class AdapterHolder {
    private static UserAdapter adapter = new UserAdapter();
}

	@Override
	public void login(Activity activity) { // 登录方法
		Log.d(tag, "login");
		// An unusable activity is reported as a login failure instead of being handed to the
		// channel SDK.
		if (SdkAdapter.isChannelActivityUsable(activity) == false) {
			loginFailed("当前界面已失效，请重试");
			return;
		}
		try {
			// Re-attaching before the login points the channel callback at this activity and makes
			// sure sdk is set.
			SdkAdapter.getInstance().attachChannelSdk(activity);
			SdkAdapter.getInstance().sdk.login();
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGIN);
			loginFailed(e);
		}
	}

	/**
	 * 静默登录未实现，仅输出日志。
	 */
	public void silenceLogin(Activity activity) {
		Log.d(tag, "silenceLogin: 乐疯玩 SDK 未提供静默登录，请走 login()");
	}

	@Override
	public void logout(Activity activity) { // 退出登录
		Log.d(tag, "logout");
		try {
			// The channel SDK is not called; only the local user is cleared and the logout
			// notifier is told.
			logoutSuccessed();
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGOUT);
			logoutFailed(e);
		}
	}

	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) { // 设置角色信息
		Log.d(tag, "setGameRoleInfo");
		// The role is recorded before the activity check, so it is stored even when the channel
		// call is skipped.
		CheckGameRoleInfo.setGameRoleInfo(roleInfo);
		if (activity == null || SdkAdapter.isChannelActivityUsable(activity) == false) {
			Log.e(tag, "setRoleData skipped: activity not usable");
			return;
		}
		try {
			JSONObject ext = new JSONObject();
			// Re-attaching also moves the login callback's target to this activity.
			SdkAdapter.getInstance().attachChannelSdk(activity);
			SdkAdapter.getInstance().sdk.setRoleData(
					roleInfo.getGameRoleID(),
					roleInfo.getGameRoleName(),
					roleInfo.getGameRoleLevel(),
					roleInfo.getServerID(),
					roleInfo.getServerName(),
					ext
			);
			Log.d(tag, "setRoleData called: roleId=" + roleInfo.getGameRoleID()
					+ ", roleName=" + roleInfo.getGameRoleName()
					+ ", level=" + roleInfo.getGameRoleLevel()
					+ ", serverId=" + roleInfo.getServerID()
					+ ", serverName=" + roleInfo.getServerName());
		} catch (Exception e) {
			// A failure here is only logged; the game receives no callback.
			Log.e(tag, "setRoleData failed: " + e.getMessage());
		}
	}

	@Override
	public UserInfo getUserInfo(Activity activity) {
		return userInfo;
	}

	/**
	 * The UserInfo is replaced before verification, so getUserInfo returns the unverified uid,
	 * name and token until Connect responds.
	 */
	public void loginSuccessed(Activity activity, final String uid, final String userName, final String token) {
		Log.d(tag, "login successed");
		userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		
		// This wraps the game's login notifier so the age and real-name data are applied before
		// the game hears of the result.
		LoginNotifier loginNotifier = new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo verified) {
				Log.d(tag, "verified.getUID()=======" + verified.getUID());
				Log.d(tag, "verified.getUserName()=======" + verified.getUserName());
				Log.d(tag, "verified.getToken()=======" + (TextUtils.isEmpty(verified.getToken()) ? "" : "***"));
				Log.d(tag, "verified.getChannelToken()=======" + (TextUtils.isEmpty(verified.getChannelToken()) ? "" : "***"));
				Log.d(tag, "verified.getRealName()=======" + verified.getRealName());
				Log.d(tag, "verified.getAge()=======" + verified.getAge());
				Log.d(tag, "verified.getExtra()=======" + verified.getExtra());
				boolean isAdult = false;
				int age = 0;
				if (!TextUtils.isEmpty(verified.getRealName())) {
					// Only a real-name value of exactly "1" marks the user as an adult.
					isAdult = verified.getRealName().equals("1");
				}
				try {
					// The age falls back to the extra field only while it is still 0. For example,
					// an age of "" with an extra of "20" gives 20. An age of "abc" throws, so age
					// stays 0 and extra is never tried. A null age throws and is also caught.
					if (!verified.getAge().isEmpty()) {
						age = Integer.parseInt(verified.getAge());
					}
					if (!TextUtils.isEmpty(verified.getExtra()) && age == 0) {
						age = Integer.parseInt(verified.getExtra());
					}
				} catch (Exception ignored) {
				}
				// The stored age is reduced to two values, so 20 becomes "18" and 17 becomes "0",
				// while ExtendAdapter receives the exact 20.
				userInfo.setAge(age >= 18 ? "18" : "0");
				userInfo.setRealName(verified.getRealName());
				ExtendAdapter.getInstance().setAdultChannel(isAdult);
				ExtendAdapter.getInstance().setAgeChannel(age);

				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					// The game receives the verified object, not the local userInfo.
					QuickSDK.getInstance().getLoginNotifier().onSuccess(verified);
				}
			}

			@Override
			public void onFailed(String message, String trace) {
				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					// The notifier gets a fixed message, and the incoming message and trace are
					// not passed on.
					QuickSDK.getInstance().getLoginNotifier().onFailed("切换账号失败", "");
				}
			}

			@Override
			public void onCancel() {
				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					QuickSDK.getInstance().getLoginNotifier().onCancel();
				}
			}
		};

		// Connect verifies the user, and the result arrives through loginNotifier.
		Connect.getInstance().login(activity, userInfo, loginNotifier);
	}

	public void loginFailed(Throwable e) {
		Log.e(tag, "login failed");
		SdkAdapter.printThrowableInfo(e);

		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onFailed(e.getMessage(), "");
		}
	}

	public void loginFailed(String msg) {
		Log.e(tag, "login failed content：" + msg);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			String safeMsg = msg == null ? "" : msg;
			QuickSDK.getInstance().getLoginNotifier().onFailed(safeMsg, "");
		}
	}

	public void loginCanceled() {
		Log.d(tag, "login canceled");
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onCancel();
		}
	}

	public void switchAccountSuccessed(Activity activity, final String uid, final String userName, final String token) {
		Log.d(tag, "switchAccount successed");
		userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		// Unlike login, this path does no age or real-name handling and hands the game's notifier
		// to Connect directly.
		Connect.getInstance().login(activity, userInfo, QuickSDK.getInstance().getSwitchAccountNotifier());
	}

	public void switchAccountFailed(String msg) {
		Log.e(tag, "switchAccount failed content：" + msg);
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			String safeMsg = msg == null ? "" : msg;
			QuickSDK.getInstance().getSwitchAccountNotifier().onFailed(safeMsg, "");
		}
	}

	public void switchAccountCanceled() {
		Log.d(tag, "switchAccount canceled");
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
		}
	}

	public void logoutSuccessed() {
		Log.d(tag, "logout successed");
		// userInfo is cleared before the notifier runs, so getUserInfo already returns null inside
		// the callback.
		userInfo = null;
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		}
	}

	public void logoutFailed(Throwable e) {
		Log.e(tag, "logout failed");
		SdkAdapter.printThrowableInfo(e);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onFailed(e.getMessage(), "");
		}
	}

	public void logoutFailed(String msg) {
		Log.e(tag, "logout failed content：" + msg);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			String safeMsg = msg == null ? "" : msg;
			QuickSDK.getInstance().getLogoutNotifier().onFailed(safeMsg, "");
		}
	}

	public static UserAdapter getInstance() {
		return AdapterHolder.adapter;
	}
}
