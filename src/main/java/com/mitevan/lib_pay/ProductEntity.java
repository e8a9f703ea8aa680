package com.mitevan.lib_pay;

/**
 * The product an order is generated for; every value is sent as a form field of gen_order.
 */
public class ProductEntity {

    String product_id = "";
    String product_type = "";
    String product_count = "1";
    String coupon_id = "";
    String coupon_count = "0";
    String extra = "";

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getProduct_count() {
        return product_count;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public String getCoupon_count() {
        return coupon_count;
    }

    public String getExtra() {
        return extra;
    }
}
