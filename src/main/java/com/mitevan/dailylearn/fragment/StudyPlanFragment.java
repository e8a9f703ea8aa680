/*
 * Shows the daily study plan: a score, a countdown to the user's exam, and an expandable list with
 * one group per plan day. onAttach keeps the host as MainDrawerActivity, and onCreate reads
 * selMode. onCreateView binds the views, creates the banner and requests the plan list; the reply
 * arrives in requestCompleted(JSONArray). That handler stores the score, merges the day's finished
 * tasks from userPrefs, draws the countdown and builds the groups. The merge must come before the
 * build, because the build reads the "finish" flags. onResume and onHiddenChanged later refresh
 * the adapter without a new request.
 */
package com.mitevan.dailylearn.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.MainDrawerActivity;
import com.mitevan.dailylearn.adapter.StudyPlanAdapter;
import com.mitevan.dailylearn.customUI.XExpandableListView;
import com.mitevan.dailylearn.model.BannerManager;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyPlanFragment extends Fragment implements ResponseListener {

    /**
     * Raw "score" string from the first plan entry.
     */
    String score;
    StudyPlanAdapter adapter;
    JSONArray planArray;
    List<HashMap<String, String>> groupData;
    /**
     * Task lists keyed by plan date. Values are Object because a 小测验 task carries a JSONArray of
     * notes beside strings, booleans and an icon id.
     */
    HashMap<String, List<HashMap<String, Object>>> childData;
    MainDrawerActivity drawerActivity;
    int selMode;
    View rootView;
    XExpandableListView listView;
    TextView examText, scoreText;
    ImageView firstDigit, secondDigit, thirdDigit;
    RelativeLayout countLayout;
    View divider;
    /**
     * Open group index. It is set to 0 by each build and changed afterwards only by the group
     * click listener.
     */
    int expandedGroup;
    private DailyLearnApi requester;
    private BannerManager bannerManager;

    /**
     * Keeps per-task completion in userPrefs one day at a time, using a "date" key and one boolean
     * per task id. When the dates differ, userPrefs is wiped and each task id of the new day is
     * stored as false. When they match, each task stored as done gets "finish" set to true in the
     * JSON itself, which buildPlanGroups then counts.
     */
    private void syncTaskFinish(JSONObject object) {

        try {
            // Compared with the date from the response, which is also the value stored
            // afterwards.
            if (!DailyLearnApp.userPrefs.getString("date", "").equals(object.getString("date"))) {
                SharedPreferences.Editor editor = DailyLearnApp.userPrefs.edit();
                String date = object.getString("date");
                JSONArray tasksArray = object.getJSONArray("tasks");
                // clear() removes every key in userPrefs, including flags of earlier days' tasks,
                // so only the new day's ids remain.
                editor.clear();
                editor.commit();
                editor.putString("date", date);
                for (int j = 0; j < tasksArray.length(); j++) {
                    editor.putBoolean(tasksArray.getJSONObject(j).getString("id"),
                            false);
                }
                editor.commit();
            } else {// 保留当天完成的task
                JSONArray tasksArray = object.getJSONArray("tasks");
                for (int j = 0; j < tasksArray.length(); j++) {
                    String id = tasksArray.getJSONObject(j).getString("id");
                    // A flag is only ever raised here. A task the server reports as finished stays
                    // finished even if it is stored as false.
                    if (DailyLearnApp.userPrefs.getBoolean(id, false)) {
                        tasksArray.getJSONObject(j).put("finish", true);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the group and child data from planArray. Each entry gets one group with its date
     * and a completion text, and its tasks go into childData under that date. Example: an entry
     * with five tasks, two of them with finish true, gives "完成度2/5".
     */
    private void buildPlanGroups() {
        HashMap<String, Object> childMap;
        childData = new HashMap<String, List<HashMap<String, Object>>>();
        groupData = new ArrayList<HashMap<String, String>>();
        try {
            for (int i = 0; i < planArray.length(); i++) {
                // Setting up the group data
                JSONObject object = planArray.getJSONObject(i);
                HashMap<String, String> groupMap = new HashMap<String, String>();
                groupMap.put("date", object.getString("date"));
                JSONArray tasksArray = object.getJSONArray("tasks");
                int total = tasksArray.length();
                int complete = 0;
                List<HashMap<String, Object>> childList = new ArrayList<HashMap<String, Object>>();
                // Setting up the child data
                for (int j = 0; j < tasksArray.length(); j++) {
                    childMap = new HashMap<String, Object>();
                    // Tasks of type "每日一题" always show the type as their title; other types use
                    // the server title.
                    if (tasksArray.getJSONObject(j).getString("type")
                            .equals("每日一题")) {
                        childMap.put("title", "每日一题");
                    } else {
                        childMap.put("title", tasksArray.getJSONObject(j)
                                .getString("title"));
                    }
                    if (tasksArray.getJSONObject(j).getString("type")
                            .equals("小测验")) {
                        childMap.put("notes", tasksArray.getJSONObject(j)
                                .getJSONArray("notes"));
                    }
                    childMap.put("finish", tasksArray.getJSONObject(j)
                            .getBoolean("finish"));
                    childMap.put("icon", getPlanIcon(tasksArray.getJSONObject(j)
                            .getString("type")));
                    childMap.put("id", tasksArray.getJSONObject(j)
                            .getString("id"));
                    // "url" is copied only when present, so rows without it have no such key.
                    if (tasksArray.getJSONObject(j).has("url")) {
                        childMap.put("url", tasksArray.getJSONObject(j)
                                .getString("url"));
                    }
                    childList.add(childMap);
                    // The put runs inside the task loop, so a day with no tasks gets a group but
                    // no childData entry.
                    childData.put(object.getString("date"), childList);
                    if (tasksArray.getJSONObject(j).getBoolean("finish")) {
                        complete++;
                    }
                }
                groupMap.put("complete", "完成度" + complete + "/" + total);
                groupData.add(groupMap);
            }
            adapter = new StudyPlanAdapter(drawerActivity, childData,
                    groupData);
            listView.setAdapter(adapter);

            // Expand the first group
            listView.expandGroup(0);
            // requestCompleted builds only from a non-empty array, so group 0 always exists here.
            expandedGroup = 0;

            // Returning true consumes the click, so the list's own toggle never runs. Clicking the
            // open group does nothing; clicking another group opens it and closes the old one,
            // keeping one group open.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    if (expandedGroup != groupPosition) {
                        listView.expandGroup(groupPosition);
                        listView.collapseGroup(expandedGroup);
                        expandedGroup = groupPosition;
                    }
                    return true;
                }
            });

        } catch (JSONException e) {
            // On a JSON error the list keeps the adapter from the previous build, if there is one.
            e.printStackTrace();
        }
    }

    /**
     * Maps a task type to its list icon. 每日一题 keeps the default plan_meiriyiti, while 公告 and any
     * unlisted type share plan_tuiguang.
     */
    private int getPlanIcon(String task) {
        int view = R.drawable.plan_meiriyiti;
        if (task.equals("每日一题")) {
            if (selMode == 0) {

            } else {

            }
        } else if (task.equals("知识点")) {
            view = R.drawable.plan_zhishidian;
        } else if (task.equals("时政热点")) {
            view = R.drawable.plan_redian;
        } else if (task.equals("小测验")) {
            view = R.drawable.plan_ceyan;
        } else if (task.equals("公告")) {
            view = R.drawable.plan_tuiguang;
        } else if (task.equals("考情资讯")) {
            view = R.drawable.plan_kaoqing;
        } else if (task.equals("点播课")) {
            view = R.drawable.plan_dianboke;
        } else if (task.equals("直播课")) {
            view = R.drawable.plan_zhibo;
        } else {
            view = R.drawable.plan_tuiguang;
        }
        return view;
    }

    /**
     * Needs rootView to be inflated; onCreateView calls this right after inflating.
     */
    private void bindViews() {
        listView = (XExpandableListView) rootView.findViewById(R.id.list_plan);
        examText = (TextView) rootView.findViewById(R.id.studyplan_exam);
        scoreText = (TextView) rootView.findViewById(R.id.studyplan_secondtext);
        firstDigit = (ImageView) rootView.findViewById(R.id.studyplan_firstnum);
        secondDigit = (ImageView) rootView
                .findViewById(R.id.studyplan_secondnum);
        thirdDigit = (ImageView) rootView.findViewById(R.id.studyplan_thirdnum);
        divider = rootView.findViewById(R.id.studyplan_line);
        countLayout = (RelativeLayout) rootView
                .findViewById(R.id.studyplan_count);
    }

    /**
     * Draws the countdown only when a non-empty exam name is stored; otherwise the count layout
     * and divider keep their layout visibility. Both calendars are set to midnight in the default
     * time zone. Dividing the milliseconds by 1000 first drops the millisecond fields, which are
     * not reset and can differ.
     */
    private void showDaysRemaining() {

        String name = DailyLearnApp.storePrefs.getString("name", "");

        if (!name.equals("")) {
            countLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            String examDate = DailyLearnApp.storePrefs.getString("date", "");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(Calendar.HOUR_OF_DAY, 0);
                calendar1.set(Calendar.MINUTE, 0);
                calendar1.set(Calendar.SECOND, 0);

                Date date2 = formatter.parse(examDate);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(date2);
                calendar2.set(Calendar.HOUR_OF_DAY, 0);
                calendar2.set(Calendar.MINUTE, 0);
                calendar2.set(Calendar.SECOND, 0);

                long diff = calendar2.getTimeInMillis() / 1000
                        - calendar1.getTimeInMillis() / 1000;
                // Whole days by integer division. Example: an exam two days ahead gives 172800
                // seconds, so days is 2.
                long days = diff / (60 * 60 * 24);
                if (days > 0) {
                    // The count is split into digit strings and right-aligned over three images
                    // with leading zeros: 7 shows 0 0 7, 45 shows 0 4 5, and 123 shows 1 2 3. A
                    // count with four or more digits matches no branch and leaves the images as
                    // they were.
                    String daysStr = String.valueOf(days);
                    List<String> idigits = new ArrayList<String>();
                    for (int j = 0; j < daysStr.length(); j++) {
                        idigits.add(daysStr.substring(j, j + 1));
                    }
                    if (idigits.size() == 1) {
                        firstDigit
                                .setBackgroundResource(R.drawable.studyplan_0);
                        secondDigit
                                .setBackgroundResource(R.drawable.studyplan_0);
                        setDigitBackground(idigits.get(0), thirdDigit);
                    } else if (idigits.size() == 2) {
                        firstDigit
                                .setBackgroundResource(R.drawable.studyplan_0);
                        setDigitBackground(idigits.get(0), secondDigit);
                        setDigitBackground(idigits.get(1), thirdDigit);
                    } else if (idigits.size() == 3) {
                        setDigitBackground(idigits.get(0), firstDigit);
                        setDigitBackground(idigits.get(1), secondDigit);
                        setDigitBackground(idigits.get(2), thirdDigit);
                    }
                } else {
                    // An exam today or already past shows 0 in the last image only. The first two
                    // images keep whatever they showed before.
                    setDigitBackground("0", thirdDigit);
                }
            } catch (ParseException e) {
                // An empty or unparsable stored date is logged and skips the digits, but the name
                // text below is still set.
                e.printStackTrace();
            }

            examText.setText(name + "还有");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (selMode == 0) {
            rootView = inflater.inflate(R.layout.fragment_study_plan,
                    container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_study_plan,
                    container, false);
        }
        bindViews();

        listView.setPullRefreshEnable(false);

        // bannerManager is assigned only here, so onStart(), which calls showBanner, relies on the view
        // having been created.
        bannerManager = new BannerManager(rootView, drawerActivity);

        // The API gets the application context, while the banner gets the activity.
        requester = new DailyLearnApi(drawerActivity
                .getApplicationContext(), this);

        // The plan is requested each time the view is created. onResume does not request it again;
        // it only refreshes the existing adapter.
        requester.loadPlanList(
                DailyLearnApp.storePrefs.getString("unique_user_id", ""), 1);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Because of this cast, the fragment can only be attached to a MainDrawerActivity; any
        // other host throws ClassCastException here.
        drawerActivity = (MainDrawerActivity) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items already in the menu, so the scan entry is the only item this fragment
        // leaves there.
        menu.clear();
        MenuItem itemQrcode = menu.add("顶级扫码入口").setIcon(
                R.drawable.scancode);
        MenuItemCompat.setShowAsAction(itemQrcode,
                2);
    }

    /**
     * Maps one digit string to its image. Anything other than "0" to "9" shows the zero image.
     */
    public void setDigitBackground(String digit, View view) {
        if (digit.equals("0")) {
            view.setBackgroundResource(R.drawable.studyplan_0);
        } else if (digit.equals("1")) {
            view.setBackgroundResource(R.drawable.studyplan_1);
        } else if (digit.equals("2")) {
            view.setBackgroundResource(R.drawable.studyplan_2);
        } else if (digit.equals("3")) {
            view.setBackgroundResource(R.drawable.studyplan_3);
        } else if (digit.equals("4")) {
            view.setBackgroundResource(R.drawable.studyplan_4);
        } else if (digit.equals("5")) {
            view.setBackgroundResource(R.drawable.studyplan_5);
        } else if (digit.equals("6")) {
            view.setBackgroundResource(R.drawable.studyplan_6);
        } else if (digit.equals("7")) {
            view.setBackgroundResource(R.drawable.studyplan_7);
        } else if (digit.equals("8")) {
            view.setBackgroundResource(R.drawable.studyplan_8);
        } else if (digit.equals("9")) {
            view.setBackgroundResource(R.drawable.studyplan_9);
        } else {
            view.setBackgroundResource(R.drawable.studyplan_0);
        }
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        if (isVisibleToUser) {
            StatService.trackEndPage(drawerActivity, "StudyPlan");
            TCAgent.onPageEnd(drawerActivity, "StudyPlan");
        } else {
            if (planArray != null) {
                if (adapter != null) {
                    adapter.updateCompleteness();
                    adapter.notifyDataSetChanged();
                }
            }
            StatService.trackBeginPage(drawerActivity, "StudyPlan");
            TCAgent.onPageStart(drawerActivity, "StudyPlan");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        StatService.trackBeginPage(drawerActivity, "StudyPlan");
        TCAgent.onPageStart(drawerActivity, "StudyPlan");
        selMode = DailyLearnApp.storePrefs.getInt("selMode", 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        bannerManager.showBanner();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only after a first load has built an adapter. It then refreshes the adapter and
        // shows the score saved in storePrefs, where -1 means no score has been stored.
        if (planArray != null) {
            if (adapter != null) {
                adapter.updateCompleteness();
                adapter.notifyDataSetChanged();
                if (DailyLearnApp.storePrefs.getInt("studyplanScore", -1) != -1) {
                    scoreText
                            .setText(String.valueOf(DailyLearnApp.storePrefs
                                    .getInt("studyplanScore", -1)));
                }
            }
        }
        MobclickAgent.onPageStart("StudyPlan");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("StudyPlan");
    }

    @Override
    public void requestCompleted(JSONArray response, String jsonObjectType) {
        try {
            // Only a non-empty "planList" reply is used, and only while the fragment is added,
            // since scoreText and the list belong to its view.
            if (isAdded() && response.length() != 0) {
                if (jsonObjectType.equals("planList")) {
                    // The first plan entry is also shared through DailyLearnApp.studyPlan.
                    DailyLearnApp.studyPlan = response.getJSONObject(0);
                    planArray = response;

                    // An empty score shows "0" without touching storePrefs. Otherwise the number
                    // is saved under "studyplanScore" when it differs, so onResume can show it
                    // later.
                    if (planArray.getJSONObject(0).has("score")) {
                        score = planArray.getJSONObject(0).getString("score");
                        if (score == null || score.equals("")) {
                            scoreText.setText("0");
                        } else {
                            if (DailyLearnApp.storePrefs.getInt("studyplanScore",
                                    -1) != Integer.valueOf(score)) {
                                SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
                                editor.putInt("studyplanScore",
                                        Integer.valueOf(score));
                                editor.commit();
                            }
                            scoreText.setText(score);
                        }
                    }
                    // Only the first entry is merged with userPrefs; later entries keep the finish
                    // flags the server sent.
                    syncTaskFinish(planArray.getJSONObject(0));
                    showDaysRemaining();
                    buildPlanGroups();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // After a JSON error, planArray is an empty, non-null array. onResume's check then
            // passes and refreshes whatever adapter already exists.
            planArray = new JSONArray();
        }
    }

    @Override
    public void requestCompleted(JSONObject response, String jsonObjectType) {

    }

    /**
     * Object replies and errors are ignored, and the list stays as it was.
     */
    @Override
    public void requestEndedWithError(VolleyError error) {

    }
}
