/*
 * Shows a task list under two tabs, with an optional notice line above it, and claims rewards for
 * finished tasks. loadTasks sends whether the first tab is selected, fills the notice and replaces
 * the rows. Tapping a row whose finished value is "1" calls requestReward, and a successful claim
 * runs loadTasks again so the row's state refreshes.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseAdapter;
import com.valnonor.sdk.adapter.TaskAdapter;
import com.valnonor.sdk.domain.DataResult;
import com.valnonor.sdk.domain.TaskResult;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.Logger;

public class TaskWindow extends BaseWindow implements View.OnClickListener {
    public TaskAdapter adapter;

    public Button firstTab;
    public Button secondTab;
    /**
     * Hidden when the server's notice is null or empty, shown with its text otherwise.
     */
    public TextView messageView;

    public TaskWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_task";
    }

    @Override
    public void initViews() {
        adapter = new TaskAdapter();
        ListView listView = findView("lv");
        messageView = findView("tv");
        firstTab = findView("btn1");
        firstTab.setSelected(true);
        firstTab.setOnClickListener(this);
        secondTab = findView("btn0");
        secondTab.setOnClickListener(this);
        listView.setAdapter(adapter);
        adapter.bindListView(listView);
        adapter.setOnItemClickListener(new BaseAdapter.ItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View v, int position) {
                // Rows whose finished value is anything but the string "1", null included, ignore
                // taps; "1".equals needs no null check.
                if ("1".equals(TaskWindow.this.adapter.getItem(position).getFinished()))
                    claimReward(TaskWindow.this, TaskWindow.this.adapter.getItem(position).getTid());
            }
        });
        loadTasks();
    }

    public final void loadTasks() {
        // btn1 selected sends true and btn0 selected sends false.
        ApiClient.getInstance().getTasks(firstTab.isSelected(), new ApiCallback<TaskResult>() {

            @Override
            public void onSuccess(TaskResult result) {
                if (TextUtils.isEmpty(result.getNotice())) {
                    messageView.setVisibility(View.GONE);
                } else {
                    messageView.setText(result.getNotice());
                    messageView.setVisibility(View.VISIBLE);
                }
                // No paging here: every load replaces all rows.
                adapter.setData(result.getList());

            }

            @Override
            public void onFailure(Exception e) {
                showToast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
                adapter.loadMoreFail();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Re-tapping the selected tab is ignored; otherwise the tabs swap selection and the list
        // is fetched for the new tab.
        if (v.isSelected()) return;
        secondTab.setSelected(!secondTab.isSelected());
        firstTab.setSelected(!firstTab.isSelected());
        loadTasks();
    }

    public static void claimReward(TaskWindow window, int tid) {
        window.requestReward(tid);
    }

    public final void requestReward(int id) {
        ApiClient.getInstance().claimTaskReward(id, new ApiCallback<DataResult>() {
            @Override
            public void onSuccess(DataResult result) {
                showToast(result.getMsg());
                // Only code 1 triggers a refresh; any other code just shows the server's message.
                if (result.getCode() == 1)
                    TaskWindow.reload(TaskWindow.this);
            }

            @Override
            public void onFailure(Exception e) {
                showToast("连接异常，请稍后再试");
                // Failures here go to android.util.Log rather than Logger.
                Log.e("onFail: ", e.getLocalizedMessage());
            }
        });
    }
    public static void reload(TaskWindow window) {
        window.loadTasks();
    }

}
