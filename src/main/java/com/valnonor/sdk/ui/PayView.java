package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.AlipayResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.WindowResult;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.ThreadPool;
import com.valnonor.sdk.window.WebWindow;

import java.math.BigDecimal;
import java.util.Map;

/**
 * The pay screen's body: the order's name and amount, the platform-coin balance, and the three ways
 * to pay. Every end of the pay goes to the manager's pay listener and closes the activity.
 */
public class PayView implements View.OnClickListener {
    public final Activity activity;
    public final View view;
    public final ValnonorSDKManager.Order order;
    public final TextView ptbText;

    public PayView(Activity activity) {
        this.activity = activity;
        // The order is read once from the manager, so it must be set before this view is built.
        this.order = ValnonorSDKManager.getInstance().payOrder;
        view = LayoutInflater.from(activity).inflate(MResource.getLayoutId(activity, "valnonor_view_pay"), null);
        ((TextView) findView("tv_name")).setText(order.productName);
        ((TextView) findView("tv_amount")).setText("¥" + order.amount + "（平台币 " + coins() + "）");
        // The balance line, which refresh rewrites when the server answers.
        ptbText = findView("tv_ptb");
        findView("btn_ptb").setOnClickListener(this);
        findView("btn_alipay").setOnClickListener(this);
        findView("btn_wechat").setOnClickListener(this);
        // The balance is fetched at once, so the screen shows the server's figure.
        refresh();
    }

    public View getView() {
        return view;
    }

    public final <V extends View> V findView(String idName) {
        return (V) view.findViewById(MResource.getViewId(activity, idName));
    }

    /** Shows the platform-coin balance the server holds now. */
    public void refresh() {
        ApiClient.getInstance().getUserInfo(new ApiCallback<WindowResult>() {
            @Override
            public void onSuccess(WindowResult result) {
                // A reply without data leaves the balance text unchanged.
                if (result.getData() != null) {
                    ptbText.setText("平台币余额：" + result.getData().getUinfo().getMoney());
                }
            }

            @Override
            public void onFailure(Exception e) {
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }

    /** Ends the pay with the code (1 paid, 0 not paid, -1 cancelled) and closes the screen. */
    public void cancelPay(int code, String msg) {
        // The listener is told before the activity finishes.
        ValnonorSDKManager.getInstance().onPayResult(code, msg);
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the ones found by id, so each button needs its own
        // id.
        if (v == findView("btn_ptb")) {
            pay("ptb");
        } else if (v == findView("btn_alipay")) {
            pay("zfb");
        } else if (v == findView("btn_wechat")) {
            pay("wx");
        }
    }

    /** The order's price in platform coins: ten to the yuan, as the recharge window counts them. */
    public final String coins() {
        // Ten coins to the yuan: an amount of 6 gives "60", and 6.5 gives "65".
        return new BigDecimal(order.amount).movePointRight(1).stripTrailingZeros().toPlainString();
    }

    /**
     * Asks the server to pay the order the given way: platform coins are taken at once, Alipay gets
     * an order string for its SDK, WeChat a page shown in a web window.
     */
    public final void pay(final String payType) {
        ApiCallback<Result> callback = new ApiCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                // Any code but 1 shows the server's message and keeps the screen open for another
                // try.
                if (result.getCode() != 1) {
                    showToast(result.getMsg());
                } else if ("ptb".equals(payType)) {
                    // The server takes the coins itself, so code 1 already means paid.
                    cancelPay(1, result.getMsg());
                } else if ("zfb".equals(payType)) {
                    payWithAlipay(result.getData());
                } else {
                    // The WeChat page is left to the web window; this branch does not end the pay.
                    new WebWindow(activity, "微信支付", result.getData());
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request keeps the screen open and does not end the pay.
                showToast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        };
        // Coin pay sends the price in coins; the other ways send the amount in yuan.
        if ("ptb".equals(payType)) {
            ApiClient.getInstance().payWithPtb(order.orderId, order.productName, coins(), callback);
        } else {
            ApiClient.getInstance().createPayOrder(payType, order.orderId, order.productName, order.amount, callback);
        }
    }

    /** payV2 blocks, so it runs on a pool thread; "9000" alone means paid. */
    public final void payWithAlipay(final String orderInfo) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> raw = new PayTask(activity).payV2(orderInfo, true);
                final AlipayResult result = new AlipayResult(raw);
                // The result goes back to the main looper, since cancelPay touches the activity
                // and the listener.
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Any other status, null included, is reported as not paid (0).
                        if ("9000".equals(result.getResultStatus())) {
                            cancelPay(1, "支付成功");
                        } else {
                            cancelPay(0, "支付失败");
                        }
                    }
                });
            }
        });
    }

    public final void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
