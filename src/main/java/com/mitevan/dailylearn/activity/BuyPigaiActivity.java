/*
 * Runs a purchase screen for the product named "申论批改": it loads the product list, shows that
 * product's price, lets the user change the quantity, and pays through Alipay. onCreate requests
 * the products. The array callback finds the matching product and stores its price, id and
 * description, and only then wires the add, subtract and buy buttons. Buy sends the order
 * parameters through payWithAlipay, and the "alipaySign" object response is turned into a signed
 * order string for AlipayManager.pay. Payment results come back as Handler messages that show a
 * dialog or a toast.
 */
package com.mitevan.dailylearn.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.model.AlipayManager;
import com.mitevan.dailylearn.model.NightMode;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyPigaiActivity extends ActionBarActivity implements ResponseListener {
    Button btnAdd;
    Button btnSub;
    Button btnBuy;
    TextView countView;
    TextView priceView;
    /**
     * Per-unit price parsed from the product list. It stays 0 until the matching product is found,
     * and while it is 0 every computed total is 0.00.
     */
    double unitPrice = 0;
    /**
     * Total that is both shown and sent with the order. It starts as the server's string and later
     * becomes count times unitPrice, formatted to two decimals.
     */
    String price;
    /**
     * Quantity; it never goes below 1 because the subtract button returns early at 1.
     */
    int count = 1;
    DailyLearnApi payHelper = null;
    String productName;
    String productDesc;
    String productId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_pigai);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("确认购买");
        NightMode.setTitleColor(this);
        btnAdd = (Button)findViewById(R.id.btn_buy_add);
        btnSub = (Button)findViewById(R.id.btn_buy_sub);
        btnBuy = (Button)findViewById(R.id.btn_buy_pigai);
        countView = (TextView)findViewById(R.id.tv_buy_pigai);
        priceView = (TextView)findViewById(R.id.tv_buy_price);
        payHelper = new DailyLearnApi(this, this);
        // The buttons have no click listeners until this request's "products" response has been
        // handled.
        payHelper.loadProducts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home :
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BuyPigaiActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BuyPigaiActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void requestCompleted(JSONObject response, String flag) {
        if(response == null) {
            return;
        }

        if(flag.equals("alipaySign")){
            try {
                // If the server returns an empty trade number or signature, message 4 is sent
                // instead of starting payment.
                if(response.getString("out_trade_no").equals("") || response.getString("sign").equals(""))
                    handler.sendEmptyMessage(4);
                else {
                    // The order info is rebuilt from the current name, total and description. The
                    // server's sign and out_trade_no are then appended as quoted key="value"
                    // pairs, together with sign_type RSA.
                    String info = AlipayManager.getPigaiInfo(productName, price, productDesc);
                    String sign = response.getString("sign");
                    /**
                     * 仅需对sign 做URL编码
                     */
                    sign = URLEncoder.encode(sign);
                    info += "&sign=\"" + sign + "\"&"
                            + "sign_type=\"RSA\"&out_trade_no=\"" + response.getString("out_trade_no") + "\"";
                    AlipayManager.pay(BuyPigaiActivity.this, handler, info, "pigai");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    // 1: 支付成功, 3: 付款出错, 4: 签名出错
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            // Message 1 shows a dialog that closes the screen when confirmed, 3 and 4 show short
            // toasts, and any other value is ignored.
            switch (msg.what){
                case 1 :
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(BuyPigaiActivity.this);
                    builder1.setMessage("购买申论批改成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    AlertDialog dialog1 = builder1.create();
                    dialog1.show();
                    break;
                case 3 :
                    Toast.makeText(BuyPigaiActivity.this, "付款出现问题，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case 4 :
                    Toast.makeText(BuyPigaiActivity.this, "签名出错", Toast.LENGTH_SHORT).show();
                    break;
                default :
                    break;
            }
        }
    };

    @Override
    public void requestCompleted(JSONArray response, String flag) {
        if(response == null)
            return;
        if(flag.equals("products")){
            try {
                // Every item is checked and the loop never breaks, so if several items carry the
                // name the last one wins; if none does, price, id and description stay unset.
                for(int i = 0; i < response.length(); i++){
                    if(response.getJSONObject(i).getString("name").equals("申论批改")){
                        // The price string is parsed for arithmetic and also kept as is for
                        // display. A non-numeric price throws NumberFormatException, which is
                        // caught below before any button is wired.
                        unitPrice = Double.parseDouble(response.getJSONObject(i).getString("price"));
                        price = response.getJSONObject(i).getString("price");
                        priceView.setText("￥" + price);
                        productId = response.getJSONObject(i).getString("id");
                        productName = "申论批改";
                        productDesc = response.getJSONObject(i).getString("description");
                    }
                }
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        count++;
                        // Example: with unitPrice 9.9 and count raised to 3, the product is
                        // 29.700000000000003, which %1$.2f formats as "29.70".
                        price = String.format("%1$.2f", count * unitPrice);
                        countView.setText(String.valueOf(count));
                        priceView.setText("￥" + price);
                    }
                });
                btnSub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Quantity 1 is the floor, so clicks at 1 change nothing.
                        if(count == 1)
                            return;
                        count--;
                        price = String.format("%1$.2f", count * unitPrice);
                        countView.setText(String.valueOf(count));
                        priceView.setText("￥" + price);
                    }
                });

                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String versionName = "";
                        try {
                            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        try {
                            // Sends the stored "unique_user_id" (empty if missing), the product
                            // id, the quantity, "android " plus the version name, the current
                            // total, and the same order info that is later used for signing.
                            Map<String, String> params = ApiRequests.buildEssayCorrectionParams(DailyLearnApp.storePrefs.getString("unique_user_id", ""), productId, String.valueOf(count), "android " + versionName, price, AlipayManager.getPigaiInfo(productName, price, productDesc));

                            // The reply reaches this activity's requestCompleted(JSONObject),
                            // which acts only on the "alipaySign" flag.
                            DailyLearnApi dailyLearnApi = new DailyLearnApi(getApplicationContext(), BuyPigaiActivity.this);
                            dailyLearnApi.payWithAlipay(params);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {

    }
}
