package com.valnonor.sdk.domain;

import java.util.List;

/**
 * The coupons on offer. c is null when the server has none to give.
 */
public class CouponListResult {

    // field names are the server's JSON keys
    private CBean c;

    /**
     * May be null when nothing is on offer, so check it before reading its list.
     */
    public CBean getData() {
        return c;
    }

    public static class CBean {

        private List<CouponBean> data;

        public List<CouponBean> getData() {
            return data;
        }
    }
}
