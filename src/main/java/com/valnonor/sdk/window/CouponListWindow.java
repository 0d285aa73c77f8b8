/*
 * Shows the user's coupons as a paged list that fetches the next page whenever the adapter asks
 * for more. initViews builds the list and makes the first request, and loadCoupons runs again for
 * each later page. pageNo is shared between them and holds the next page to ask for.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseAdapter;
import com.valnonor.sdk.adapter.CouponAdapter;
import com.valnonor.sdk.domain.MyCouponResult;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.DensityUtil;
import com.valnonor.sdk.util.Logger;

public class CouponListWindow extends BaseWindow {

    public int pageNo;

    public CouponAdapter couponAdapter;

    public CouponListWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_list";
    }

    @Override
    public void initViews() {
        // Starting at 1 makes the first reply replace the adapter data instead of appending to it.
        pageNo = 1;
        final TextView titleText = findView("tv_title");
        titleText.setText("我的抵扣券");
        couponAdapter = new CouponAdapter();
        final ListView lv = findView("lv");
        couponAdapter.setOnLoadMoreListener(lv, new BaseAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadCoupons();
            }
        });
        int margin = DensityUtil.dpToPx(context, 5);
        lv.setPadding(margin, margin, margin, margin);
        lv.setBackgroundColor(Color.parseColor("#F0EFEF"));
        lv.setDivider(null);
        lv.setAdapter(couponAdapter);
        couponAdapter.bindListView(lv);
        loadCoupons();
    }

    public final void loadCoupons() {
        ApiClient.getInstance().getCoupons(pageNo, new ApiCallback<MyCouponResult>() {
            @Override
            public void onSuccess(MyCouponResult result) {
                if (pageNo == 1) {
                    couponAdapter.setData(result.getLists());
                } else {
                    couponAdapter.addData(result.getLists());
                }
                // The counter moves only on success, so after a failure the next load-more asks
                // for the same page again.
                pageNo++;

                // Paging stops once the server's current page reaches its total. For example,
                // now_page 3 of total_page 3 ends it, while 2 of 3 lets the list request more.
                if (result.getNow_page() >= result.getTotal_page()) {
                    couponAdapter.loadMoreEnd();
                } else {
                    couponAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(Exception e) {
                showToast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
                couponAdapter.loadMoreFail();
            }
        });
    }
}
