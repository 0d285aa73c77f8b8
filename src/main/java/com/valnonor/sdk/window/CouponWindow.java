/*
 * Lists coupons in the shared list layout. initViews relabels the title and the more link, styles
 * the ListView and loads the data, and a tap on a row redeems that coupon. loadCoupons runs when
 * the window opens and again after each code-1 redemption, so the list reflects the new state.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.CouponAdapter;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.ui.DialogBuilder;
import com.valnonor.sdk.util.ApiCallback;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.DensityUtil;
import com.valnonor.sdk.util.Logger;

public class CouponWindow extends BaseWindow {
    public DialogBuilder loadingDialog;
    public CouponAdapter adapter;

    public CouponWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_list";
    }

    @Override
    public void initViews() {
        ((TextView) findView("tv_title")).setText("抵扣券");
        TextView tvMore=findView("tv_more");
        tvMore.setText("我的抵扣券");
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CouponListWindow(context);
            }
        });
        adapter = new CouponAdapter();
        ListView lv = findView("lv");
        // 5dp is converted to pixels for the current density because setPadding takes pixels.
        int p = DensityUtil.dpToPx(context,5);
        lv.setPadding(p, p, p, p);
        lv.setBackgroundColor(Color.parseColor("#F0EFEF"));
        // A null divider removes the lines between rows.
        lv.setDivider(null);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                redeemCoupon(position);
            }
        });
        adapter.bindListView(lv);
        loadCoupons();
    }

    /**
     * Fetches the list and replaces the adapter's contents. result.getData().getData() unwraps two
     * data levels to reach the item list.
     */
    public final void loadCoupons() {
        ApiClient.getInstance().getCouponList(new ApiCallback<CouponListResult>() {
            @Override
            public void onSuccess(CouponListResult result) {
                // Null data leaves the current items in place, while a failed request clears the
                // list.
                if (result.getData()!=null){
                    adapter.setData(result.getData().getData());
                }
            }

            @Override
            public void onFailure(Exception e) {
                showToast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
                adapter.clear();
            }
        });
    }

    public final void redeemCoupon(int position) {
        // Each redemption builds a fresh wait dialog with its tv view shown and stores it in
        // loadingDialog, which both callbacks dismiss before anything else.
        loadingDialog = new DialogBuilder(context).create().setLayout("valnonor_dialog_wait").setHidden("tv", false);
        loadingDialog.show();
        // The cid is read at tap time, so the request names whichever coupon occupies that
        // position in the adapter then.
        ApiClient.getInstance().redeemCoupon(adapter.getItem(position).getCid(), new ApiCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                loadingDialog.dismiss();
                showToast(result.getMsg());
                // Only code 1 reloads the list so the redeemed coupon's new state shows. Other
                // codes leave the list as it was.
                if (result.getCode() == 1) {
                    loadCoupons();
                }
            }

            // A failed redemption leaves the list unchanged, unlike a failed load, which clears
            // it.
            @Override
            public void onFailure(Exception e) {
                loadingDialog.dismiss();
                showToast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }
}
