/*
 * Lets the user pick or type a recharge amount and pay for platform coins through Alipay or a
 * WeChat web page. initViews wires three preset buttons and the amount field. Choosing a preset
 * writes its amount into the field, and each change to the field updates the coin and amount
 * labels. A payment tap creates an order from the field's text, and createOrder sends the reply
 * either to the Alipay SDK on a worker thread or to a web window.
 */
package com.valnonor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.domain.AlipayResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.ThreadPool;

import java.util.Map;

public class PtbChargeWindow extends BaseWindow implements View.OnClickListener {

    public EditText amountInput;
    /**
     * Preset buttons in display order; each one's position is the index that selectAmount takes.
     */
    public TextView[] amountOptions;

    public PtbChargeWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_ptb";
    }

    @Override
    public void initViews() {
        setClickListener(this, "tv1", "tv2", "tv3", "tv_alipay", "tv_wechat");

        amountOptions = new TextView[3];
        amountOptions[0] = findView("tv1");
        amountOptions[1] = findView("tv2");
        amountOptions[2] = findView("tv3");

        amountInput = findView("et");
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is detached while the labels update, so any text change made during
                // that call does not fire it again.
                amountInput.removeTextChangedListener(this);
                updateAmountDisplay(s.toString());
                amountInput.addTextChangedListener(this);
            }
        });

        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the field passes an index past the presets, so every preset is
                // deselected and the typed value stays.
                if (hasFocus) selectAmount(100);
            }
        });

        // Preselects the first preset, which also fills the field and, through the watcher, the
        // labels.
        selectAmount(0);
    }

    public final void updateAmountDisplay(String amount) {
        // Appending a 0 shows ten times the typed amount as coins, so 30 becomes 300; an empty
        // field shows 0.
        setText2("tv_ptb", amount + "0");
        setText2("tv_amount", amount);
    }

    public final void selectAmount(int index) {
        for (TextView option : amountOptions) {
            option.setSelected(false);
        }
        // Indexes at or past the preset count only clear the selection. A preset's amount is its
        // label minus the last four characters, so a seven-character label gives its first three.
        if (index < amountOptions.length) {
            String text = amountOptions[index].getText().toString();
            amountInput.setText(text.substring(0, text.length() - 4));
            amountOptions[index].setSelected(true);
            amountInput.clearFocus();
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every tap, but only the payment buttons are guarded against
        // fast repeat taps.
        hideKeyboard();
        if (view == findView("tv1")) {
            selectAmount(0);
        } else if (view == findView("tv2")) {
            selectAmount(1);
        } else if (view == findView("tv3")) {
            selectAmount(2);
        } else if (view == findView("tv_alipay")) {
            if (isFastClick()) return;
            createOrder("zfb");
        } else if (view == findView("tv_wechat")) {
            if (isFastClick()) return;
            createOrder("wx");
        }
    }

    public final void createOrder(String type) {
        // The amount is sent as the raw field text, with the channel given as "zfb" or "wx".
        ApiClient.getInstance().createRecharge(type, amountInput.getText().toString(), new ApiCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result.getCode() == 1) {
                    // Order data that starts with alipay_sdk is treated as an Alipay order string;
                    // anything else is opened as a WeChat payment page.
                    if (result.getData().startsWith("alipay_sdk")) {
                        payWithAlipay(result);
                    } else {
                        showWechatPay(result);
                    }
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onFailure(Exception e) {
                showToast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }

    public final void showWechatPay(Result result) {
        new WebWindow(context, "微信支付", result.getData());
    }

    public final void payWithAlipay(final Result order) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, so it runs on a pool thread; the cast
                // requires context to be an Activity.
                PayTask alipay = new PayTask((Activity) context);
                Map<String, String> payResult = alipay.payV2(order.getData(), true);
                final AlipayResult result = new AlipayResult(payResult);
                // The outcome is posted to the main looper because the toast touches the UI, and
                // only status 9000 counts as success.
                Handler mainHandler = new Handler(context.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(result.getResultStatus())) {
                            showToast("支付成功");
                        } else {
                            showToast("支付失败");
                        }
                    }
                });
            }
        });

    }
}
