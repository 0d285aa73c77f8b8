package com.pelvito.sdk;

public interface ISDKCallback {
    void onLogin(String json);

    void onPay(String json);

    void onSwitchAccount(String json);
}
