/*
 * Edits the exam settings shown as three fixed rows (exam project, exam date, countdown reminder),
 * backed by the name/type/date/code/selAlarm keys in DailyLearnApp.storePrefs. onCreate reads the
 * stored values, builds the row maps and binds them through a SimpleAdapter. PlanItemClickListener
 * sends row taps to the project chooser, a date dialog or a reminder dialog, and each of these
 * rewrites its row in itemList. onResume re-reads the prefs into the first two rows. onStop writes
 * every field back, sends a feedback request on a worker thread, broadcasts to AlarmReceiver and
 * logs the collected "Setting" event parameters to Flurry.
 */
package com.mitevan.dailylearn.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.SimpleAdapter;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.customUI.CornerListView;
import com.mitevan.lib_basic.OpenUDIDManager;
import com.mitevan.dailylearn.model.NightMode;
import com.mitevan.dailylearn.service.AlarmReceiver;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试设置页 ExamSetting
 */

@SuppressWarnings("deprecation")
public class ExamSettingActivity extends android.support.v7.app.ActionBarActivity implements ResponseListener {

    /**
     * List of the three setting rows; click positions 0, 1 and 2 map to project, date and
     * reminder.
     */
    private CornerListView planListView;
    private SimpleAdapter adapter;

    // 各选项
    String examName;
    /**
     * "1" enables the date dialog and shows the forcast icon, and "0" shows the official icon; any
     * other value leaves the date row without an "img" entry.
     */
    String examType;
    /**
     * Parsed as year-month-day: the first four characters are the year, the text from index 5 up
     * to the last dash is the month, and the rest is the day.
     */
    String examDate;
    String examCode;

    /**
     * Used directly as an index into remindOptions, so it must be 0 to 3; with no stored value it
     * is 2, which shows "按周提醒".
     */
    int remindIndex;

    /**
     * Rows are kept in a fixed order (project, date, reminder), and the code replaces them by
     * index 0, 1 and 2, so that order must never change.
     */
    ArrayList<HashMap<String, Object>> itemList;
    /**
     * One instance lives for the whole activity, so the reminder dialog reopens with the last
     * choice checked.
     */
    RemindChoiceListener remindChoiceListener;

    /**
     * Chosen by selMode in buildItems and reused whenever a row is rebuilt.
     */
    int arrowResId;

    // 选项的请求码
    static int projectRequestCode = 0;
    static int planRequestCode = 1;


    /**
     * The index order matches the N, D, W, M codes in RemindChoiceListener.onClick.
     */
    String[] remindOptions = {"不提醒", "按天提醒", "按周提醒", "按月提醒"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is the day theme and any other value the night theme; both branches use the same
        // layout and differ only in the action bar background.
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0){
            setContentView(R.layout.activity_exam_setting);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        }else{
            setContentView(R.layout.activity_exam_setting);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        }
        NightMode.setTitleColor(this);

        planListView = (CornerListView) findViewById(R.id.examPlanList);
        planListView.setOnItemClickListener(new PlanItemClickListener());

        // 读取数据
        examName = DailyLearnApp.storePrefs.getString("name", "");
        remindIndex = DailyLearnApp.storePrefs.getInt("selAlarm", 2);
        examType = DailyLearnApp.storePrefs.getString("type", "");
        examDate = DailyLearnApp.storePrefs.getString("date", "");
        examCode = DailyLearnApp.storePrefs.getString("code", "");

        // Seeded with the stored index, so the first dialog opening already checks the saved
        // choice.
        remindChoiceListener = new RemindChoiceListener(remindIndex);

        // 编辑设置项
        buildItems();
        // buildItems must run before setupAdapter, which binds itemList; refreshItems needs both
        // the three rows and the adapter.
        setupAdapter();
        refreshItems();

        // 顶栏Home返回与标题
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("考试设置");

        // All three Setting parameters start at "0". A changed date sets Date to "1", and a
        // reminder choice sets Remind to its code letter; logSettings sends the map in onStop.
        DailyLearnApp.putEventParam("Setting", "Exam", "0");
        DailyLearnApp.putEventParam("Setting","Date","0");
        DailyLearnApp.putEventParam("Setting","Remind","0");

    }

    /**
     * Creates itemList from the fields read in onCreate, one map per row with the keys item
     * (title), info (value) and img (drawable id).
     */
    private void buildItems() {
        // 右侧箭头
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            arrowResId = R.drawable.arrow;
        } else {
            arrowResId = R.drawable.night_mine_arrow_right;
        }

        itemList = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> item1 = new HashMap<String, Object>();
        HashMap<String, Object> item2 = new HashMap<String, Object>();
        HashMap<String, Object> item3 = new HashMap<String, Object>();

        item1.put("item", "考试项目");
        item2.put("item", "时间设置");
        item3.put("item", "倒数提醒");

        item1.put("info", examName);
        item2.put("info", examDate);
        item3.put("info", remindOptions[remindIndex]);

        item1.put("img", arrowResId);
        if(examType.equals("1")){
            item2.put("img", R.drawable.forcast);
        }else if(examType.equals("0")){
            item2.put("img", R.drawable.official);
        }
        item3.put("img",arrowResId);

        itemList.add(item1);
        itemList.add(item2);
        itemList.add(item3);
    }

    /**
     * The key order item/info/img matches the view order title/info/image in
     * simple_list_item_exam.
     */
    private void setupAdapter() {
        adapter = new SimpleAdapter(
                getBaseContext(),
                itemList,
                R.layout.simple_list_item_exam,
                new String[]{"item", "info", "img"},
                new int[]{R.id.item_title_exam, R.id.item_info_exam, R.id.imageView_exam}
        );

        planListView.setAdapter(adapter);
    }

    /**
     * Re-reads the four string prefs and replaces only rows 0 and 1. Row 2 changes only through
     * RemindChoiceListener, which rebuilds that row itself. Because it also runs on every
     * onResume, values written to prefs while this activity was hidden appear on return.
     */
    public void refreshItems() {
        examName = DailyLearnApp.storePrefs.getString("name", "");
        examDate = DailyLearnApp.storePrefs.getString("date", "");
        examType = DailyLearnApp.storePrefs.getString("type", "");
        examCode = DailyLearnApp.storePrefs.getString("code", "");

        HashMap<String, Object> item1 = new HashMap<String, Object>();
        HashMap<String, Object> item2 = new HashMap<String, Object>();

        item1.put("item", "考试项目");
        item1.put("info", examName);
        item1.put("img", arrowResId);

        item2.put("item", "时间设置");
        item2.put("info", examDate);
        if(examType.equals("1")){
            item2.put("img", R.drawable.forcast);
        }else if(examType.equals("0")){
            item2.put("img", R.drawable.official);
        }

        // Remove followed by add at the same index replaces the row in place and keeps the size at
        // three.
        itemList.remove(0);
        itemList.add(0, item1);
        itemList.remove(1);
        itemList.add(1, item2);


        adapter.notifyDataSetChanged();
    }

    /**
     * Runs from onStop. commit() writes the prefs synchronously before the feedback thread starts
     * and before the alarm broadcast is sent.
     */
    private void saveAndNotify() {
        SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
        editor.putString("name", examName);
        editor.putString("type", examType);
        editor.putString("date", examDate);
        editor.putString("code", examCode);
        editor.putInt("selAlarm", remindIndex);
        editor.commit();

        //判空后发送反馈
        new Thread(){
            @Override
            public void run() {
                // Feedback is skipped when no OpenUDID is available. The network call runs off the
                // main thread, and examName is read when the thread runs.
                if (OpenUDIDManager.getID() != null ) {
                    Map<String, String> params = ApiRequests.buildFeedbackParams("exam", examName);
                    new DailyLearnApi(ExamSettingActivity.this, ExamSettingActivity.this).sendFeedback(params);
                }
            }
        }.start();

        // 触发继续闹钟
        Intent ourIntent = new Intent(getBaseContext(), AlarmReceiver.class);
        // Sent only after commit() has returned, so the saved settings are already in prefs when
        // the broadcast goes out.
        getBaseContext().sendBroadcast(ourIntent);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) { //ActionBar。- Home图标
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ExamSettingActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshItems();
        MobclickAgent.onPageStart("ExamSettingActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new session start within 60000 ms of the last end continues the same Flurry session.
        FlurryAgent.setContinueSessionMillis(60000);
        FlurryAgent.onStartSession(getBaseContext(), getString(R.string.flurry_apikey));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving comes before logging, and both come before the Flurry session is ended.
        saveAndNotify();
        logSettings();
        FlurryAgent.onEndSession(getBaseContext());
    }

    /**
     * The feedback sent from saveAndNotify is fire-and-forget; all three callbacks ignore the
     * reply.
     */
    @Override
    public void requestCompleted(org.json.JSONArray response, String apiName) {
    }

    @Override
    public void requestCompleted(JSONObject response, String apiName) {

    }

    @Override
    public void requestEndedWithError(VolleyError error) {

    }

    class PlanItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Hold the date parsed when the dialog opened; the confirm handler compares against them
         * to tell whether the date changed.
         */
        private int examMonth;
        private int examYear;
        private int examDay;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (position == 0) { // 选择考试项目

                Intent target = new Intent(getBaseContext(), ProjectChooseActivity.class);
                target.putExtra("chooseOne", examName);
                target.putExtra("from", "ExamSettingActivity");
                // projectRequestCode tags the result from the chooser; the current name is passed
                // as "chooseOne".
                startActivityForResult(target, projectRequestCode);

            } else if (position == 1) { // 选择考试时间

                //先判断考试类型
                if (examType.equals("1") && examDate != null) {

                    // Only exams of type "1" get a date dialog; for other types a tap on this row
                    // does nothing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ExamSettingActivity.this);

                    // 设置datePicker日期
                    View timeLayout = View.inflate(getBaseContext(), R.layout.date_time_dialog, null);
                    final DatePicker datePicker = (DatePicker) timeLayout.findViewById(R.id.date_picker);
                    int mYear, mMonth, mDay;
                    // Example: for a four-digit year, a one-digit month and a two-digit day, the
                    // text is 9 characters long and the last dash is at index 6. The month is
                    // character 5 alone, and the day is characters 7 to 8.
                    String year = examDate.substring(0, 4);
                    int index = examDate.lastIndexOf("-");
                    String month = examDate.substring(5, index);
                    String day = examDate.substring(index + 1);
                    mYear = Integer.valueOf(year);
                    // DatePicker months are zero-based, so a stored month of 1 is passed as 0.
                    mMonth = Integer.valueOf(month) - 1;
                    mDay = Integer.valueOf(day);

                    examYear = Integer.valueOf(year);
                    examMonth = Integer.valueOf(month);
                    examDay = Integer.valueOf(day);

                    // No change listener is set; the picker values are read only when 确定 is
                    // pressed.
                    datePicker.init(mYear, mMonth, mDay, null);

                    // 设置对话框
                    builder.setView(timeLayout);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int year = datePicker.getYear();
                            // Adds back the one the picker subtracts; picker month 11 becomes
                            // "12". The parts are joined without zero padding, so month 3 is
                            // written as "-3-".
                            int month = datePicker.getMonth() + 1;
                            int day = datePicker.getDayOfMonth();

                            StringBuffer datetime = new StringBuffer().append(String.valueOf(year)).
                                    append("-").append(String.valueOf(month)).append("-").append(String.valueOf(day));
                            examDate = datetime.toString();
                            HashMap<String, Object> item2 = new HashMap<String, Object>();
                            item2.put("item", "时间设置");
                            item2.put("info", examDate);
                            // The forcast icon is fixed here because the dialog only opens for
                            // type "1".
                            item2.put("img", R.drawable.forcast);
                            itemList.remove(1);
                            itemList.add(1, item2);
                            adapter.notifyDataSetChanged();
                            // A change in any one of year, month or day sets Date to "1";
                            // confirming the same date leaves the parameter as it was.
                            if(year != examYear){
                                DailyLearnApp.putEventParam("Setting","Date","1");
                            }else if(month != examMonth){
                                DailyLearnApp.putEventParam("Setting","Date","1");
                            }else if(day != examDay){
                                DailyLearnApp.putEventParam("Setting","Date","1");
                            }

                        }
                    });

                    Dialog dialog = builder.create();
                    dialog.show();
                }

            } else if (position == 2) { // 选择提醒

                JSONObject alert;
                String title = "倒数提醒";

                // The dialog title comes from the cached config at alertList.countdownalert.title;
                // a JSONException keeps the default "倒数提醒".
                try {
                    JSONObject alertList = DailyLearnApp.dailyCache
                            .getJSONObject("alertList");
                    alert = alertList.getJSONObject("countdownalert");
                    title = alert.getString("title");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The same listener supplies the checked index and handles the click, so the
                // selection survives between openings.
                AlertDialog alertDialogRemind = new AlertDialog.Builder(
                    ExamSettingActivity.this).setTitle(title)
                    .setSingleChoiceItems(
                        remindOptions,
                        remindChoiceListener.getSelectedIndex(),
                        remindChoiceListener).create();

                alertDialogRemind.show();

            }
        }
    }

    /**
     * 考试提醒设置对话框选择事件监听器
     */
    class RemindChoiceListener implements Dialog.OnClickListener {

        private int selectedIndex;

        public RemindChoiceListener(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        /**
         * Example: which = 1 sets remindIndex 1, shows "按天提醒" in row 2, stores selAlarm = 1 and
         * logs Remind = "D".
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String remind[] = {"N", "D", "W", "M"};
            this.setSelectedIndex(which);
            remindIndex = which;
            HashMap<String, Object> item3 = new HashMap<String, Object>();
            item3.put("item", "倒数提醒");
            item3.put("info", remindOptions[remindIndex]);
            item3.put("img", arrowResId);
            itemList.remove(2);
            itemList.add(2, item3);
            adapter.notifyDataSetChanged();
            // Persisted at once with commit(), and written again by saveAndNotify in onStop.
            SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
            editor.putInt("selAlarm", remindIndex);
            editor.commit();
            dialog.dismiss();
            DailyLearnApp.putEventParam("Setting", "Remind", remind[which]);
        }
    }

    /**
     * Copies the shared "Setting" parameter map and logs it as one Flurry event. Any exception,
     * including one from a missing map, is swallowed so that onStop continues.
     */
    private void logSettings() {
        try {
            Map<String, String> event_settings = new HashMap<String, String>();

            Map<String, String> s = (Map) DailyLearnApp.eventParams.get("Setting");
            event_settings.putAll(s);
            if (event_settings != null) {
                FlurryAgent.logEvent("Setting", event_settings);
            }
        } catch (Exception e) {
        }
    }
}
