// Stand-in for QuickSDK's sign-in verification: a login with a user id and a token is verified, one
// without either is refused. It adds the real-name state it holds for the user (none until a test's
// own call records one) to the answer.
package com.quicksdk.net;

import android.app.Activity;
import android.text.TextUtils;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

import java.util.HashMap;
import java.util.Map;

public class Connect {
	private static final Connect instance = new Connect();
	private final Map<String, Integer> verifiedAges = new HashMap<>();

	public static Connect getInstance() {
		return instance;
	}

	/** Records that the user passed real-name verification at this age. */
	public void setVerifiedAge(String uid, int age) {
		verifiedAges.put(uid, age);
	}

	public void login(Activity activity, UserInfo userInfo, LoginNotifier notifier) {
		if (notifier == null) {
			return;
		}
		if (userInfo == null || TextUtils.isEmpty(userInfo.getUID()) || TextUtils.isEmpty(userInfo.getToken())) {
			notifier.onFailed("uid or token missing", "");
			return;
		}
		UserInfo verified = new UserInfo();
		verified.setUID(userInfo.getUID());
		verified.setUserName(userInfo.getUserName());
		verified.setToken(userInfo.getToken());
		verified.setChannelToken(userInfo.getToken());
		Integer age = verifiedAges.get(userInfo.getUID());
		verified.setRealName(age == null ? "" : age >= 18 ? "1" : "0");
		verified.setAge(age == null ? "" : String.valueOf(age));
		notifier.onSuccess(verified);
	}
}
