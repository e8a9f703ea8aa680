/*
 * The second step for interview exams. It parses the "interview" JSON string passed by
 * ProjectChooseActivity, joins its "guojia" array and then its "difang" array into interviewItems,
 * and lists them with AreaAdapter. Tapping an entry stores it as the current exam in storePrefs,
 * sends changeExam on a background thread when the user is logged in, starts ExamService and
 * finishes. Stopping the activity also starts ExamService and finishes it, so the screen never
 * stays in the back stack.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.AreaAdapter;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.service.ExamService;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectChooseActivity2 extends ActionBarActivity implements ResponseListener {
    AreaAdapter adapter;
    LinkedList<String> selectedItems = new LinkedList<>();
    ListView listView;
    /**
     * "guojia" entries come first and then "difang" entries, and a list position indexes straight
     * into this array.
     */
    private JSONArray interviewItems;
    static int defaultIndex = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_choose_2);
        getSupportActionBar().setTitle("选择要参加的面试");

        int nightMode = DailyLearnApp.storePrefs.getInt("selMode", 0);

        if (nightMode == 0)
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        else
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));

        String interview = getIntent().getStringExtra("interview");

        try {

            // If the string does not parse, the exception is thrown before interviewItems is
            // assigned, so the adapter below receives null.
            JSONObject interviewAll = new JSONObject(interview);
            interviewItems = new JSONArray();

            if (interviewAll.has("guojia")) {

                JSONArray guojiaArray = interviewAll.getJSONArray("guojia");
                for (int i = 0; i < guojiaArray.length(); i++) {

                    interviewItems.put(guojiaArray.getJSONObject(i));
                }
            }
            if (interviewAll.has("difang")) {

                JSONArray difangArray = interviewAll.getJSONArray("difang");
                for (int j = 0; j < difangArray.length(); j++) {

                    interviewItems.put(difangArray.getJSONObject(j));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        listView = (ListView) findViewById(R.id.lv);
        adapter = new AreaAdapter(this, interviewItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                listView.setClickable(false);
                try {

                    // Every key is read before the editor opens, so an entry missing any of them
                    // writes nothing and leaves the screen open.
                    String name = interviewItems.getJSONObject(position).getString("name");
                    String date = interviewItems.getJSONObject(position).getString("date");
                    String type = interviewItems.getJSONObject(position).getString("type");
                    final String code = interviewItems.getJSONObject(position).getString("code");
                    String examId = interviewItems.getJSONObject(position).getString("id");

                    SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
                    editor.putString("name", name);
                    editor.putString("date", date);
                    editor.putString("type", type);
                    editor.putString("code", code);
                    // "id" must be a decimal integer string, because the NumberFormatException
                    // from parseInt is not caught.
                    editor.putInt("exam_id", Integer.parseInt(examId));
                    editor.putInt("selAlarm", 2);
                    editor.commit();

                    // commit() above is synchronous, so the thread reads back the exam_id that was
                    // just stored.
                    if (DailyLearnApp.storePrefs.getBoolean("isLogin", false)) {

                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                Map<String, String> params = ApiRequests.buildExamParams(
                                        DailyLearnApp.storePrefs.getString("unique_user_id", ""),
                                        DailyLearnApp.storePrefs.getInt("exam_id", 0));
                                DailyLearnApi api = new DailyLearnApi(
                                        ProjectChooseActivity2.this,
                                        ProjectChooseActivity2.this);
                                api.changeExam(params);
                            }
                        };

                        t.start();
                    }
                    Intent service = new Intent(
                            ProjectChooseActivity2.this,
                            ExamService.class);
                    startService(service);
                    // finish() then triggers onStop, which starts ExamService a second time; a
                    // running service just receives another start command.
                    ProjectChooseActivity2.this.finish();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.clear();
        // isFirstTime defaults to 1, so the skip item shows until some other code stores a
        // different value.
        int isFirst = DailyLearnApp.storePrefs.getInt("isFirstTime", 1);
        if (isFirst == 1) {

            MenuItem item = menu.add("跳过");
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The skip item is matched by title because it has no id. Skipping stores the string "1"
        // and logs the event without saving an exam.
        if (item.getTitle().equals("跳过")) {

            SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
            editor.putString("skip_project_choose", "1");
            editor.commit();

            Map<String, String> flurryParams = new HashMap<>();
            flurryParams.put("ExamID", "Skip");
            FlurryAgent.logEvent("SetExam", flurryParams);

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        StatService.onPause(this);
        MobclickAgent.onPageEnd("ProjectChooseActivity2");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        StatService.onResume(this);
        MobclickAgent.onPageStart("ProjectChooseActivity2");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the analytics session alive across activity switches that take less than 60000 ms,
        // which is one minute.
        FlurryAgent.setContinueSessionMillis(60000);
        FlurryAgent.onStartSession(this, getString(R.string.flurry_apikey));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // Any time the screen stops, such as when another app comes forward, ExamService is
        // started and the activity closes, even if no interview was picked.
        startService(new Intent(this, ExamService.class));
        finish();
    }

    @Override
    public void requestCompleted(JSONObject object, String tag) {
    }

    @Override
    public void requestCompleted(JSONArray object, String tag) {
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
    }
}
