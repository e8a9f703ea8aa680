/*
 * Builds and sends the payment HTTP calls. GET calls take the URL from LoginParamBuilder.finalUrl
 * and append the order ID or number unencoded. Order-generation calls POST the product fields as a
 * form map. Each call passes a tag that the RequestCallback uses to tell responses apart. PayModel
 * uses the two pay-parameter calls and the two tagged generate-order calls.
 */
package com.mitevan.lib_pay;

import android.content.Context;

import com.mitevan.lib_basic.volley.Request;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.mitevan.lib_login.volley.LoginParamBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付
 */

public class PayRequest extends Request implements PayApiConstants {
    /**
     * Public tags for the status, can-pay and generate-order calls; PayModel's requestCompleted
     * handles none of them.
     */
    public static final String ORDER_STATUS = "order_status";
    public static final String ORDER_CAN_PAY = "order_can_pay";
    public static final String GEN_ORDER = "gen_order";


    /**
     * 构造函数
     *
     * @param context  Context
     * @param callback 回调接口
     */
    public PayRequest(Context context, RequestCallback callback) {
        super(context, callback);
    }

    public void getWeiXinPayEntity(String orderID) {
        String url = LoginParamBuilder.finalUrl(getWXPayUrl);
        // Appended raw, not URL-encoded: orderID "123" adds "&order_id=123".
        url += "&order_id=" + orderID;
        // "wxPay" must match the tag PayModel.requestCompleted checks, or the response is ignored.
        asyncRequest(url, "wxPay", "object");
    }

    public void getAliPayUrl(String orderID) {
        String url = LoginParamBuilder.finalUrl(getAliPayUrl);
        url += "&order_id=" + orderID;
        asyncRequest(url, "aliPay", "object");
    }

    public void genOrderByAli(ProductEntity productEntity) {
        // A null product is replaced by an empty ProductEntity, so the request is still sent with
        // whatever its getters return by default.
        if (null == productEntity) {
            productEntity = new ProductEntity();
        }
        // Keys are the server's form field names; the same six fields are sent by all three
        // generate-order methods.
        Map<String, String> map = new HashMap<>();
        map.put("product_id", productEntity.getProduct_id());
        map.put("product_type", productEntity.getProduct_type());
        map.put("product_count", productEntity.getProduct_count());
        map.put("coupon_id", productEntity.getCoupon_id());
        map.put("coupon_count", productEntity.getCoupon_count());
        map.put("extra", productEntity.getExtra());
        String url = LoginParamBuilder.finalUrl(genOrder);
        // "gen_order_ali" makes PayModel follow up with getAliPayUrl for the new order number.
        postRequest(url, map, "gen_order_ali", "object");
    }

    public void genOrderByWx(ProductEntity productEntity) {
        if (null == productEntity) {
            productEntity = new ProductEntity();
        }
        Map<String, String> map = new HashMap<>();
        map.put("product_id", productEntity.getProduct_id());
        map.put("product_type", productEntity.getProduct_type());
        map.put("product_count", productEntity.getProduct_count());
        map.put("coupon_id", productEntity.getCoupon_id());
        map.put("coupon_count", productEntity.getCoupon_count());
        map.put("extra", productEntity.getExtra());
        String url = LoginParamBuilder.finalUrl(genOrder);
        // "gen_order_wx" makes PayModel follow up with getWeiXinPayEntity for the new order
        // number.
        postRequest(url, map, "gen_order_wx", "object");
    }


    /**
     * Same request body as the one-tap variants, but tagged GEN_ORDER, so PayModel starts no
     * payment after it.
     */
    public void genOrder(ProductEntity productEntity) {
        if (null == productEntity) {
            productEntity = new ProductEntity();
        }
        Map<String, String> map = new HashMap<>();
        map.put("product_id", productEntity.getProduct_id());
        map.put("product_type", productEntity.getProduct_type());
        map.put("product_count", productEntity.getProduct_count());
        map.put("coupon_id", productEntity.getCoupon_id());
        map.put("coupon_count", productEntity.getCoupon_count());
        map.put("extra", productEntity.getExtra());
        String url = LoginParamBuilder.finalUrl(genOrder);
        postRequest(url, map, "gen_order", "object");
    }


    public void getOrderStatus(int orderNum) {
        String url = LoginParamBuilder.finalUrl(orderStatus);
        // The int is appended directly, e.g. 42 → "&order_num=42".
        url += "&order_num=" + orderNum;
        asyncRequest(url, ORDER_STATUS, "object");
    }

    public void isOrderCanPay(int orderId) {
        String url = LoginParamBuilder.finalUrl(orderCanPay);
        // The query key is order_id even though the value is an int.
        url += "&order_id=" + orderId;
        asyncRequest(url, ORDER_CAN_PAY, "object");
    }
}
