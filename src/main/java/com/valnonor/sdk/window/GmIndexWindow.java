/*
 * Shows the GM home screen: a header with the app's icon and name from PackageManager plus the
 * current role's server and name, a list of entries fetched from UserFL/flscheme, and two buttons
 * that post clean requests. Every request and list tap depends on UConstants.ROLE; when it is
 * null, the role header fields, the list request, list taps and both buttons do nothing. Tapping
 * an entry whose av is 1 opens GmItemWindow with that entry's id, and both requests send the same
 * eight player and role fields.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnonor.sdk.adapter.BaseAdapter;
import com.valnonor.sdk.domain.DataResult;
import com.valnonor.sdk.domain.GMIndexResult;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.HttpClient;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.UConstants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GM首页
 */

public class GmIndexWindow extends BaseWindow implements View.OnClickListener {
    public GmIndexAdapter indexAdapter;

    public GmIndexWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_gm_index";
    }

    @Override
    public void initViews() {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // If the own package cannot be found, the error is printed and the icon and game name
            // keep their layout values.
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            Drawable icon = pm.getApplicationIcon(packageInfo.applicationInfo);
            String gameName = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
            ((ImageView) findView("iv")).setImageDrawable(icon);
            setText2("tv_game", gameName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (UConstants.ROLE != null) {
            setText2("tv_server", UConstants.ROLE.getServerName());
            setText2("tv_role", UConstants.ROLE.getName());
        }
        indexAdapter = new GmIndexAdapter();
        ListView lv = findView("lv");
        lv.setAdapter(indexAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only entries with av 1 open; the same value hides tv2 and btn in the row binding
                // below.
                if (UConstants.ROLE != null && indexAdapter.getItem(position).getAv() == 1) {
                    new GmItemWindow(context, indexAdapter.getItem(position).getId());
                }
            }
        });
        if (UConstants.ROLE != null) {
            // requestIndex reads the role without a null check, so it is called only when a role
            // is set.
            requestIndex();
        }
        setClickListener(this, "tv_clean1", "tv_clean2");
    }

    /**
     * 请求服务器
     */
    public void requestIndex() {
        // LinkedHashMap keeps the fields in the order they are put.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("z", UConstants.USERNAME);
        data.put("b", UConstants.GAME_ID);
        data.put("i", UConstants.APP_ID);
        data.put("c", UConstants.ROLE.getId());
        data.put("d", UConstants.ROLE.getName());
        data.put("f", UConstants.ROLE.getServerId());
        data.put("x", UConstants.ROLE.getServerName());
        data.put("xh", UConstants.SUB_USERNAME);
        HttpClient.getInstance().post("UserFL/flscheme", data, new ApiCallback<GMIndexResult>() {
            @Override
            public void onSuccess(GMIndexResult result) {
                // Replaces the whole list with the returned entries; on failure the list keeps its
                // earlier contents.
                indexAdapter.setData(result.getData());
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
    public class GmIndexAdapter extends BaseAdapter<GMIndexResult.CBean> {
        public GmIndexAdapter() {
            super("valnonor_item_gm");
        }

        @Override
        public void bindView(ViewHolder holder, GMIndexResult.CBean data) {
            holder.setText("tv", data.getName());
            // Row views by av: 0 shows tv2 and btn, 1 shows only tv1, and any other value shows
            // all three.
            holder.setVisible("tv1", data.getAv() != 0);
            holder.setVisible("tv2", data.getAv() != 1);
            holder.setVisible("btn", data.getAv() != 1);
        }
    }

    @Override
    public void onClick(View v) {
        String url;
        // Every view other than tv_clean1 posts to mails_clean. Only these two views are
        // registered. Without a role, like list taps, they do nothing.
        if (UConstants.ROLE == null) return;
        // findView looks the view up on each click, and the result is compared by identity.
        if (v == findView("tv_clean1")) {
            url = "UserFL/goods_clean";
        } else {
            url = "UserFL/mails_clean";
        }
        // Sends the same eight fields as requestIndex and shows the server's message on success.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("z", UConstants.USERNAME);
        data.put("b", UConstants.GAME_ID);
        data.put("i", UConstants.APP_ID);
        data.put("c", UConstants.ROLE.getId());
        data.put("d", UConstants.ROLE.getName());
        data.put("f", UConstants.ROLE.getServerId());
        data.put("x", UConstants.ROLE.getServerName());
        data.put("xh", UConstants.SUB_USERNAME);
        HttpClient.getInstance().post(url, data, new ApiCallback<DataResult>() {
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
}
