/*
 * Lists news and guide entries page by page and opens a tapped entry's URL in a WebWindow.
 * loadPage fetches the current page, replaces the rows on page 1 and appends them later, then
 * increments page. The adapter's load-more listener calls loadPage for each further page.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseAdapter;
import com.valnonor.sdk.adapter.StrategyAdapter;
import com.valnonor.sdk.domain.StrategyResult;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.Logger;

public class StrategyWindow extends BaseWindow {
    public StrategyAdapter adapter;
    public int page;

    public StrategyWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_list";
    }

    @Override
    public void initViews() {
        page = 1;
        ((TextView) findView("tv_title")).setText("资讯攻略");
        adapter = new StrategyAdapter(true);
        ListView listView = findView("lv");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new WebWindow is created per tap; the position indexes the adapter's current
                // rows, and the item's URL is what gets loaded.
                new WebWindow(context, "详情", adapter.getItem(position).getUrl());
            }
        });

        adapter.setOnLoadMoreListener(listView, new BaseAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                reload(StrategyWindow.this);
            }
        });
        adapter.bindListView(listView);

        loadPage();
    }

    public final void loadPage() {
        // page is read when the request is sent and only advances in onSuccess, so a page that
        // failed is requested again on the next load-more.
        ApiClient.getInstance().getStrategies(
                page,
                6,
                new ApiCallback<StrategyResult>() {
                    @Override
                    public void onSuccess(StrategyResult result) {
                        if (page == 1) {
                            adapter.setData(result.getLists());
                        } else {
                            adapter.addData(result.getLists());
                        }
                        page++;
                        // Example: a result with now_page 2 and total_page 2 calls loadMoreEnd;
                        // now_page 1 of 2 calls loadMoreComplete.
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
                        adapter.loadMoreFail();
                    }
                });
    }

    public static void reload(StrategyWindow window) {
        window.loadPage();
    }
}
