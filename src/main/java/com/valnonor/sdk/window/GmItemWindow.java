/*
 * Shows the detail screen for one GM entry, with a goods tab and a mode tab. The constructor
 * stores the entry id as mode and posts UserFL/flschemeinfo; the response fills info, whose items
 * feed the picker dialog, and the mode list. On the goods tab the user picks an item, raises the
 * count up to its limit and sends it with send_good; on the mode tab each row's button sends a
 * package with send_package. Every request reads UConstants.ROLE without a null check, so the role
 * must be set before this window is created, as GmIndexWindow ensures.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseAdapter;
import com.valnonor.sdk.domain.DataResult;
import com.valnonor.sdk.domain.GMItemResult;
import com.valnonor.sdk.ui.ListDialog;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.HttpClient;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.UConstants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GM详情
 */

public class GmItemWindow extends BaseWindow implements View.OnClickListener {
    /**
     * Detail from requestInfo; null until that response arrives, so the picker does nothing before
     * then.
     */
    public GMItemResult.CBean info;
    public TextView tabGoods, tabMode;
    public TextView nameView;
    public EditText countInput;
    public ListView modeList;
    /**
     * The entry id passed by the opener; sent as field t with each request.
     */
    public int mode;
    public GmModeAdapter modeAdapter;
    /**
     * Item chosen in the picker; adding and sending are ignored while it is null.
     */
    public GMItemResult.CBean.Item selectedItem;

    public GmItemWindow(Context context, int mode) {
        super(context);
        this.mode = mode;
        // Requests the detail once per window; the response fills modeAdapter, which initViews
        // creates.
        requestInfo();
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_gm";
    }

    @Override
    public void initViews() {
        countInput = findView("et_num");
        tabGoods = findView("tv1");
        tabMode = findView("tv2");
        nameView = findView("tv_name");
        modeList = findView("lv");
        // The listeners must be registered, and modeList assigned, before performClick, because
        // that click runs onClick's tab branch, which uses both. The window therefore opens on the
        // goods tab.
        setClickListener(this, "tv1", "tv2", "tv_name", "iv_add", "tv_get");
        tabGoods.performClick();
        setText2("tv_server", "区服：" + UConstants.ROLE.getServerName());
        setText2("tv_role", "角色：" + UConstants.ROLE.getName());
        modeAdapter = new GmModeAdapter();
        // Same view as modeList, looked up by the same name.
        ListView lv = findView("lv");
        lv.setAdapter(modeAdapter);
        modeAdapter.setClickViewIds(new String[]{"btn"});
        modeAdapter.setOnItemClickListener(new BaseAdapter.ItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                sendPackage(modeAdapter.getItem(position).getId());
            }
        });
    }

    /**
     * 请求服务器
     */
    public void requestInfo() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("z", UConstants.USERNAME);
        data.put("b", UConstants.GAME_ID);
        data.put("i", UConstants.APP_ID);
        data.put("c", UConstants.ROLE.getId());
        data.put("d", UConstants.ROLE.getName());
        data.put("f", UConstants.ROLE.getServerId());
        data.put("x", UConstants.ROLE.getServerName());
        data.put("xh", UConstants.SUB_USERNAME);
        data.put("t", mode);
        HttpClient.getInstance().post("UserFL/flschemeinfo", data, new ApiCallback<GMItemResult>() {
            @Override
            public void onSuccess(GMItemResult result) {
                info = result.getData();
                modeAdapter.setData(info.getModes());
            }

            @Override
            public void onFailure(Exception e) {
                showToast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == nameView) {
            // Before the info response arrives, or after it failed, there is nothing to pick.
            if (info == null) return;
            new ListDialog(context, info.getItems(), new ListDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(GMItemResult.CBean.Item data) {
                    selectedItem = data;
                    nameView.setText(data.getName());
                    setText2("tv_max", "可领取" + data.getNumber() + "个");
                    // Choosing an item resets the count to 0 and shows how many can be claimed.
                    countInput.setText("0");
                }
            }).show();
        } else if (v == findView("iv_add")) {
            if (selectedItem != null) {
                int current = 0;
                String content = countInput.getText().toString();
                // An empty field becomes 0 without incrementing; otherwise the count rises by one
                // up to the limit. With a limit of 5: 3 gives 4, 5 stays 5, and 7 is cut to 5.
                if (content.length() != 0) {
                    current = Integer.parseInt(content);
                    if (current < selectedItem.getNumber()) {
                        current++;
                    } else {
                        current = selectedItem.getNumber();
                    }
                }
                countInput.setText(String.valueOf(current));
            }
        } else if (v == findView("tv_get")) {
            if (selectedItem != null) {
                sendGood();
            }
        } else {
            // Only tv1 and tv2 reach this branch: the tapped tab is selected and shows either the
            // goods panel ll or the mode list, hiding the other.
            tabGoods.setSelected(v == tabGoods);
            tabMode.setSelected(v == tabMode);
            findView("ll").setVisibility(v == tabGoods ? View.VISIBLE : View.GONE);
            modeList.setVisibility(v == tabMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 请求发放物品
     */
    public void sendGood() {
        String content = countInput.getText().toString();
        int current = 0;
        if (content.length() != 0) {
            current = Integer.parseInt(content);
            // The typed count is capped at the item's limit and written back, so with a limit of
            // 10 an input of 12 sends 10. An empty field or 0 stops with a prompt before any
            // request.
            if (current >= selectedItem.getNumber()) {
                current = selectedItem.getNumber();
            }
            countInput.setText(String.valueOf(current));
        }
        if (current == 0) {
            showToast("请输入数量");
            return;
        }
        if (isFastClick())
            return;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("z", UConstants.USERNAME);
        data.put("b", UConstants.GAME_ID);
        data.put("i", UConstants.APP_ID);
        data.put("c", UConstants.ROLE.getId());
        data.put("d", UConstants.ROLE.getName());
        data.put("f", UConstants.ROLE.getServerId());
        data.put("x", UConstants.ROLE.getServerName());
        data.put("xh", UConstants.SUB_USERNAME);
        data.put("t", mode);
        // Adds the item id and the capped count to the fields requestInfo sends.
        data.put("g", selectedItem.getId());
        data.put("num", current);
        HttpClient.getInstance().post("UserFL/send_good", data, new ApiCallback<DataResult>() {
            @Override
            public void onSuccess(DataResult result) {
                showToast(result.getMsg());
            }

            @Override
            public void onFailure(Exception e) {
                showToast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }

    /**
     * 请求发放礼包
     */
    public void sendPackage(int packageId) {
        // Called from a mode row's button; sends the same fields as requestInfo plus the package
        // id.
        if (isFastClick())
            return;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("z", UConstants.USERNAME);
        data.put("b", UConstants.GAME_ID);
        data.put("i", UConstants.APP_ID);
        data.put("c", UConstants.ROLE.getId());
        data.put("d", UConstants.ROLE.getName());
        data.put("f", UConstants.ROLE.getServerId());
        data.put("x", UConstants.ROLE.getServerName());
        data.put("xh", UConstants.SUB_USERNAME);
        data.put("t", mode);
        data.put("g", packageId);
        HttpClient.getInstance().post("/UserFL/send_package", data, new ApiCallback<DataResult>() {
            @Override
            public void onSuccess(DataResult result) {
                showToast(result.getMsg());
            }

            @Override
            public void onFailure(Exception e) {
                showToast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }

    /**
     * 列表适配器
     */
    public class GmModeAdapter extends BaseAdapter<GMItemResult.CBean.Mode> {
        public GmModeAdapter() {
            super("valnonor_item_gm_mode");
        }

        @Override
        public void bindView(ViewHolder holder, GMItemResult.CBean.Mode data) {
            // Rows show only the mode's name; the row's btn, through the item listener set in
            // initViews, sends the package.
            holder.setText("tv", data.getName());
        }
    }
}
