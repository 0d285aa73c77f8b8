/*
 * A dialog that binds a phone to the account or puts a new one in place of the bound phone. Clicks
 * on iv_back, btn_code and btn all go to one onClick, which tells them apart by comparing the
 * clicked view with each looked-up view, and anything that is neither back nor code is taken as
 * btn and submits. The code button counts down, and the dialog closes, only when the server
 * answers with code 1. Connection failures only show a toast and leave everything as it was.
 */
package com.valnonor.sdk.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.CodeCountdown;
import com.valnonor.sdk.util.Logger;

/**
 * Binds a phone to the account (bind true), or binds another one in place of the bound phone,
 * confirmed by an SMS code whose button counts down after a code is sent.
 */
public class PhoneBindDialog extends DialogBuilder implements DialogBuilder.ButtonClickListener {

    /**
     * bind only picks the title, and the same bindPhone request is sent in either case.
     */
    public PhoneBindDialog(Context context, boolean bind) {
        super(context);
        setLayout("valnonor_dialog_phone");
        setText("tv_title", bind ? "绑定手机" : "更换手机");
        setClickListener("btn", this);
        setClickListener("iv_back", this);
        setClickListener("btn_code", this);
    }

    @Override
    public void onClick(final DialogBuilder dialog, View clicked) {
        // Read once before the branch and sent as typed in both the code request and the bind
        // request.
        String phone = ((EditText) findView("et_phone")).getText().toString();
        if (clicked == findView("iv_back")) {
            dismiss();
        } else if (clicked == findView("btn_code")) {
            final Button button = (Button) clicked;
            ApiClient.getInstance().sendSmsCode(phone, new ApiCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result) {
                    showToast(result.getMsg());
                    if (result.getCode() == 1) {
                        // The countdown starts only on code 1, so after a refused number the
                        // button is left ready to try again.
                        new CodeCountdown(button).start();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    showToast("连接异常，请稍后再试");
                    Logger.msg(e.getLocalizedMessage());
                }
            });
        } else {
            String pwd = ((EditText) findView("et_password")).getText().toString();
            String code = ((EditText) findView("et_code")).getText().toString();
            // The password and the SMS code are sent as typed, and the dialog stays open on any
            // answer but code 1 so the fields can be corrected.
            ApiClient.getInstance().bindPhone(phone, pwd, code, new ApiCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result) {
                    showToast(result.getMsg());
                    if (result.getCode() == 1) {
                        dismiss();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    showToast("连接异常，请稍后再试");
                    Logger.msg(e.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * A short toast on the builder's context, used for the server's messages and for connection
     * errors alike.
     */
    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
