package com.example.myapplication;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.mirezo.core.ToolkitInit;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.leifengwan.PayAdapter;
import com.quicksdk.apiadapter.leifengwan.SdkAdapter;
import com.quicksdk.apiadapter.leifengwan.UserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

/**
 * The launcher: plays the game's part towards QuickSDK and its channel adapter, and shows each
 * notifier's result in tv_userInfo.
 */
public class MainActivity extends Activity {
    private TextView tvUserInfo;
    private EditText enterGoodsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvUserInfo = findViewById(R.id.tv_userInfo);
        enterGoodsId = findViewById(R.id.enterGoodsId);
        setNotifiers();

        findViewById(R.id.btn_login).setOnClickListener(v -> UserAdapter.getInstance().login(this));
        findViewById(R.id.btn_logout).setOnClickListener(v -> UserAdapter.getInstance().logout(this));
        findViewById(R.id.btn_uprole).setOnClickListener(v -> UserAdapter.getInstance().setGameRoleInfo(this, gameRole(), false));
        findViewById(R.id.btn_pay_1fen).setOnClickListener(v -> pay("1", 0.01));
        findViewById(R.id.btn_pay_1yuan).setOnClickListener(v -> pay("2", 1));
        findViewById(R.id.btn_payForYou).setOnClickListener(v -> pay(enterGoodsId.getText().toString(), 1));
        findViewById(R.id.btn_exit).setOnClickListener(v -> SdkAdapter.getInstance().exit(this));

        SdkAdapter.getInstance().init(this);
        ToolkitInit.init(getApplication());
    }

    private void setNotifiers() {
        QuickSDK.getInstance()
                .setInitNotifier(new InitNotifier() {
                    @Override
                    public void onSuccess() {
                        tvUserInfo.setText("初始化成功");
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        tvUserInfo.setText("初始化失败: " + message);
                    }
                })
                .setLoginNotifier(new LoginNotifier() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        showUser("登录成功", userInfo);
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        tvUserInfo.setText("登录失败: " + message);
                    }

                    @Override
                    public void onCancel() {
                        tvUserInfo.setText("登录取消");
                    }
                })
                .setSwitchAccountNotifier(new SwitchAccountNotifier() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        showUser("切换账号成功", userInfo);
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        tvUserInfo.setText("切换账号失败: " + message);
                    }

                    @Override
                    public void onCancel() {
                        tvUserInfo.setText("切换账号取消");
                    }
                })
                .setLogoutNotifier(new LogoutNotifier() {
                    @Override
                    public void onSuccess() {
                        tvUserInfo.setText("已注销");
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        tvUserInfo.setText("注销失败: " + message);
                    }
                })
                .setPayNotifier(new PayNotifier() {
                    @Override
                    public void onSuccess(String cpOrderID) {
                        tvUserInfo.setText("支付成功: " + cpOrderID);
                    }

                    @Override
                    public void onFailed(String cpOrderID, String message) {
                        tvUserInfo.setText("支付失败: " + cpOrderID + " " + message);
                    }
                })
                .setExitNotifier(new ExitNotifier() {
                    @Override
                    public void onSuccess() {
                        tvUserInfo.setText("退出成功");
                        finish();
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        tvUserInfo.setText("退出失败: " + message);
                    }
                });
    }

    private void showUser(String title, UserInfo userInfo) {
        tvUserInfo.setText(title + "\nuid: " + userInfo.getUID() + "\n用户名: " + userInfo.getUserName());
    }

    private GameRoleInfo gameRole() {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("1");
        role.setServerName("一区");
        role.setGameRoleID("10001");
        role.setGameRoleName("勇者");
        role.setGameRoleLevel("1");
        return role;
    }

    private void pay(String goodsId, double amount) {
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp" + System.currentTimeMillis());
        order.setGoodsID(goodsId);
        order.setAmount(amount);
        PayAdapter.getInstance().pay(this, order, gameRole());
    }
}
