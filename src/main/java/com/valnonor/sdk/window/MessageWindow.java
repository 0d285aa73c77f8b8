/*
 * Shows system messages as a paged list and opens a message's URL when its row is tapped.
 * initViews sets up the list and makes the first request, and loadMessages runs again whenever the
 * adapter asks for more. page is shared between them and holds the next page to request.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseAdapter;
import com.valnonor.sdk.adapter.MessageAdapter;
import com.valnonor.sdk.domain.MessageResult;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.Logger;

public class MessageWindow extends BaseWindow {

    public int page = 1;

    public MessageAdapter messageAdapter;

    public MessageWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_list";
    }

    @Override
    public void initViews() {
        // Resetting to 1 makes the first reply replace any existing adapter data.
        page = 1;
        final TextView titleText = findView("tv_title");
        titleText.setText("系统消息");
        messageAdapter = new MessageAdapter();
        final ListView lv = findView("lv");
        lv.setAdapter(messageAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's own URL opens in a web window with a fixed detail title.
                new WebWindow(context, "详情", messageAdapter.getItem(position).getUrl());
            }
        });
        messageAdapter.setOnLoadMoreListener(lv, new BaseAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMessages();
            }
        });
        messageAdapter.bindListView(lv);
        // Unlike the coupon list, paging does not end by comparing page counts; loadMessages ends
        // it only when a reply's code is not 1.
        loadMessages();
    }

    /**
     * Page 1 replaces the list and later pages append to it. The counter advances only on success,
     * so a retry after an error asks for the same page. Any code other than 1 ends paging.
     */
    public final void loadMessages() {
        ApiClient.getInstance().getMessages(page, new ApiCallback<MessageResult>() {
            @Override
            public void onSuccess(MessageResult result) {
                if (result.getCode() == 1) {
                    if (page == 1) {
                        messageAdapter.setData(result.getData());
                    } else {
                        messageAdapter.addData(result.getData());
                    }
                    page++;
                    messageAdapter.loadMoreComplete();
                } else {
                    // Paging is ended before the server message is shown, so no further page is
                    // requested after such a reply.
                    messageAdapter.loadMoreEnd();
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onFailure(Exception e) {
                showToast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
                messageAdapter.loadMoreFail();
            }
        });
    }
}
