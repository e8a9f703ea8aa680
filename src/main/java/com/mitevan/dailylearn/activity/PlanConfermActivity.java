/*
 * Confirms a study plan. It shows the stored exam name and, if a measurement was just finished,
 * grades it by question category. It then requests plan figures from the server and loads the plan
 * itself before revealing the content. onCreate picks the day or night layout from "selMode",
 * hides the content behind a progress dialog and calls getPlan. requestCompleted forwards the
 * reply to the main-thread handler (message 0 fills days, topics and minutes). It also starts a
 * thread that loads the plan into DailyLearnApp.studyPlan and then posts message 1, which shows
 * the content and closes the dialog. The confirm button marks the plan as set up and opens
 * MainDrawerActivity.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.model.NightMode;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.util.DateUtils;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanConfermActivity extends android.support.v7.app.ActionBarActivity implements ResponseListener {

    TextView examNameText;
    TextView restTimeText;
    TextView topicNumText;
    TextView durationText;
    TextView cat1Text;
    TextView cat2Text;
    TextView cat3Text;
    TextView cat4Text;
    TextView cat5Text;
    Button confirmButton;
    LinearLayout measureInfoLayout;
    LinearLayout planConfirmLayout;
    LinearLayout planConfirmContentLayout;
    boolean isMeasured;
    private DailyLearnApi planPresenter = null;

    /**
     * Grades a category by its right/total ratio. A total of 0 gives an uncoloured marker; above
     * 0.5 is green, below 0.3 red, and 0.3 to 0.5 inclusive blue. For 3 right out of 10 the ratio
     * is exactly 0.3, not below it, so it gets the middle grade; 6 out of 10 gets the top one. The
     * float cast matters, because integer division would make every ratio 0 or 1.
     */
    private void setCategoryResult(int right, int total, TextView showResult) {
        if (total == 0) {
            showResult.setText("未知");
        } else if ((float) right / total > 0.5) {
            showResult.setText("好");
            showResult.setTextColor(0xff00ff00);
        } else if ((float) right / total < 0.3) {
            showResult.setText("差");
            showResult.setTextColor(0xffff0000);
        } else {
            showResult.setText("中");
            showResult.setTextColor(0xff0000ff);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // selMode 0, which is also the default, chooses the day layout and action bar; any other
        // value chooses the night ones.
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            setContentView(R.layout.activity_plan_confirm);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        } else {
            setContentView(R.layout.night_activity_plan_confirm);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        }
        NightMode.setTitleColor(this);
        getSupportActionBar().setTitle("计划确认");

        Bundle bundle = getIntent().getExtras();
        // The extras bundle must exist; a missing "isMeasured" key reads as false.
        isMeasured = bundle.getBoolean("isMeasured");
        planPresenter = new DailyLearnApi(this, this);

        examNameText = (TextView) findViewById(R.id.act_plancon_exam);
        restTimeText = (TextView) findViewById(R.id.plancon_rest_time);
        topicNumText = (TextView) findViewById(R.id.plancon_topic_num);
        durationText = (TextView) findViewById(R.id.plancon_duration);
        confirmButton = (Button) findViewById(R.id.plancon_btn);
        planConfirmLayout = (LinearLayout) findViewById(R.id.plan_confirm);
        planConfirmContentLayout = (LinearLayout) findViewById(R.id.plan_confirm_ll);

        DateUtils.showProgress(this);
        planConfirmContentLayout.setVisibility(View.GONE);
        examNameText.setText(DailyLearnApp.storePrefs.getString("name", ""));
        measureInfoLayout = (LinearLayout) findViewById(R.id.act_plancon_measure_info);

        if (isMeasured) {
            @SuppressWarnings("unchecked")
            HashMap<String, String[]> questionsMap = (HashMap<String, String[]>) getIntent().getSerializableExtra("questions");
            int commonsRight = 0, quantityRight = 0, judgeRight = 0, wordRight = 0, materialRight = 0;
            int commonsTotal = 0, quantityTotal = 0, judgeTotal = 0, wordTotal = 0, materialTotal = 0;
            // The map must be keyed "0" to size-1 with no gaps, because keys are looked up by
            // index. In each array, element 4 names the category, and a question counts as right
            // when elements 0 and 1 are equal. Any category label outside the five listed is
            // ignored.
            for (int i = 0; i < questionsMap.size(); i++) {
                String[] question = questionsMap.get(String.valueOf(i));
                if (question[4].equals("常识判断")) {
                    commonsTotal++;
                    if (question[0].equals(question[1])) commonsRight++;
                } else if (question[4].equals("数量关系")) {
                    quantityTotal++;
                    if (question[0].equals(question[1])) quantityRight++;
                } else if (question[4].equals("判断推理")) {
                    judgeTotal++;
                    if (question[0].equals(question[1])) judgeRight++;
                } else if (question[4].equals("言语理解与表达")) {
                    wordTotal++;
                    if (question[0].equals(question[1])) wordRight++;
                } else if (question[4].equals("资料分析")) {
                    materialTotal++;
                    if (question[0].equals(question[1])) materialRight++;
                }
            }

            measureInfoLayout.setVisibility(View.VISIBLE);
            cat1Text = (TextView) findViewById(R.id.plancon_cat1);
            cat2Text = (TextView) findViewById(R.id.plancon_cat2);
            cat3Text = (TextView) findViewById(R.id.plancon_cat3);
            cat4Text = (TextView) findViewById(R.id.plancon_cat4);
            cat5Text = (TextView) findViewById(R.id.plancon_cat5);
            // The five results go to cat1 through cat5 in this order, which is not the order of
            // the counting branches above.
            setCategoryResult(materialRight, materialTotal, cat1Text);
            setCategoryResult(commonsRight, commonsTotal, cat2Text);
            setCategoryResult(quantityRight, quantityTotal, cat3Text);
            setCategoryResult(judgeRight, judgeTotal, cat4Text);
            setCategoryResult(wordRight, wordTotal, cat5Text);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PlanConfermActivity.this, MainDrawerActivity.class);

                // Sets both the in-memory flag and the preference before leaving; commit writes
                // synchronously, so the preference is saved before the next activity starts.
                DailyLearnApp.planConfirmed = true;
                SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
                editor.putBoolean("finishPlanInit", true);
                editor.commit();
                startActivity(intent);
            }
        });

        // Missing preferences fall back to an empty user id, exam id 0 and study time 1.
        Map<String, String> params = ApiRequests.buildPlanParams(
                DailyLearnApp.storePrefs.getString("unique_user_id", ""),
                DailyLearnApp.storePrefs.getInt("exam_id", 0),
                DailyLearnApp.storePrefs.getInt("study_time", 1)
        );
        planPresenter.getPlan(params);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        StatService.onPause(this);
        MobclickAgent.onPageEnd("PlanConfermActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        StatService.onResume(this);
        MobclickAgent.onPageStart("PlanConfermActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * Created on the main thread during construction, so both messages are handled there and may
     * touch views. Message 0 carries the getPlan reply; message 1 only reveals the content.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                try {
                    // A missing or non-integer key stops at that field and leaves the later texts
                    // unset.
                    restTimeText.setText(String.valueOf(jsonObject.getInt("days")) + "天");
                    topicNumText.setText(String.valueOf(jsonObject.getInt("plans")) + "个");
                    durationText.setText(String.valueOf(jsonObject.getInt("time")) + "分钟");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 1) {
                planConfirmContentLayout.setVisibility(View.VISIBLE);
                DateUtils.dismissProgress();
            }
        }
    };

    @Override
    public void requestCompleted(JSONArray response, String identifier) {
    }

    @Override
    public void requestCompleted(JSONObject response, String identifier) {
        if (response != null && identifier.equals("getPlan")) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = response;
            handler.sendMessage(msg);

            // loadPlan is called on this worker thread rather than in the callback; only the
            // handler touches views.
            new Thread() {
                @Override
                public void run() {
                    try {
                        DailyLearnApp.studyPlan = planPresenter.loadPlan(DailyLearnApp.storePrefs.getString("unique_user_id", "0")).getJSONObject(0);

                        // The content is revealed once studyPlan holds a plan, or when loading fails.
                        if (DailyLearnApp.studyPlan != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse failure the content is still revealed, so the dialog does not
                        // stay up.
                        handler.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        // A failed getPlan request leaves the figures blank but still reveals the content and
        // closes the dialog.
        handler.sendEmptyMessage(1);
    }
}
