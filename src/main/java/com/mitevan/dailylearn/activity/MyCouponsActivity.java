/*
 * Lists the user's coupons in groups of two and, when opened from the "zhiboke" flow, lets the
 * user pick a usable coupon to return to the caller. onCreate shows a progress dialog and asks
 * DailyLearnApi either for coupons tied to the "zid" extra or for all coupons of the stored user
 * id. The JSONArray reply tagged "coupons" lands in couponsJson. loadCoupons then turns entries
 * into CouponsModel objects with Gson and pairs them, and addCouponGroup inflates one group view
 * per pair. addCouponRow fills each item according to its status code. fromSource, set only in the
 * zhiboke path, decides whether items respond to taps.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.model.coupons.CouponsModel;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.util.DateUtils;
import com.mitevan.lib_basic.ToastManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCouponsActivity extends android.support.v7.app.ActionBarActivity implements ResponseListener {

    private Gson gson;
    /**
     * Holds "zhiboke" when launched from that flow, otherwise null; addCouponRow uses it to enable
     * selection.
     */
    private String fromSource;
    private JSONArray couponsJson;
    private LinearLayout couponsContainer;

    /**
     * positionIndex is the item's place within its group. Index 0 keeps the inflated layout
     * params; any later item gets new wrap-content params with a 10-pixel left margin, so the
     * second coupon of a pair is spaced from the first.
     */
    private void addCouponRow(LinearLayout container, final CouponsModel mm, int positionIndex) {

        View view = LayoutInflater.from(this).inflate(R.layout.item_mycoupons_row_item, container, false);

        if (positionIndex != 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            layoutParams.setMargins(10,0,0,0);
            view.setLayoutParams(layoutParams);
        }

        final TextView titleText = (TextView) view.findViewById(R.id.mycoupons_title);
        final TextView priceText = (TextView) view.findViewById(R.id.mycoupons_price);
        TextView introText = (TextView) view.findViewById(R.id.mycoupons_intro);
        TextView validity = (TextView) view.findViewById(R.id.mycoupons_validity_tv);
        TextView overdue = (TextView) view.findViewById(R.id.mycoupons_overdue);
        ImageView used = (ImageView) view.findViewById(R.id.mycoupons_used_iv);
        LinearLayout validityLayout = (LinearLayout) view.findViewById(R.id.mycoupons_validity);
        LinearLayout bottomLayout = (LinearLayout) view.findViewById(R.id.mycoupons_item_bottom);

        titleText.setText(mm.getName());
        introText.setText(mm.getIntro());
        priceText.setText(mm.getWorth());

        // Status codes "1" to "4" each pick a look; null, empty or any other value leaves the item
        // as inflated.
        String StatusStr = mm.getStatus();

        if (StatusStr != null && !StatusStr.equals("")) {

            if (StatusStr.equals("1")) {

                validityLayout.setVisibility(View.VISIBLE);
                // Shows the first ten characters of use_overdue, which therefore needs at least
                // ten characters, or subSequence throws.
                validity.setText(mm.getUse_overdue().subSequence(0, 10));
            } else if (StatusStr.equals("2")) {

                // Greys out the title, intro and price and shows the overdue label with its layout
                // text.
                validityLayout.setVisibility(View.GONE);
                overdue.setVisibility(View.VISIBLE);
                titleText.setTextColor(Color.parseColor("#7C7E7D"));
                introText.setTextColor(Color.parseColor("#7C7E7D"));
                priceText.setTextColor(Color.parseColor("#7C7E7D"));
            } else if (StatusStr.equals("3")) {

                // Same grey look as "2", but the overdue label's text is replaced.
                validityLayout.setVisibility(View.GONE);
                overdue.setVisibility(View.VISIBLE);
                overdue.setText("券不可用");
                titleText.setTextColor(Color.parseColor("#7C7E7D"));
                introText.setTextColor(Color.parseColor("#7C7E7D"));
                priceText.setTextColor(Color.parseColor("#7C7E7D"));
            } else if (StatusStr.equals("4")) {
                // Shows the used image and hides the bottom area, while still showing the validity
                // value from use_overdue.
                used.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);

                validityLayout.setVisibility(View.VISIBLE);
                validity.setText(mm.getUse_overdue().subSequence(0, 10));
            }
        }

        // Every item gets the listener, but the code below decides whether it fires.
        // setOnClickListener itself makes a view clickable, so the setClickable call has to come
        // after it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Name and price are read back from the views rather than the model, so they carry
                // the text set above.
                String couponName = titleText.getText().toString();
                String couponPrice = priceText.getText().toString();
                String couponId = mm.getCoupon_id();

                Intent intent = new Intent();
                intent.putExtra("couponName", couponName);
                intent.putExtra("couponPrice", couponPrice);
                intent.putExtra("coupon_id", couponId);
                // Result code 11 returns the chosen coupon's name, price and coupon_id to the
                // activity that started this one.
                MyCouponsActivity.this.setResult(11, intent);
                MyCouponsActivity.this.finish();
            }
        });

        // Selection is enabled only when the screen was opened from "zhiboke" and the status is
        // "1". A status "2" coupon in the zhiboke flow, or any coupon in the plain list, ignores
        // taps.
        if (fromSource == null || !fromSource.equals("zhiboke") || StatusStr == null || !StatusStr.equals("1")){
            view.setClickable(false);
        } else {
            view.setClickable(true);
        }

        container.addView(view);
    }

    /**
     * Each call adds one group view to couponsContainer, holding the given items in list order.
     */
    private void addCouponGroup(List<CouponsModel> listOfRowItems) {

        View view = LayoutInflater.from(this).inflate(R.layout.item_mycoupons_row,couponsContainer,false);

        LinearLayout container = (LinearLayout) view;

        for (int index = 0;index < listOfRowItems.size();index++) {

            CouponsModel mm = listOfRowItems.get(index);
            addCouponRow(container,mm,index);
        }

        couponsContainer.addView(container);
    }

    /**
     * An empty or null array only shows a toast. Otherwise each pass takes two entries: the
     * explicit i++ reaches the second, and the loop's i++ moves on to the next pair. With five
     * entries the groups are (0,1), (2,3) and (4), because optJSONObject(5) returns null past the
     * end. Entries that are not objects, or are empty objects, are skipped, so a group can end up
     * with one item or none. The progress dialog closes on both paths.
     */
    private void loadCoupons() {

        JSONObject jsonObject;

        if (couponsJson == null || couponsJson.length() == 0) {
            ToastManager.showToast(MyCouponsActivity.this, "暂无优惠券");
        } else {
            for (int i = 0; i < couponsJson.length(); i++) {

                List<CouponsModel> couponsModelList = new ArrayList<>();

                jsonObject = couponsJson.optJSONObject(i);
                if (jsonObject != null && jsonObject.length() != 0) {
                    CouponsModel couponsModel = gson.fromJson(jsonObject.toString(), CouponsModel.class);
                    couponsModelList.add(couponsModel);
                }

                i++;
                jsonObject = couponsJson.optJSONObject(i);
                if (jsonObject != null && jsonObject.length() != 0) {
                    CouponsModel couponsModel = gson.fromJson(jsonObject.toString(), CouponsModel.class);
                    couponsModelList.add(couponsModel);
                }
                addCouponGroup(couponsModelList);
            }
        }

        DateUtils.dismissProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupons);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        getSupportActionBar().setTitle(getString(R.string.settingfragment_item_mycoupons));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        couponsContainer = (LinearLayout) findViewById(R.id.mycoupons_item);
        gson = new Gson();
        DailyLearnApi paperPresenter = new DailyLearnApi(this, this);

        DateUtils.showProgress(this);

        // fromSource is recorded only when the "from" extra equals "zhiboke".
        if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("zhiboke")) {
            fromSource = getIntent().getStringExtra("from");

            if (getIntent().hasExtra("zid")) {
                // In this flow coupons are requested for the stored user id together with the
                // "zid" extra, and only if that extra is present; a missing user id is sent as an
                // empty string.
                paperPresenter.loadCoupons(DailyLearnApp.storePrefs.getString("unique_user_id", ""),
                        getIntent().getStringExtra("zid"));
            }
        } else {
            paperPresenter.loadCouponsByUser(DailyLearnApp.storePrefs.getString("unique_user_id",""));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyCouponsActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyCouponsActivity");
        MobclickAgent.onResume(this);
    }


    @Override
    public void requestCompleted(JSONArray coupons, String tag) {

        // loadCoupons dismisses the progress dialog itself, so this method dismisses it directly
        // only for a null reply.
        if (coupons != null) {

            if (tag.equals("coupons")) {
                couponsJson = coupons;
                loadCoupons();
            }
        } else {
            DateUtils.dismissProgress();
        }
    }

    @Override
    public void requestCompleted(JSONObject response, String tag) {

    }

    @Override
    public void requestEndedWithError(VolleyError error) {

        // A network failure closes the dialog and shows a toast; the list stays empty.
        DateUtils.dismissProgress();
        ToastManager.showToast(MyCouponsActivity.this, "网络异常......");
    }
}
