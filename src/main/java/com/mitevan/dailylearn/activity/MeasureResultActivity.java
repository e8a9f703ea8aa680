/*
 * Shows a quiz's outcome from the "questions" extra, a map from question index to option strings.
 * Each entry becomes a grid cell numbered from 1 with a correct or wrong icon, and the share of
 * matches drives the pie chart. The "action" extra picks the controls. For "xh" the bottom button
 * reads done and finishes. For "xcy" and "dbk" an up arrow appears and the button opens
 * MeasureAnalysisActivity. For all other actions a menu item opens MeasureAnalysisActivity
 * instead.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.customUI.ArcView;
import com.mitevan.dailylearn.model.NightMode;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MeasureResultActivity extends ActionBarActivity {

    TextView topicButton;
    GridView gridView;
    ArcView pieChart;

    String nid;
    String date;
    String from;
    String action;
    ArrayList<HashMap<String, Object>> resultItems;

    /**
     * Compares the options as strings, so userOpt must not be null; equal options give the correct
     * icon.
     */
    public int resolveOptionIcon(String userOpt, String correctOpt) {
        return userOpt.equals(correctOpt)?R.drawable.optcorrect:R.drawable.optwrong;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            setContentView(R.layout.activity_measure_result);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        } else {
            setContentView(R.layout.activity_measure_result);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        }
        NightMode.setTitleColor(this);

        getSupportActionBar().setTitle(getIntent().getExtras().getString("title") + "结果");
        topicButton = (TextView)findViewById(R.id.btn_topic);
        gridView = (GridView)findViewById(R.id.mr_gridview);
        pieChart = (ArcView)findViewById(R.id.draw_pie);

        date = getIntent().getExtras().getString("date");
        from = getIntent().getExtras().getString("from");
        action = getIntent().getExtras().getString("action");

        // The default action just closes the screen; it is replaced below for "xcy" and "dbk".
        topicButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // action comes straight from the extras and must be present, as equals is called on it
        // here and in the menu methods.
        if (action.equals("xh")) {
            topicButton.setText("完成啦");
        } else if (action.equals("xcy")||action.equals("dbk")){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            topicButton.setText("查看解析");
            topicButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(MeasureResultActivity.this, MeasureAnalysisActivity.class);
                            // nid is read when clicked; it is assigned a few lines below in
                            // onCreate, so it is set by then. A missing user id falls back to an
                            // empty string.
                            intent.putExtra("url", ApiRequests.getTestApiUrlByDate(nid, DailyLearnApp.storePrefs.getString("unique_user_id","") ,
                                    date, action));
                            startActivity(intent);
                        }
                    });
        }

        nid = getIntent().getExtras().getString("nid");
        // Keys must run "0" through size-1 with no gaps, since the loop looks each one up by
        // index. Element 0 of each array is the user's option and element 1 the correct one.
        HashMap<String, String[]> questions = (HashMap<String, String[]>)getIntent().getSerializableExtra("questions");

        resultItems = new ArrayList<HashMap<String, Object>>();
        float score = 0;
        // score counts exact matches; for example, 3 questions with 2 matches give score 2.
        for ( int i = 0; i < questions.size(); i++ ) {
            String uOption = questions.get(String.valueOf(i))[0];
            String rOption = questions.get(String.valueOf(i))[1];
            score = uOption.equals(rOption)?score + 1:score;

            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // Grid labels are 1-based, while map keys are 0-based.
            hashMap.put("number", String.valueOf(i + 1));
            hashMap.put("answer", resolveOptionIcon(uOption, rOption));
            resultItems.add(hashMap);
        }

        // SimpleAdapter puts "number" into the question_num text and sets the int under "answer"
        // as the question_opt image resource.
        ListAdapter adapter = new SimpleAdapter(MeasureResultActivity.this, resultItems,
                R.layout.item_measure_gridview, new String[] {"number", "answer"},
                new int[] { R.id.question_num, R.id.question_opt });
        gridView.setAdapter(adapter);

        // score is a float, so the division keeps the fraction: 2 of 3 gives about 0.667.
        pieChart.setAccuracy(score / questions.size());
        pieChart.setColors("#FE7B02", "#B2B2B2");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first so a rebuilt menu does not gain a second item.
        menu.clear();
        if (!action.equals("xcy")&&!action.equals("dbk")) {
            MenuItemCompat.setShowAsAction(menu.add("查看解析"),
                    2);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The analysis item exists only for actions other than "xcy" and "dbk". Home finishes only
        // for those two; for other actions it falls through to the superclass.
        if (!action.equals("xcy") && "查看解析".equals(item.getTitle())) {
            Intent intent = new Intent();
            intent.setClass(MeasureResultActivity.this, MeasureAnalysisActivity.class);
            intent.putExtra("url", ApiRequests.getTestApiUrlByDate(nid, DailyLearnApp.storePrefs.getString("unique_user_id", "") ,
                    date, action));
            startActivity(intent);
        } else if (action.equals("xcy") && item.getItemId() == android.R.id.home) {
            finish();
        } else if (action.equals("dbk") && item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the analytics agents and ends page tracking; it is paired with onResume.
        TCAgent.onPause(this);
        StatService.onPause(this);
        MobclickAgent.onPageEnd("MeasureResultActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        StatService.onResume(this);
        MobclickAgent.onPageStart("MeasureResultActivity");
        MobclickAgent.onResume(this);
    }
}
