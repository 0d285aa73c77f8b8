/*
 * Fills an account panel from static UConstants values, then starts two requests: loadUserInfo
 * fills verification, balance, avatar, notice and feature entries, and loadStrategies fills the
 * guide list. Every tap goes through onClick, which drops fast repeats and opens the matching
 * window, dialog or web page. mobileBound is shared state: loadUserInfo sets it, and it chooses
 * the phone dialog's mode and gates the password entry. Child windows and dialogs that can change
 * account data call loadUserInfo again when they close.
 */
package com.valnonor.sdk.window;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.adapter.StrategyAdapter;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.StrategyResult;
import com.valnonor.sdk.domain.WindowResult;
import com.valnonor.sdk.ui.DialogBuilder;
import com.valnonor.sdk.ui.PhoneBindDialog;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.CodeCountdown;
import com.valnonor.sdk.util.ImageLoader;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

public class MainWindow extends BaseWindow implements View.OnClickListener {

    /**
     * Views are looked up once in initViews and updated later by the request callbacks and
     * onClick.
     */
    public TextView usernameText;
    public TextView authText;
    public TextView ptbText;
    public TextView postText;        //公告
    public TextView welfareText;      //福利
    public TextView versionText;
    public TextView autoLoginSwitch;
    public TextView showWindowSwitch;
    public ImageView avatarView;

    /**
     * Stays false until a user-info reply reports the phone as "1"; the phone and password entries
     * read it.
     */
    public boolean mobileBound = false;

    public MainWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_main";
    }

    @Override
    public void initViews() {
        autoLoginSwitch = findView("switch_auto");

        // Switch states mirror the static flags, and onClick writes each toggle back to them.
        autoLoginSwitch.setSelected(UConstants.AUTO_LOGIN);
        autoLoginSwitch.setOnClickListener(this);
        autoLoginSwitch.setVisibility(View.VISIBLE);

        showWindowSwitch = findView("switch_window");
        showWindowSwitch.setSelected(UConstants.SHOW_WINDOW);
        showWindowSwitch.setOnClickListener(this);

        usernameText = findView("tv_username");
        authText = findView("tv_auth");
        ptbText = findView("tv_ptb");
        avatarView = findView("iv_user");
        avatarView.setOnClickListener(this);
        postText = findView("tv_post");
        welfareText = findView("tv_welfare");
        versionText = findView("tv_version");

        usernameText.setText(UConstants.USERNAME);
        // Concatenation renders the double as text, so the label reads v1.1.
        versionText.setText("v" + 1.1);

        // The configured logo fills the avatar until the user-info reply loads the user's own
        // picture.
        ImageLoader.load(UConstants.URL_WINDOW_LOGO, avatarView, 1);

        // Every id here is routed to onClick, which matches the tapped view against the same ids.
        setClickListener(this,
                "iv_back",
                "tv_logout",
                "tv_copy",
                "tv_auth",
                "tv_permission",
                "tv_coupon",
                "tv_schedule",
                "tv_gift",
                "tv_trade",
                "tv_service",
                "tv_gm",
                "tv_task",
                "tv_accounts",
                "tv_ptb_charge",
                "tv_phone",
                "tv_password",
                "tv_message",
                "btn_welfare",
                "tv_strategy",
                "tv_agreement",
                "tv_policy"
        );

        // The two requests fill separate parts of the panel, and neither uses the other's result.
        loadUserInfo();       //加载用户数据

        loadStrategies();    //加载游戏攻略

        // Entries are hidden here by configuration only; loadUserInfo may hide more of them from
        // the server reply.
        if (TextUtils.isEmpty(UConstants.BOX_PACKAGE_NAME)) {
            findView("btn_welfare").setVisibility(View.GONE);
        }

        // GM_PERMISSION 0 hides the permission entry, and PTB_SWITCH 0 hides the recharge entry,
        // with each case logged.
        if(UConstants.GM_PERMISSION == 0){
            Logger.msg("没有GM权限");
            findView("tv_permission").setVisibility(View.GONE);
        }

        if(UConstants.PTB_SWITCH == 0){
            Logger.msg("没有PTB权限");
            findView("tv_ptb_charge").setVisibility(View.GONE);
        }
    }

    /**
     * A reply without data changes nothing, and a failed request is ignored, so the panel keeps
     * its earlier values.
     */
    public final void loadUserInfo() {
        ApiClient.getInstance().getUserInfo(new ApiCallback<WindowResult>() {
            @Override
            public void onSuccess(final WindowResult result) {

                if (result.getData() != null){

                    /*实名认证*/
                    authText.setSelected("1".equals(result.getData().getUinfo().getId_card()));
                    // The label follows the selected state just set, which is true only when
                    // id_card is "1".
                    authText.setText(authText.isSelected() ? "已实名认证" : "未实名认证");

                    /*平台币*/
                    ptbText.setText("平台币：" + result.getData().getUinfo().getMoney());

                    /*头像*/
                    ImageLoader.load(result.getData().getUinfo().getAvatar(), avatarView, 1);

                    /*公告*/
                    postText.setText(result.getData().getPost().getT_desc());
                    // With a URL the notice opens that URL in a web window; without one the whole
                    // notice row is hidden.
                    if (!TextUtils.isEmpty(result.getData().getPost().getUrl())) {
                        postText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The handler reads the URL from the reply captured at load time;
                                // a later reload installs a new handler.
                                new WebWindow(context, "详情", result.getData().getPost().getUrl());
                            }
                        });
                    } else {
                        setHidden("ll_post", true);
                    }

                    /*福利*/

                    mobileBound = "1".equals(result.getData().getUinfo().getMobile());
                    // An empty rebate text hides the welfare row, flshow 0 hides the GM entry, and
                    // redpacket 0 hides the task entry.
                    welfareText.setText(result.getData().getGinfo().getFanli());
                    setHidden("ll_welfare", TextUtils.isEmpty(result.getData().getGinfo().getFanli()));

                    /*GM*/
                    setHidden("tv_gm", result.getData().getGinfo().getFlshow() == 0);

                    //红包
                    setHidden("tv_task", result.getData().getGinfo().getRedpacket() == 0);
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * A failed request is only logged, and the list keeps whatever it showed before.
     */
    public final void loadStrategies() {
        ApiClient.getInstance().getStrategies(1, 3, new ApiCallback<StrategyResult>() {
            @Override
            public void onSuccess(final StrategyResult result) {
                final ListView lv = findView("lv");
                final StrategyAdapter adapter = new StrategyAdapter(result.getLists());
                // A fresh adapter is set on each reply, so earlier rows are dropped.
                lv.setAdapter(adapter);
                // Each row opens its URL in a web window titled with the post title.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        new WebWindow(context, adapter.getItem(position).getPost_title(),
                                adapter.getItem(position).getUrl());
                    }
                });
                if (result.getLists().size() > 0) {
                    // The list is sized to show every row at once. The first row is built and
                    // measured without limits, and its height times the row count becomes the list
                    // height; for example, 3 rows of 80 px give 240 px. This assumes every row is
                    // as tall as the first.
                    View item = adapter.getView(0, null, lv);
                    item.measure(0, 0);
                    int itemHeight = item.getMeasuredHeight();
                    int height = itemHeight * result.getLists().size();
                    ViewGroup.LayoutParams params = lv.getLayoutParams();
                    params.height = height;
                    lv.setLayoutParams(params);
                } else {
                    // An empty reply hides the list's container.
                    setHidden("ll_list", true);
                }
            }

            @Override
            public void onFailure(Exception e) {
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }

    /**
     * Only the first matching branch runs, and a view with no branch does nothing.
     */
    @Override
    public void onClick(final View view) {
        // Taps that isFastClick rejects are dropped before any branch runs.
        if (isFastClick()) return;

        // Views are matched by identity, against findView lookups for the ids registered in
        // initViews and against the stored auth, avatar and switch fields.
        if (view == findView("iv_back")) {
            dismiss();
            // Closing the panel while the floating-view setting is on brings the floating view
            // back.
            if (UConstants.SHOW_WINDOW) {
                ValnonorSDKManager.getInstance().showFloatView();
            }
        }
        else if (view == findView("tv_logout")) {
            dismiss();
            ValnonorSDKManager.getInstance().logout();
        }
        else if (view == findView("tv_copy")) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", UConstants.USERNAME);
            clipboard.setPrimaryClip(clip);
            showToast("复制成功");
        }
        else if (view == authText) {
            // Only an unverified account opens the dialog. Its submit button calls submitRealName,
            // and its back icon just closes it.
            if(!view.isSelected()) {
                new DialogBuilder(context)
                        .setLayout("valnonor_dialog_auth")
                        .setClickListener("btn", new DialogBuilder.ButtonClickListener() {
                            @Override
                            public void onClick(DialogBuilder dialog, View clicked) {
                                submitRealName(dialog);
                            }
                        })
                        .setClickListener("iv_back", new DialogBuilder.ButtonClickListener() {
                            @Override
                            public void onClick(DialogBuilder dialog, View clicked) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
        else if (view == avatarView) {
            // Tapping the avatar opens the user-center page through openWebPage instead of an
            // in-app web window.
            ImageLoader.openWebPage(context, "个人中心", UConstants.getUrlUserCenter());
        }
        else if (view == findView("tv_coupon")) {
            new CouponWindow(context);
        }
        else if (view == findView("tv_ptb_charge")) {
            // The balance is fetched again after the recharge window closes, so the platform-coin
            // line shows the new amount.
            new PtbChargeWindow(context).setCloseListener(new CloseListener() {
                @Override
                public void onClose() {
                    loadUserInfo();
                }
            });
        }
        else if (view == findView("tv_schedule")) {
            new ScheduleWindow(context);
        }
        else if (view == findView("tv_gift")) {
            new GiftWindow(context);
        }
        else if (view == findView("tv_trade")) {
            new TradeWindow(context);
        }
        else if (view == findView("tv_permission")) {
            // Type 1 shows the permission page in an in-app web window; any other value hands it
            // to openWebPage.
            if (UConstants.GM_PERMISSION_TYPE == 1) {
                new WebWindow(context, "GM权限", UConstants.URL_GM_PERMISSION);
            } else {
                ImageLoader.openWebPage(context, "GM权限", UConstants.URL_GM_PERMISSION);
            }
        }
        else if (view == findView("tv_service")) {
            new WebWindow(context, "客服", UConstants.getServiceUrl());
        }
        else if (view == findView("tv_gm")) {
            new GmIndexWindow(context);
        }
        else if (view == findView("tv_task")) {
            new TaskWindow(context);
        }
        else if (view == autoLoginSwitch) {
            // The selected state is flipped first, so both the static flag and the value saved
            // under "auto" take the new state.
            autoLoginSwitch.setSelected(!autoLoginSwitch.isSelected());
            UConstants.AUTO_LOGIN = autoLoginSwitch.isSelected();
            ImageLoader.saveValue(context, "auto", autoLoginSwitch.isSelected() ? "1" : "0");
        }
        else if (view == showWindowSwitch) {
            // Only the static flag changes here; as the toast tells the user, turning it off keeps
            // the floating view away until the game restarts.
            showWindowSwitch.setSelected(!showWindowSwitch.isSelected());
            UConstants.SHOW_WINDOW = showWindowSwitch.isSelected();
            if (!showWindowSwitch.isSelected()) {
                showToast("关闭后需要重新启动游戏才能再次显示悬浮窗");
            }
        }
        else if (view == findView("tv_accounts")) {
            new AccountWindow(context);
        }
        else if (view == findView("tv_phone")) {
            // The dialog mode is the opposite of mobileBound, and user info is reloaded on dismiss
            // so that mobileBound reflects any new binding.
            new PhoneBindDialog(context, !mobileBound).setDismissListener(new DialogBuilder.DismissListener() {
                @Override
                public void onDismiss() {
                    loadUserInfo();
                }
            }).show();
        }
        else if (view == findView("tv_password")) {
            // Without a bound phone, the password dialog is refused with a prompt.
            if (mobileBound) {
                // One listener serves all three buttons and tells them apart by resource id. The
                // phone field is read on every tap, so a code request uses the number as typed at
                // that moment.
                DialogBuilder.ButtonClickListener listener = new DialogBuilder.ButtonClickListener() {
                    @Override
                    public void onClick(DialogBuilder dialog, View clicked) {
                        String phone = ((EditText) dialog.findView("et_phone")).getText().toString();
                        if (clicked.getId() == MResource.getViewId(context, "btn")) {
                            // The submit button sends the dialog's phone, password and code fields
                            // through bindPhone.
                            bindPhone(dialog);
                        } else if (clicked.getId() == MResource.getViewId(context, "iv_back")) {
                            dialog.dismiss();
                        } else if (clicked.getId() == MResource.getViewId(context, "btn_code")) {
                            // The tapped button is passed on so the countdown runs on that button.
                            sendVerifyCode((Button) clicked, phone);
                        }
                    }
                };
                new DialogBuilder(context)
                        .setLayout("valnonor_dialog_phone")
                        .setClickListener("btn", listener)
                        .setClickListener("iv_back", listener)
                        .setClickListener("btn_code", listener)
                        .show();
            } else {
                showToast("请先绑定手机号");
            }
        }
        else if (view == findView("tv_message")) {
            new MessageWindow(context);
        }
        else if (view == findView("btn_welfare")) {
            ImageLoader.openWelfare(context, 6);
        }
        else if (view == findView("tv_strategy")) {
            new StrategyWindow(context);
        }
        else if (view == findView("tv_agreement")) {
            ImageLoader.openWebPage(context, "用户协议", UConstants.URL_AGREEMENT);
        }
        else if (view == findView("tv_policy")) {
            ImageLoader.openWebPage(context, "隐私政策", UConstants.URL_POLICY);
        }
    }

    /**
     * The server message is shown on any reply. The resend countdown starts only on code 1,
     * so a refused request leaves the button usable.
     */
    public final void sendVerifyCode(final Button button, String phone) {
        showToast("正在获取验证码");
        ApiClient.getInstance().sendSmsCode(phone, new ApiCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                showToast(result.getMsg());
                if (result.getCode() == 1) {
                    new CodeCountdown(button).start();
                }
            }

            @Override
            public void onFailure(Exception e) {
                showToast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }

    /**
     * The name is checked before the ID number, and nothing is sent while either is empty. The
     * dialog stays open unless the code is 1.
     */
    public final void submitRealName(final DialogBuilder dialog) {
        String name = ((EditText) dialog.findView("et_name")).getText().toString();
        String idCard = ((EditText) dialog.findView("et_id")).getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, "请输入真实姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(idCard)) {
            Toast.makeText(context, "请输入身份证号码", Toast.LENGTH_SHORT).show();
        } else {
            ApiClient.getInstance().verifyRealName(UConstants.USERNAME, name, idCard, new ApiCallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    MainWindow.this.showToast(result.getMsg());
                    if (result.getCode() == 1) {
                        dialog.dismiss();
                        // Marks the account as verified locally instead of reloading user info.
                        authText.setSelected(true);
                        authText.setText("已实名认证");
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
     * No local checks are made: empty fields are sent as they are. The dialog closes only when the
     * code is 1.
     */
    public final void bindPhone(final DialogBuilder dialog) {
        String phone = ((EditText) dialog.findView("et_phone")).getText().toString();
        String pwd = ((EditText) dialog.findView("et_password")).getText().toString();
        String code = ((EditText) dialog.findView("et_code")).getText().toString();
        ApiClient.getInstance().bindPhone(phone, pwd, code, new ApiCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                showToast(result.getMsg());
                if (result.getCode() == 1) {
                    dialog.dismiss();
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
