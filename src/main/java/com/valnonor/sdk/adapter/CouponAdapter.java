package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.CouponBean;

/**
 * Rows of coupons: the name and the amount off.
 */
public class CouponAdapter extends BaseAdapter<CouponBean> {
    public CouponAdapter() {
        super("valnonor_item");
    }

    @Override
    public void bindView(ViewHolder holder, CouponBean data) {
        // money is shown exactly as the server sends it, with the yuan sign after it.
        holder.setText("tv_title", data.getName()).setText("tv_info", data.getMoney() + "元");
    }
}
