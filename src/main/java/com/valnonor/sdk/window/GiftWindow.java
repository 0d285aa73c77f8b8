/*
 * Lists gifts page by page from ApiClient and lets the user claim one or copy its code. initViews
 * builds the list and adapter and loads page 1; the adapter's load-more callback calls loadGifts
 * again for later pages, using the shared page counter. Tapping a row's button copies the code
 * when the gift is already claimed and otherwise calls redeem, which on success marks the item
 * claimed so later taps copy instead.
 */
package com.valnonor.sdk.window;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.adapter.BaseAdapter;
import com.valnonor.sdk.adapter.GiftAdapter;
import com.valnonor.sdk.domain.DataResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.ui.DialogBuilder;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.DensityUtil;
import com.valnonor.sdk.util.Logger;

/**
 * 礼包弹窗
 */

public class GiftWindow extends BaseWindow {
    public DialogBuilder loadingDialog;
    public GiftAdapter listAdapter;
    /**
     * Next page to request; starts at 1 and advances only after a successful load.
     */
    public int page;

    public GiftWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_list";
    }

    @Override
    public void initViews() {
        page = 1;
        TextView titleTv = findView("tv_title");
        titleTv.setText("礼包");
        listAdapter = new GiftAdapter();
        final ListView lv = findView("lv");
        listAdapter.setOnLoadMoreListener(lv, new BaseAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadGifts();
            }
        });
        int padding = DensityUtil.dpToPx(context, 5);
        lv.setPadding(padding, padding, padding, padding);
        lv.setBackgroundColor(Color.parseColor("#F0EFEF"));
        lv.setDivider(null);
        lv.setAdapter(listAdapter);
        listAdapter.setClickViewIds(new String[]{"btn"});
        listAdapter.setOnItemClickListener(new BaseAdapter.ItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                // Status 1 means claimed, the same value redeem sets after a successful claim.
                if (listAdapter.getItem(position).getGetstatus() == 1) {
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    //创建剪贴板数据
                    ClipData data = ClipData.newPlainText("simple text", listAdapter.getItem(position).getCode());
                    //放入剪贴板
                    cm.setPrimaryClip(data);
                    Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                } else {
                    redeem(position);
                }
            }
        });
        listAdapter.bindListView(lv);
        loadGifts();
    }

    public final void loadGifts() {
        ApiClient.getInstance().getGiftList(page, new ApiCallback<GiftResult>() {
            @Override
            public void onSuccess(GiftResult result) {
                // Page 1 replaces the list and later pages append. page advances only after this,
                // so a failed request leaves it unchanged and the next load-more asks for the same
                // page again.
                if (page == 1) {
                    listAdapter.setData(result.getLists());
                } else {
                    listAdapter.addData(result.getLists());
                }
                page++;
                // When now_page reaches total_page, for example 3 of 3, the adapter is told the
                // list has ended; otherwise another load-more may follow.
                if (result.getNow_page() >= result.getTotal_page()) {
                    listAdapter.loadMoreEnd();
                } else {
                    listAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(Exception e) {
                showToast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
                listAdapter.loadMoreFail();
            }
        });
    }

    public final void redeem(final int position) {
        // A new wait dialog, with its tv view hidden, is built for each claim, and both callbacks
        // dismiss it.
        loadingDialog = new DialogBuilder(context).create().setLayout("valnonor_dialog_wait").setHidden("tv", true);
        loadingDialog.show();
        // The item's id is read at request time, and the callback uses the same position to update
        // that row.
        ApiClient.getInstance().receiveGift(listAdapter.getItem(position).getId(), new ApiCallback<DataResult>() {
            @Override
            public void onSuccess(DataResult result) {
                loadingDialog.dismiss();
                showToast(result.getMsg());
                // A code of 1 marks the claim as successful. The item is flagged and given the
                // returned data as its code, so the next tap copies it instead of claiming again.
                // The message is shown in every case.
                if (result.getCode() == 1) {
                    listAdapter.getItem(position).setGetstatus(1);
                    listAdapter.getItem(position).setCode(result.getData());
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Exception e) {
                loadingDialog.dismiss();
                showToast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }
}
