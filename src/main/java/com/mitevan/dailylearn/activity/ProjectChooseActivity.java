/*
 * Lets the user pick the exam project to prepare for. The list comes from
 * DailyLearnApp.shareHistoryCache when that is non-empty; otherwise it comes from loadExamList.
 * That JSONObject answer, tagged "examList", is flattened into one array: a built entry named "面试"
 * wrapping the "interview" object, then the "guojia" entries, then the "difang" entries. Tapping
 * the "面试" entry opens ProjectChooseActivity2 with the interview JSON. Tapping any other entry
 * goes through saveExam, which writes the exam to storePrefs, tells the server when the user is
 * logged in, starts ExamService and closes the screen. When started with "from" = "AfterExam",
 * buildExamList also shows a shortcut row for the matching interview project.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.AreaAdapter;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.model.NightMode;
import com.mitevan.dailylearn.service.ExamService;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectChooseActivity extends ActionBarActivity implements ResponseListener {
    static int defaultIndex = 1;
    ListView listView;
    /**
     * Null until it is filled from the cache or from the response. The item click handler and
     * buildExamList both index into it.
     */
    JSONArray projects;
    AreaAdapter adapter;
    /**
     * Taken from the "chooseOne" extra, or "" when that extra is absent; AreaAdapter uses it to
     * mark the current selection.
     */
    String chosenName;
    /**
     * The "from" extra, which may be null. Only the values "AfterExam" and "ExamSettingActivity"
     * change behaviour.
     */
    String fromActivity;
    private TextView projectNameView;
    private LinearLayout projectNameLayout;

    /**
     * The entry must have "name", "date", "type", "code" and "id". All of them are read before the
     * editor is opened, so a missing key writes nothing and leaves the screen open. "id" must be a
     * decimal integer string, because the NumberFormatException from parseInt is not caught.
     */
    private void saveExam(JSONObject examObj) {
        try {
            String name = examObj.getString("name");
            String date = examObj.getString("date");
            String type = examObj.getString("type");
            final String code = examObj.getString("code");
            String examId = examObj.getString("id");

            SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
            editor.putString("name", name);
            editor.putString("date", date);
            editor.putString("type", type);
            editor.putString("code", code);
            editor.putInt("exam_id", Integer.parseInt(examId));
            // Stores alarm selection 2 with every new exam; ProjectChooseActivity2 does the same.
            editor.putInt("selAlarm", 2);
            editor.commit();

            // commit() above is synchronous, so the background thread reads the new exam_id back
            // from storePrefs. The changeExam reply comes back to this activity, whose JSONObject
            // handler ignores any tag other than "examList".
            if (DailyLearnApp.storePrefs.getBoolean("isLogin", false)) {
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        Map<String, String> params = ApiRequests.buildExamParams(
                                DailyLearnApp.storePrefs.getString("unique_user_id", ""),
                                DailyLearnApp.storePrefs.getInt("exam_id", 0));
                        DailyLearnApi api = new DailyLearnApi(
                                ProjectChooseActivity.this,
                                ProjectChooseActivity.this);
                        api.changeExam(params);
                    }
                };

                t.start();
            }

            // ExamService is started, and the screen closes, whether or not the user is logged in.
            Intent service = new Intent(
                    ProjectChooseActivity.this,
                    ExamService.class);
            startService(service);
            finish();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 考后进入时，显示与当前考试对应的面试项目
     */
    private void buildExamList() {
        // projects must be set before this is called. tempCode is overwritten on every
        // non-interview entry, so the last such entry decides it. For example, with projects [面试,
        // A, B] and chosenName "A", entry A sets A's code, then B replaces it with the stored
        // "code". Interview entries are gathered "difang" first, then "guojia".
        try {
            if (fromActivity != null && fromActivity.equals("AfterExam")) {

                String tempCode = "";
                JSONObject temp;
                JSONArray array = new JSONArray();
                for (int i = 0; i < projects.length(); i++) {
                    if (projects.getJSONObject(i).getString("name").equals(chosenName)) {

                        tempCode = projects.getJSONObject(i).getString("code");
                    } else if (projects.getJSONObject(i).getString("name").equals("面试")) {

                        JSONObject interviewJson = new JSONObject(
                                projects.getJSONObject(i).getString("interview"));
                        if (interviewJson.has("difang")) {

                            JSONArray difangArray = interviewJson.getJSONArray("difang");
                            for (int j = 0; j < difangArray.length(); j++) {

                                array.put(difangArray.getJSONObject(j));
                            }
                        }
                        if (interviewJson.has("guojia")) {

                            JSONArray guojiaArray = interviewJson.getJSONArray("guojia");
                            for (int k = 0; k < guojiaArray.length(); k++) {

                                array.put(guojiaArray.getJSONObject(k));
                            }
                        }
                    } else {
                        tempCode = DailyLearnApp.storePrefs.getString("code", "");
                    }
                }
                for (int i = 0; i < array.length(); i++) {

                    // The first two characters of the interview code are dropped before comparing:
                    // code "XY123" matches tempCode "123". If several entries match, the last one
                    // sets the row text and the click target.
                    if (array.getJSONObject(i).getString("code").substring(2).equals(tempCode)) {

                        temp = array.getJSONObject(i);
                        projectNameLayout.setVisibility(View.VISIBLE);
                        projectNameView.setText(array.getJSONObject(i).getString("name"));
                        // The anonymous listener can only capture a final local variable, so temp
                        // is copied into one.
                        final JSONObject finalTemp = temp;
                        projectNameLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveExam(finalTemp);
                            }
                        });
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int nightMode = DailyLearnApp.storePrefs.getInt("selMode", 0);

        if (nightMode == 0) {

            setContentView(R.layout.activity_project_choose);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));

        } else {

            setContentView(R.layout.activity_project_choose);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        }

        NightMode.setTitleColor(this);

        getSupportActionBar().setTitle("选择考试项目");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.lv);
        projectNameLayout = (LinearLayout) findViewById(R.id.project_name_ll);
        projectNameView = (TextView) findViewById(R.id.project_name);

        // The intent must carry extras, because getExtras() is dereferenced directly.
        chosenName = getIntent().getExtras().getString("chooseOne");
        if (chosenName == null) {

            chosenName = "";
        }
        fromActivity = getIntent().getStringExtra("from");

        // A null or empty cache triggers a network load, and the list fills later in
        // requestCompleted. Otherwise the cached array is used as-is and the list fills right
        // away.
        if (DailyLearnApp.shareHistoryCache == null ||
                DailyLearnApp.shareHistoryCache.length() == 0) {

            new DailyLearnApi(this, this).loadExamList();
        } else {

            projects = DailyLearnApp.shareHistoryCache;
            buildExamList();
            adapter = new AreaAdapter(this, projects);
            if (chosenName != null) {

                adapter.setSelectedArea(chosenName);
            }
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                listView.setClickable(false);
                try {

                    // The interview entry holds no exam of its own. It opens the second screen
                    // with its "interview" JSON string instead of saving.
                    if (projects.getJSONObject(position).getString("name")
                            .equals("面试")) {

                        // The hint about setting interview dates is shown only when the caller was
                        // the exam settings screen.
                        if (fromActivity != null
                                && fromActivity.equals("ExamSettingActivity")) {

                            Toast toast = Toast.makeText(ProjectChooseActivity.this, "面试时间对不同岗位有差异，请考生根据实际情况，自行设定",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        Intent goToListActivity = new Intent(
                                ProjectChooseActivity.this,
                                ProjectChooseActivity2.class);
                        goToListActivity.putExtra("interview", projects
                                .getJSONObject(position).getString("interview"));
                        startActivity(goToListActivity);
                        // This screen closes, so going back from the interview list skips past it.
                        ProjectChooseActivity.this.finish();
                    }

                    else {

                        saveExam(projects.getJSONObject(position));
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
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
        if (item.getItemId() == android.R.id.home) {

            finish();
        }

        // The skip item is recognised by its title, because it is added without an id. Skipping
        // stores the flag as the string "1" and logs the event, but writes no exam.
        if ("跳过".equals(item.getTitle())) {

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
        MobclickAgent.onPageEnd("ProjectChooseActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        StatService.onResume(this);
        MobclickAgent.onPageStart("ProjectChooseActivity");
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
    }

    @Override
    public void requestCompleted(JSONObject object, String tag) {
        try {

            // Responses with any other tag, such as a reply to changeExam, are ignored, and so is
            // an empty object.
            if (object.length() != 0 && tag.equals("examList")) {

                JSONArray exams = new JSONArray();
                if (object.has("interview")) {

                    JSONObject interModule = new JSONObject();

                    interModule.put("name", "面试");
                    interModule.put("interview",
                            object.getJSONObject("interview").toString());

                    exams.put(interModule);
                }
                if (object.has("guojia")) {

                    JSONArray gojiaArray = object.getJSONArray("guojia");
                    for (int i = 0; i < gojiaArray.length(); i++) {

                        exams.put(gojiaArray.getJSONObject(i));
                    }
                }
                if (object.has("difang")) {

                    JSONArray difangArray = object.getJSONArray("difang");
                    for (int j = 0; j < difangArray.length(); j++) {

                        exams.put(difangArray.getJSONObject(j));
                    }
                }

                projects = exams;
                buildExamList();

                adapter = new AreaAdapter(this, projects);
                if (chosenName != null) {

                    adapter.setSelectedArea(chosenName);
                }
                listView.setAdapter(adapter);
            }

        } catch (JSONException e1) {
            // After a parse failure projects becomes an empty array and no adapter is set, so the
            // list stays empty.
            e1.printStackTrace();
            projects = new JSONArray();
        }
    }

    @Override
    public void requestCompleted(JSONArray object, String tag) {
    }

    /**
     * A failed load is ignored, so the list stays empty with no message.
     */
    @Override
    public void requestEndedWithError(VolleyError error) {
    }
}
