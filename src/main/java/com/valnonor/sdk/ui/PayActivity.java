/*
 * Shows the payment screen: init puts a PayView into the body container. Both the back button and
 * any activity result other than 300/300 cancel the payment.
 */
package com.valnonor.sdk.ui;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.valnonor.sdk.util.Logger;

public class PayActivity extends BaseActivity {
    public PayView payView;

    @Override
    public String getLayoutId() {
        return "valnonor_activity_pay";
    }

    @Override
    public void init() {
        payView = new PayView(this);

        FrameLayout body = (FrameLayout) findViewById("body");
        body.addView(payView.getView());

        findViewById("iv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payView.cancelPay(-1, "取消支付");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 300 to refresh. Any other pair, including results for other request
        // codes, logs, cancels with -1 and closes the activity.
        if (requestCode == 300 && resultCode == 300) {
            payView.refresh();
        } else {
            Logger.msg("取消支付");
            payView.cancelPay(-1, "取消支付");
            finish();
        }
    }
}
