/*
 * Lists the user's enrolled live classes as the way into scanning a class QR code. The list comes
 * from the app-wide DailyLearnApp.liveCourseList JSON array. onCreate shows one of two layouts: a
 * placeholder with a link to MainDrawerActivity when the list is missing or empty, or a ListView
 * filled by LiveClassListAdapter whose rows open the zbar CaptureActivity with that class's fields
 * as extras. The adapter and the click handler read the same shared array, so a row position
 * indexes it directly. The pause and resume hooks report page start and end to Umeng analytics.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.LiveClassListAdapter;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import org.json.JSONException;

public class ScanCodeEntryActivity extends android.support.v7.app.ActionBarActivity {

    private LinearLayout classLayout;
    private ListView classListView;
    private LinearLayout nullLayout;
    private TextView applyText;
    /**
     * Created only in the non-empty branch of onCreate, so it stays null while the placeholder is
     * shown.
     */
    private LiveClassListAdapter scanAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code_entry);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        classLayout = (LinearLayout) findViewById(R.id.sce_class);
        classListView = (ListView) findViewById(R.id.sce_class_lv);
        nullLayout = (LinearLayout) findViewById(R.id.sce_class_null);
        applyText = (TextView) findViewById(R.id.sce_toApply);

        // A null array and a zero-length array are handled alike. Only this branch makes
        // nullLayout visible and only the else branch makes classLayout visible.
        if (DailyLearnApp.liveCourseList == null || DailyLearnApp.liveCourseList.length() == 0) {
            DailyLearnApp.logFlurryEvent("SuperScan", "Status", "0");
            nullLayout.setVisibility(View.VISIBLE);
            // Html.fromHtml turns the <u> tag into an underline span, so the prompt reads as a
            // tappable link.
            applyText.setText(Html.fromHtml("<u>还没报名？去课程中心看看</u>"));

            applyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DailyLearnApp.logFlurryEvent("CourseCenter", "Entry", "SuperScan");
                    Intent intent = new Intent(ScanCodeEntryActivity.this, MainDrawerActivity.class);
                    intent.putExtra("Switch", "CourseCenter");
                    startActivity(intent);
                }
            });
        } else {
            // The empty branch logs status "0" and this branch logs "2" under the same SuperScan
            // event.
            DailyLearnApp.logFlurryEvent("SuperScan", "Status", "2");
            classLayout.setVisibility(View.VISIBLE);

            classListView.setDivider(null);
            // The adapter and the click handler below hold the same array reference. Row positions
            // stay aligned with array indices only while DailyLearnApp.liveCourseList is not
            // replaced between drawing and tapping.
            scanAdapter = new LiveClassListAdapter(getBaseContext(), DailyLearnApp.liveCourseList);
            classListView.setAdapter(scanAdapter);

            classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Each extra fetches the object at the tapped position again. If any of the
                    // six keys is missing, getString throws JSONException, which is only printed,
                    // so startActivity is skipped and the tap has no visible effect.
                    try {
                        Intent intent = new Intent(ScanCodeEntryActivity.this, CaptureActivity.class);
                        // The "from" extra tells CaptureActivity which screen launched it.
                        intent.putExtra("from", "ScanCodeEntry");
                        intent.putExtra("zid", DailyLearnApp.liveCourseList.getJSONObject(position).getString("zhiboke_id"));
                        intent.putExtra("id", DailyLearnApp.liveCourseList.getJSONObject(position).getString("course_id"));
                        intent.putExtra("qrcodeUrl", DailyLearnApp.liveCourseList.getJSONObject(position).getString("zhiboke_qrcode_url"));
                        intent.putExtra("postUrl", DailyLearnApp.liveCourseList.getJSONObject(position).getString("zhiboke_post_url"));
                        intent.putExtra("zhiboke_title", DailyLearnApp.liveCourseList.getJSONObject(position).getString("zhiboke_title"));
                        intent.putExtra("title", DailyLearnApp.liveCourseList.getJSONObject(position).getString("title"));
                        startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled, by closing this screen. Every item, this one included,
        // still falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        // Page end is reported before the session pause, mirroring onResume, which starts the page
        // before resuming the session.
        MobclickAgent.onPageEnd("ScanCodeEntryActivity");
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ScanCodeEntryActivity");
        MobclickAgent.onResume(this);
    }
}
