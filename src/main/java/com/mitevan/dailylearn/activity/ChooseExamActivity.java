/*
 * Lets the user choose an exam from up to three lists: guojia, difang and interview. Each list is
 * filled only if its section appears in the server reply. onCreate shows the stored exam, wires
 * each list's clicks to selectExam with its own JSONArray, and requests the exam data. selectExam
 * saves name, exam_id, date and type to storePrefs straight away. The "下一步" action then opens
 * StudyTimeActivity once examId is non-zero.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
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
import com.mitevan.dailylearn.adapter.ExamChoiceAdapter;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.util.ListUtil;
import com.mitevan.dailylearn.model.NightMode;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseExamActivity extends android.support.v7.app.ActionBarActivity implements ResponseListener {

    /**
     * Shows guojiaData. areaListView shows difangData, and interviewListView shows interviewData.
     */
    ListView yearListView;
    ListView areaListView;
    /**
     * The arrays stay null until the "exam" reply arrives. Their lists have no adapter and no rows
     * before then, so no click can reach selectExam with a null array.
     */
    JSONArray guojiaData;
    JSONArray difangData;
    LinearLayout selectedLayout;
    String examName;
    int examId;
    Drawable checkIcon;
    /**
     * The row currently showing the check icon, across all three lists, so that only one row is
     * marked at a time.
     */
    TextView selectedView;
    private LinearLayout difangLayout;
    ListView interviewListView;
    private LinearLayout interviewLayout;
    private JSONArray interviewData;
    private LinearLayout guojiaLayout;

    /**
     * position must index exams in the same order the adapter was built from. The new row is
     * marked before the previous one is cleared, so clicking the same row again keeps its mark.
     */
    private void selectExam(View view, int position, JSONArray exams) {

        TextView examTextView = (TextView) view.findViewById(R.id.item_exam);
        examTextView.setCompoundDrawables(null, null, checkIcon, null);
        if (selectedView != null && selectedView != examTextView) {
            selectedView.setCompoundDrawables(null, null, null, null);
        }
        SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();

        try {
            // The saved name is the row's visible text, not a field of the JSON entry.
            examName = (String) examTextView.getText();
            examId = exams.getJSONObject(position).getInt("id");
            editor.putString("date", exams.getJSONObject(position).getString("date"));
            editor.putString("type", exams.getJSONObject(position).getString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        editor.putString("name", examName);
        editor.putInt("exam_id", examId);
        // commit writes synchronously, so StudyTimeActivity sees the choice as soon as it starts.
        editor.commit();
        selectedView = examTextView;

        // The banner is refreshed only if onCreate made it visible. A first-ever choice does not
        // reveal it.
        if (selectedLayout.getVisibility() == View.VISIBLE) {
            TextView examView = (TextView) selectedLayout.findViewById(R.id.selected_exam);
            examView.setText(examName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both branches use the same layout; only the action-bar background differs.
        int selMode = DailyLearnApp.storePrefs.getInt("selMode", 0);
        if (selMode == 0) {
            setContentView(R.layout.activity_choose_exam);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        } else {
            setContentView(R.layout.activity_choose_exam);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        }

        getSupportActionBar().setTitle("选择考试");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //个性化标题栏
        NightMode.setTitleColor(this);

        selectedLayout = (LinearLayout) findViewById(R.id.chooseExam_already);
        interviewLayout = ((LinearLayout) findViewById(R.id.chooseExam_interview));
        guojiaLayout = ((LinearLayout) findViewById(R.id.chooseExam_guojia));
        difangLayout = ((LinearLayout) findViewById(R.id.chooseExam_difang));

        examName = DailyLearnApp.storePrefs.getString("name", "");
        examId = DailyLearnApp.storePrefs.getInt("exam_id", 0);

        // An exam counts as already chosen only when the stored name is non-empty and exam_id is
        // non-zero. 0 is the default when nothing is stored.
        if (!examName.equals("") && examId != 0) {
            selectedLayout.setVisibility(View.VISIBLE);
            TextView examView = (TextView) selectedLayout.findViewById(R.id.selected_exam);
            examView.setText(examName);
        }

        checkIcon = getResources().getDrawable(R.drawable.check);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set. Here
        // they are 24 × 24 pixels.
        checkIcon.setBounds(0, 0, 24, 24);

        yearListView = (ListView) findViewById(R.id.chooseExam_year);
        areaListView = (ListView) findViewById(R.id.chooseExam_area);
        interviewListView = (ListView) findViewById(R.id.chooseExam_interview_listview);
        yearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectExam(view, position, guojiaData);
            }
        });
        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectExam(view, position, difangData);
            }
        });
        interviewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectExam(view, position, interviewData);
            }
        });

        DailyLearnApi api = new DailyLearnApi(this, this);
        // The reply comes back to requestCompleted with the tag "exam".
        api.loadExam();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem action = menu.add("下一步");
        MenuItemCompat.setShowAsAction(action, MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The item is matched by its title, so this text must equal the title added in
        // onCreateOptionsMenu.
        if ("下一步".equals(item.getTitle())) {
            // examId is 0 when nothing was chosen here and nothing was stored before.
            if (examId == 0) {
                Toast.makeText(ChooseExamActivity.this, "请先选择考试", Toast.LENGTH_SHORT).show();
            } else {
                Intent i = new Intent();
                i.setClass(this, StudyTimeActivity.class);
                startActivity(i);
            }
        } else if (item.getItemId() == android.R.id.home) {
            // Records that plan setup was abandoned at the exam step before going back.
            DailyLearnApp.logFlurryEvent("SetPlan", "GiveUpPoint", "Exam");
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        StatService.onPause(this);
        MobclickAgent.onPageEnd("ChooseExamActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        StatService.onResume(this);
        MobclickAgent.onPageStart("ChooseExamActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void requestCompleted(JSONObject dictionary, String requestTag) {

        try {
            if (dictionary != null) {
                if (requestTag.equals("exam")) {
                    // Each section is handled on its own. A missing key leaves its layout at the
                    // visibility the layout file gives it.
                    if (dictionary.has("difang")) {
                        difangLayout.setVisibility(View.VISIBLE);
                        difangData = dictionary.getJSONArray("difang");
                        ExamChoiceAdapter examAdapter = new ExamChoiceAdapter(this,
                                difangData);
                        areaListView.setAdapter(examAdapter);
                        ListUtil.setListViewHeight(areaListView,0);
                    }
                    if (dictionary.has("guojia")) {
                        guojiaLayout.setVisibility(View.VISIBLE);
                        guojiaData = dictionary.getJSONArray("guojia");
                        ExamChoiceAdapter examAdapter = new ExamChoiceAdapter(this,
                                guojiaData);
                        yearListView.setAdapter(examAdapter);
                        ListUtil.setListViewHeight(yearListView,0);
                    }
                    if (dictionary.has("interview")) {
                        interviewLayout.setVisibility(View.VISIBLE);
                        // "interview" is an object with its own difang and guojia arrays. They are
                        // flattened into one array, difang first. For example, 2 difang and 3
                        // guojia entries give positions 0–1 and 2–4, and selectExam indexes this
                        // combined array.
                        JSONObject interviewObj = dictionary.getJSONObject("interview");
                        interviewData = new JSONArray();
                        if (interviewObj.has("difang")) {
                            // This local variable shadows the difangData field, so the field keeps
                            // the top-level difang list.
                            JSONArray difangData = interviewObj.getJSONArray("difang");

                            for (int i = 0; i < difangData.length(); i++) {
                                interviewData.put(difangData.getJSONObject(i));
                            }
                        }
                        if (interviewObj.has("guojia")) {
                            JSONArray guojiaData = interviewObj.getJSONArray("guojia");

                            for (int i = 0; i < guojiaData.length(); i++) {
                                interviewData.put(guojiaData.getJSONObject(i));
                            }
                        }

                        ExamChoiceAdapter examAdapter = new ExamChoiceAdapter(this,
                                interviewData);
                        interviewListView.setAdapter(examAdapter);
                        ListUtil.setListViewHeight(interviewListView,0);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestCompleted(JSONArray array, String requestTag) {

    }

    @Override
    public void requestEndedWithError(VolleyError error) {

    }
}
