/*
 * Lists trade entries page by page on a padded, grey list without dividers. loadPage fetches the
 * current page, replaces the rows when page is 1 and appends them otherwise, then increments page.
 * The adapter's load-more listener calls loadPage again for each further page.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseAdapter;
import com.valnonor.sdk.adapter.TradeAdapter;
import com.valnonor.sdk.domain.TradeResult;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.DensityUtil;
import com.valnonor.sdk.util.ImageLoader;
import com.valnonor.sdk.util.Logger;

public class TradeWindow extends BaseWindow {
    public TradeAdapter adapter;
    public int page;

    public TradeWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_list";
    }

    @Override
    public void initViews() {
        page = 1;
        ((TextView) findView("tv_title")).setText("交易");
        adapter = new TradeAdapter();
        ListView listView = findView("lv");
        adapter.setOnLoadMoreListener(listView, new BaseAdapter.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                reload(TradeWindow.this);
            }
        });
        // 5 dp converted to pixels for the screen's density, applied to all four sides.
        int p = DensityUtil.dpToPx(context, 5);
        listView.setPadding(p, p, p, p);
        listView.setBackgroundColor(Color.parseColor("#F0EFEF"));
        // null removes the separator lines between rows.
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every row opens the same target; the tapped position is not used.
                ImageLoader.openWelfare(context, 10);
            }
        });
        adapter.bindListView(listView);
        loadPage();
    }

    public static void reload(TradeWindow window) {
        window.loadPage();
    }

    public final void loadPage() {
        ApiClient.getInstance().getTrades(page,
                new ApiCallback<TradeResult>() {

                    @Override
                    public void onSuccess(TradeResult result) {
                        // page is only set to 1 in initViews, so the list is replaced just on the
                        // first load.
                        if (page == 1) {
                            adapter.setData(result.getLists());
                        } else {
                            adapter.addData(result.getLists());
                        }
                        page++;
                        // Example: now_page 1 with total_page 4 calls loadMoreComplete and page
                        // becomes 2; the load that returns now_page 4 calls loadMoreEnd.
                        if (result.getNow_page() >= result.getTotal_page()) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        showToast("连接异常，请稍后再试");
                        Logger.msg(e.getLocalizedMessage());
                        // page is left unchanged on failure, so a later load-more asks for the
                        // same page.
                        adapter.loadMoreFail();
                    }
                });
    }
}
