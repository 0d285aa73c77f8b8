package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of the user's own coupons.
 */
public class MyCouponResult {

    // field names are the server's JSON keys
    private List<CouponBean> lists;
    private int now_page;
    private int total_page;

    public List<CouponBean> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }
}
