package com.valnonor.sdk.domain;

/**
 * One page of the user's own coupons.
 */
public class MyCouponResult extends PageResult<CouponBean> {
}
