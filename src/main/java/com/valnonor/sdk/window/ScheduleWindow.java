/*
 * Pages through a schedule list under two tabs that pick the schedule type. loadPage requests the
 * current page for the selected tab, replaces or appends rows, then advances page. The adapter's
 * load-more hook calls loadPage again for the next page. Switching tabs resets page to 1, so the
 * next result replaces the list.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.valnonor.sdk.adapter.BaseAdapter;
import com.valnonor.sdk.adapter.ScheduleAdapter;
import com.valnonor.sdk.domain.ScheduleResult;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.Logger;

public class ScheduleWindow extends BaseWindow implements View.OnClickListener {
    public ScheduleAdapter adapter;
    public int page;

    public Button firstTab;
    public Button secondTab;

    public ScheduleWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_schedule";
    }

    @Override
    public void initViews() {
        page = 1;
        adapter = new ScheduleAdapter();
        ListView listView = findView("lv");
        firstTab = findView("btn1");
        // btn1 starts selected, so the first request sends type 1; with btn0 selected the type is
        // 0.
        firstTab.setSelected(true);
        firstTab.setOnClickListener(this);
        secondTab = findView("btn0");
        secondTab.setOnClickListener(this);
        adapter.setOnLoadMoreListener(listView, new BaseAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                reload(ScheduleWindow.this);
            }
        });
        listView.setAdapter(adapter);
        adapter.bindListView(listView);

        loadPage();
    }

    public final void loadPage() {
        // The selected tab decides the schedule type sent to the server
        final int type = secondTab.isSelected() ? 0 : 1;
        ApiClient.getInstance().getSchedule(page, type, new ApiCallback<ScheduleResult>() {

            @Override
            public void onSuccess(ScheduleResult result) {
                // A response for the tab that is no longer selected is dropped.
                if (type != (secondTab.isSelected() ? 0 : 1)) return;
                // page is 1 on the first load and after a tab switch, so the list is replaced;
                // later pages are appended.
                if (page == 1) {
                    adapter.setData(result.getLists());
                } else {
                    adapter.addData(result.getLists());
                }
                page++;
                // Example: with total_page 3, the loads returning now_page 1 and 2 call
                // loadMoreComplete, and the one returning now_page 3 calls loadMoreEnd instead.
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
                // page is not advanced on failure, so the next load-more asks for the same page
                // again.
                adapter.loadMoreFail();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected does nothing; otherwise both tabs flip, so
        // exactly one stays selected.
        if (v.isSelected()) return;
        secondTab.setSelected(!secondTab.isSelected());
        firstTab.setSelected(!firstTab.isSelected());
        page = 1;
        loadPage();

    }

    public static void reload(ScheduleWindow window) {
        window.loadPage();
    }

}
