package com.mitevan.dailylearn.model.coupons;

/**
 * One coupon of the legacy "coupon" feed (Gson bean; field names are the JSON keys).
 */
public class CouponsModel {

    private String coupon_id;
    private String name;
    private String intro;
    private String worth;
    private String status;
    private String use_overdue;

    public String getCoupon_id() {
        return coupon_id;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getWorth() {
        return worth;
    }

    public String getStatus() {
        return status;
    }

    public String getUse_overdue() {
        return use_overdue;
    }
}
