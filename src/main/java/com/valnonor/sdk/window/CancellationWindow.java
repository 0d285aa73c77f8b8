/*
 * Collects the account password and an agreement tick, then submits an account-cancellation
 * request through ApiClient.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.UConstants;

public class CancellationWindow extends BaseWindow implements View.OnClickListener {
    public EditText passwordInput;
    public TextView checkView;

    public CancellationWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_cancellation";
    }

    /**
     * The prompt embeds UConstants.USERNAME as it stands when the window is built; later changes
     * do not update it.
     */
    @Override
    public void initViews() {
        ((TextView) findView("tv_username")).setText("请输入" + UConstants.USERNAME + "的账号密码");
        passwordInput = findView("et");
        checkView = findView("tv_check");
        checkView.setOnClickListener(this);
        findView("tv_statement").setOnClickListener(this);
        findView("btn").setOnClickListener(this);
    }

    /**
     * Every click first hides the keyboard. Views are matched by identity against findView
     * results, and the tick box keeps its state in the view's selected flag, which submit reads.
     */
    @Override
    public void onClick(View v) {
        hideKeyboard();
        if (v == findView("tv_statement")) {
            new WebWindow(context,"免责声明",UConstants.URL_STATEMENT);
        } else if (v == findView("btn")) {
            submit();
        } else if (v == checkView) {
            v.setSelected(!v.isSelected());
        }
    }

    /**
     * Checks run in order, agreement first and then password, so with both missing only the
     * agreement toast shows. The password is not trimmed, so spaces alone pass TextUtils.isEmpty
     * and get sent.
     */
    public final void submit() {
        String password = passwordInput.getText().toString();
        if (!checkView.isSelected()) {
            showToast("请先阅读并同意免责声明");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请先输入密码");
        } else {
            ApiClient.getInstance().cancelAccount(password, new ApiCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result) {
                    // The server message is always shown. Only code 1 closes the window and adds
                    // the pending-review toast.
                    showToast(result.getMsg());
                    if (result.getCode() == 1) {
                        dismiss();
                        showToast("已提交请等待审核");
                    }
                }

                // A failure keeps the window open with the password still entered, so the user can
                // retry.
                @Override
                public void onFailure(Exception e) {
                    showToast("连接异常，请稍后再试");
                    Logger.msg(e.getLocalizedMessage());
                }
            });
        }
    }
}
