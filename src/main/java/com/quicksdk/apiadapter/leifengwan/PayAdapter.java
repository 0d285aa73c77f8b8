package com.quicksdk.apiadapter.leifengwan;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;

/**
 * Process-wide singleton. Hands the game's order to the channel SDK and relays the channel's pay
 * result, with the order's cpOrderID, to the game's pay notifier.
 */
public class PayAdapter {
	private String tag = ActivityAdapter.tag;
	private String cpOrderID = "";

	private static class AdapterHolder {
		private static PayAdapter adapter = new PayAdapter();
	}

	public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) { // 支付
		Log.d(tag, "pay");
		// A pay without a role uses the one last set through setGameRoleInfo.
		GameRoleInfo role = roleInfo != null ? roleInfo : CheckGameRoleInfo.getGameRoleInfo();
		try {
			cpOrderID = orderInfo.getCpOrderID();
			SdkAdapter.getInstance().attachChannelSdk(activity);
			SdkAdapter.getInstance().sdk.pay(
					role.getGameRoleID(),
					role.getGameRoleName(),
					role.getServerName(),
					String.valueOf(orderInfo.getAmount()),
					orderInfo.getCpOrderID()
			);
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.PAY);
			payFailed(e.getMessage());
		}
	}

	public void paySuccessed() {
		Log.d(tag, "pay successed");
		if (QuickSDK.getInstance().getPayNotifier() != null) {
			QuickSDK.getInstance().getPayNotifier().onSuccess(cpOrderID);
		}
	}

	public void payFailed(String msg) {
		Log.e(tag, "pay failed:" + msg);
		if (QuickSDK.getInstance().getPayNotifier() != null) {
			String safeMsg = msg == null ? "" : msg;
			QuickSDK.getInstance().getPayNotifier().onFailed(cpOrderID, safeMsg);
		}
	}

	public static PayAdapter getInstance() {
		return AdapterHolder.adapter;
	}
}
