package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt here). It takes no
 * payment: every order is answered unpaid (resultStatus 6001, cancelled by the user) unless a
 * test's own call to answerPaid(true) makes it answer paid (9000).
 */
public class PayTask {
    private static volatile boolean paid;
    /** The order string of the last payV2 call. */
    public static volatile String lastOrderInfo;

    /**
     * The activity is ignored and no payment page opens, unlike Alipay's PayTask.
     */
    public PayTask(Activity activity) {
    }

    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paid ? "" : "用户取消");
        return result;
    }
}
