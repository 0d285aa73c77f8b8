package com.valnonor.sdk.util;

import com.valnonor.sdk.domain.DataResult;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.domain.MessageResult;
import com.valnonor.sdk.domain.MyCouponResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.RoleInfo;
import com.valnonor.sdk.domain.ScheduleResult;
import com.valnonor.sdk.domain.StrategyResult;
import com.valnonor.sdk.domain.SupListResult;
import com.valnonor.sdk.domain.TaskResult;
import com.valnonor.sdk.domain.TradeResult;
import com.valnonor.sdk.domain.WindowResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user centre's requests. Each one posts the signed-in user (z, and xh for the sub-account),
 * the game (b) and the app (i), plus its own values, through HttpClient to UConstants.BASE_URL.
 */
public class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("z", UConstants.USERNAME);
        map.put("b", UConstants.GAME_ID);
        map.put("i", UConstants.APP_ID);
        map.put("xh", UConstants.SUB_USERNAME);
        for (int k = 0; k < keysAndValues.length; k += 2) {
            map.put((String) keysAndValues[k], keysAndValues[k + 1]);
        }
        return map;
    }

    public void login(String username, String password, ApiCallback<LoginResult> cb) {
        HttpClient.getInstance().post("User/login", params("z", username, "p", password), cb);
    }

    public void reportRole(RoleInfo role, ApiCallback<BaseResult> cb) {
        HttpClient.getInstance().post("User/role", params("c", role.getId(), "d", role.getName(),
                "l", role.getLevel(), "f", role.getServerId(), "x", role.getServerName()), cb);
    }

    /** Pays an order from the platform-coin balance; c of the result is the balance left. */
    public void payWithPtb(String orderId, String productName, String amount, ApiCallback<Result> cb) {
        HttpClient.getInstance().post("User/ptb_pay", params("o", orderId, "n", productName, "m", amount), cb);
    }

    /** payType is "zfb" (Alipay) or "wx" (WeChat); c of the result is the order to pay. */
    public void createPayOrder(String payType, String orderId, String productName, String amount, ApiCallback<Result> cb) {
        HttpClient.getInstance().post("User/pay_order", params("type", payType, "o", orderId, "n", productName, "m", amount), cb);
    }

    public void getUserInfo(ApiCallback<WindowResult> cb) {
        HttpClient.getInstance().post("User/info", params(), cb);
    }

    public void getSubAccounts(ApiCallback<SupListResult> cb) {
        HttpClient.getInstance().post("User/sub_accounts", params(), cb);
    }

    public void changeSubAccountName(String newName, String username, ApiCallback<BaseResult> cb) {
        HttpClient.getInstance().post("User/sub_rename", params("n", newName, "u", username), cb);
    }

    public void cancelAccount(String password, ApiCallback<BaseResult> cb) {
        HttpClient.getInstance().post("User/cancel", params("p", password), cb);
    }

    public void getCoupons(int page, ApiCallback<MyCouponResult> cb) {
        HttpClient.getInstance().post("User/my_coupons", params("page", page), cb);
    }

    public void getCouponList(ApiCallback<CouponListResult> cb) {
        HttpClient.getInstance().post("User/coupons", params(), cb);
    }

    public void redeemCoupon(int cid, ApiCallback<BaseResult> cb) {
        HttpClient.getInstance().post("User/coupon_get", params("cid", cid), cb);
    }

    public void getGiftList(int page, ApiCallback<GiftResult> cb) {
        HttpClient.getInstance().post("User/gifts", params("page", page), cb);
    }

    public void receiveGift(int giftId, ApiCallback<DataResult> cb) {
        HttpClient.getInstance().post("User/gift_get", params("id", giftId), cb);
    }

    public void getStrategies(int page, int pageSize, ApiCallback<StrategyResult> cb) {
        HttpClient.getInstance().post("User/strategies", params("page", page, "size", pageSize), cb);
    }

    public void sendSmsCode(String phone, ApiCallback<BaseResult> cb) {
        HttpClient.getInstance().post("User/sms", params("phone", phone), cb);
    }

    public void verifyRealName(String username, String realName, String idCard, ApiCallback<Result> cb) {
        HttpClient.getInstance().post("User/real_name", params("z", username, "name", realName, "card", idCard), cb);
    }

    public void bindPhone(String phone, String password, String code, ApiCallback<BaseResult> cb) {
        HttpClient.getInstance().post("User/bind_phone", params("phone", phone, "p", password, "code", code), cb);
    }

    public void getMessages(int page, ApiCallback<MessageResult> cb) {
        HttpClient.getInstance().post("User/messages", params("page", page), cb);
    }

    /** payType is "zfb" (Alipay) or "wx" (WeChat); c of the result is the order to pay. */
    public void createRecharge(String payType, String amount, ApiCallback<Result> cb) {
        HttpClient.getInstance().post("User/recharge", params("type", payType, "m", amount), cb);
    }

    /** type 1 is the first tab, 0 the second. */
    public void getSchedule(int page, int type, ApiCallback<ScheduleResult> cb) {
        HttpClient.getInstance().post("User/schedule", params("page", page, "type", type), cb);
    }

    public void getTasks(boolean firstTab, ApiCallback<TaskResult> cb) {
        HttpClient.getInstance().post("User/tasks", params("type", firstTab ? 1 : 0), cb);
    }

    public void claimTaskReward(int tid, ApiCallback<DataResult> cb) {
        HttpClient.getInstance().post("User/task_get", params("tid", tid), cb);
    }

    public void getTrades(int page, ApiCallback<TradeResult> cb) {
        HttpClient.getInstance().post("User/trades", params("page", page), cb);
    }
}
