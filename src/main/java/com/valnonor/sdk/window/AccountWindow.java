/*
 * Lists the player's sub-accounts and lets each one be renamed. initViews builds the adapter,
 * sends row taps to showEditDialog and starts loadAccounts. A successful rename from the dialog
 * calls loadAccounts again so the list shows the server's new state. The adapter field is shared
 * by the list, the loader and the dialog callbacks, so it must be assigned before any of them
 * runs.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.AccountAdapter;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.SupListResult;
import com.valnonor.sdk.ui.DialogBuilder;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.Logger;

public class AccountWindow extends BaseWindow {
    public AccountAdapter adapter;

    public AccountWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_list";
    }

    @Override
    public void initViews() {
        ((TextView) findView("tv_title")).setText("小号管理");
        // Assigned before loadAccounts is called, because the success callback writes into this
        // adapter.
        adapter = new AccountAdapter(1);
        ListView listView = findView("lv");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Goes through the static editItem helper, which only forwards to showEditDialog
                // on this window.
                editItem(AccountWindow.this, position);
            }
        });

        loadAccounts();
    }

    public final void loadAccounts() {
        Logger.msg("开始获取数据");
        ApiClient.getInstance().getSubAccounts(new ApiCallback<SupListResult>() {
            @Override
            public void onSuccess(SupListResult result) {
                // Replaces all rows each time, since there is no paging, so a reload after a
                // rename shows the full refreshed set.
                adapter.setData(result.getData());
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the current rows stay as they are.
                showToast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }

    public static void reload(AccountWindow window) {
        window.loadAccounts();
    }

    public static void editItem(AccountWindow window, int position) {
        window.showEditDialog(position);
    }

    public final void showEditDialog(final int position) {
        DialogBuilder dialog = new DialogBuilder(context)
                .setLayout("valnonor_dialog_input")
                .setText("tv_title", "修改小号")
                .setClickListener("btn", new DialogBuilder.ButtonClickListener() {
                    @Override
                    public void onClick(final DialogBuilder dialog, View btn) {
                        EditText et = dialog.findView("et");
                        String input = et.getText().toString();
                        // The username is looked up in the adapter when the button is pressed, not
                        // when the dialog opened, so it comes from whatever row sits at that
                        // position at click time.
                        ApiClient.getInstance().changeSubAccountName(
                                input,
                                adapter.getItem(position).getUsername(),
                                new ApiCallback<BaseResult>() {
                                    @Override
                                    public void onSuccess(BaseResult result) {
                                        showToast(result.getMsg());
                                        // Only code 1 counts as success: the list is reloaded and
                                        // the dialog closed. Any other code leaves the dialog open
                                        // with the server's message shown, so the user can change
                                        // the name and press the button again.
                                        if (result.getCode() == 1) {
                                            reload(AccountWindow.this);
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
                });

        dialog.show();
    }
}
