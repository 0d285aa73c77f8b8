package com.valnonor.sdk.domain;

/**
 * One coupon, as both the coupons on offer and the user's own coupons list it.
 */
public class CouponBean {

    // field names are the server's JSON keys
    private int cid;
    private String name;
    /**
     * money stays a string, so it is shown exactly as the server writes it.
     */
    private String money;

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }
}
