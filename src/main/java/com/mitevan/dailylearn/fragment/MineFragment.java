/*
 * Shows the user's saved daily topics, wrong daily topics and wrong zhenti questions grouped by
 * day on three ViewPager pages, under a header with the chosen project and the days left to its
 * exam. Each list is rebuilt from the local DAOs when the fragment resumes as the activity's
 * target or is shown again. The sync button starts a chain of server requests (store, then
 * daily_wrong, then zhenti_wrong): each reply is merged into local tables by a sync method, which
 * then reloads that page's list. Tapping a row opens a detail screen from cached data, or first
 * fetches the missing topic body. The fields pendingSource, selectedDateIndex, selectedDate and
 * unansweredIds carry the tapped row's context into the response callbacks.
 */
package com.mitevan.dailylearn.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.DetailActivity;
import com.mitevan.dailylearn.activity.ExamSettingActivity;
import com.mitevan.dailylearn.activity.LoginActivity;
import com.mitevan.dailylearn.activity.MainDrawerActivity;
import com.mitevan.dailylearn.activity.MeasureAnalysisActivity;
import com.mitevan.dailylearn.activity.ProjectChooseActivity;
import com.mitevan.dailylearn.adapter.AllStoresAdapter;
import com.mitevan.dailylearn.adapter.StoreListAdapter;
import com.mitevan.dailylearn.adapter.ViewListPagerAdapter;
import com.mitevan.dailylearn.adapter.WrongDatesAdapter;
import com.mitevan.dailylearn.db.DailyTopicStore;
import com.mitevan.dailylearn.db.UserRecordsDao;
import com.mitevan.dailylearn.db.ZhentiTopicDao;
import com.mitevan.dailylearn.util.DateUtils;
import com.mitevan.dailylearn.model.DB.DailyTopic;
import com.mitevan.dailylearn.model.DB.UserRecords;
import com.mitevan.dailylearn.model.DB.ZhentiTopic;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ResponseListener for its own DailyLearnApi instance, so server replies come back
 * through the two requestCompleted overloads, which tell requests apart by tag, and through
 * requestEndedWithError.
 */
public class MineFragment extends Fragment implements View.OnClickListener, ResponseListener {

    /* Request */
    private DailyLearnApi requestManager;

    /* List New */
    private List<UserRecords> records;
    private ListView storeList;
    /**
     * One row per saved record, with keys object, title and id (the id as a string). The click
     * handler reads this list by position, so it must stay in the same order as the adapter's
     * data.
     */
    private List<JSONObject> storeItems;
    StoreListAdapter storeAdapter;
    private ListView dailyTopicList;
    private AllStoresAdapter dailyTopicAdapter;
    private List<JSONObject> dailyTopicItems;

    /**
     * Ids of the tapped day's zhenti questions that have no cached body. The date click handler
     * and requestCompleted(JSONObject) both rebuild it, and the reply handler compares its size
     * before and after saving to see whether anything was stored.
     */
    private List<String> unansweredIds;

    /**
     * Position in wrongDateItems of the last tapped day. The JSONObject reply handler rereads that
     * entry, so wrongDateItems must not be rebuilt in a different order while a request is
     * pending.
     */
    private int selectedDateIndex;

    private List<View> pageViews;

    /**
     * Only the latest dialog is kept here. Each new show replaces the reference, so callers
     * dismiss the old one first when they chain requests.
     */
    private ProgressDialog loadingDialog;

    /* FromServer */
    private JSONArray storeArray; // 服务器端返回的收藏
    /**
     * The last daily_wrong reply, kept until syncDailyWrong walks it. storeArray and
     * zhentiWrongArray play the same role for their tags.
     */
    private JSONArray dailyWrongArray; // 服务器端返回的答错的每日一题
    private JSONArray zhentiWrongArray; // 服务器端返回的答错的真题

    /**
     * Set when a tapped daily topic has no cached body. The dailyTopic reply reads it to choose
     * which detail screen to open and which extras to pass.
     */
    private String pendingSource; // store、daily

    // 界面相关的变量
    View rootView;
    /**
     * Assigned in onAttach, which the framework runs before onCreate and onCreateView, both of
     * which use it.
     */
    MainDrawerActivity mainActivity;

    /**
     * Set to false in onCreateView and to true by refreshProjectHeader when a project name is
     * stored. onClick uses it to choose between the settings screen and the project chooser.
     */
    boolean hasProject;
    ImageView addProjectIcon;
    LinearLayout existProjectLayout;
    TextView areaText;
    TextView lastDayText;
    LinearLayout projectLayout;

    private ImageView syncButton;

    private Button storeButton;
    private Button dailyButton;
    private Button zhentiButton;
    private ViewPager pager;
    /**
     * The three pages are inflated on their own in setupViews, so their lists are found through
     * these views and not through rootView.
     */
    View storePage;
    View dailyTopicPage; // 关于每日一题错题
    View wrongPage; // 关于真题错题
    private ListView wrongList;

    private WrongDatesAdapter wrongDateAdapter;
    /**
     * One JSONObject per distinct day, holding a date string and a count of wrong zhenti records
     * for that day.
     */
    private List<JSONObject> wrongDateItems;

    /**
     * The date string of the tapped day. Records saved from the zhentiWrongByDate reply are dated
     * with it.
     */
    private String selectedDate;

    /**
     * initViews must run before setupViews, because setupViews attaches listeners to the buttons
     * it looks up. requestManager needs mainActivity, which onAttach has already set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 设置rootview
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            // Both selMode branches inflate the same layout. The mode only changes which rating
            // icon onCreateOptionsMenu uses.
            rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        }

        // 初始化View对象
        initViews();

        // 设置网络请求实例
        requestManager = new DailyLearnApi(mainActivity.getApplicationContext(), this);

        // 未设置项目
        this.hasProject = false;

        // 设置项目条目的点击监听
        this.projectLayout.setOnClickListener(this);

        // Builds the pager and its lists but loads no data; onResume and onHiddenChanged fill the
        // lists later.
        setupViews();

        return rootView;

    }

    /**
     * The tab listeners read the pager field, which is assigned further down in this method. This
     * works because the listeners only run on a click, after the method has returned.
     */
    public void setupViews() {

        // If the user is logged in, this shows the loading dialog and starts the three-step sync
        // chain that requestCompleted(JSONArray) drives.
        syncButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Flurry 统计
                DailyLearnApp.logFlurryEvent("SyncNote", "", "");

                // 判断是否登录
                if (DailyLearnApp.storePrefs.getBoolean("isLogin", false)) {

                    // This dialog stays up through the store and daily_wrong replies. The
                    // zhenti_wrong reply or an error closes it.
                    loadingDialog = ProgressDialog.show(mainActivity, null,
                            "加载中，请稍候......");

                    // 向服务器请求收藏列表
                    requestManager.loadStore(DailyLearnApp.storePrefs
                            .getString("unique_user_id", ""));
                } else {

                    // 跳转到登录界面
                    Intent intentToLogin = new Intent(
                            mainActivity, LoginActivity.class);
                    // When not logged in, no request is sent; the user goes straight to the login
                    // screen.
                    startActivity(intentToLogin);
                }
            }
        });

        this.storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurrentItem fires onPageSelected, which restyles the tabs. The notify call
                // only refreshes rows if a loader has already created the adapter.
                pager.setCurrentItem(0);
                if (storeAdapter != null) {
                    storeAdapter.notifyDataSetChanged();
                }
            }
        });

        this.dailyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
                if (dailyTopicAdapter != null) {
                    dailyTopicAdapter.notifyDataSetChanged();
                }
            }
        });

        this.zhentiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(2);
                if (wrongDateAdapter != null) {
                    wrongDateAdapter.notifyDataSetChanged();
                }
            }
        });

        // Assigned only here, after the listeners that refer to it have been registered.
        this.pager = (ViewPager)rootView.findViewById(R.id.vPager);
        this.pageViews = new ArrayList<>();

        LayoutInflater inflater = mainActivity.getLayoutInflater();

        // 三个布局界面
        this.storePage = inflater.inflate(R.layout.lay3, null);
        // The order of adds sets the page indices 0, 1 and 2, which must match the tab buttons'
        // setCurrentItem values and the cases in onPageSelected.
        this.pageViews.add(storePage);

        // Reuses layout lay3, so this page's list has the same id, lvStore, as the store page's
        // list. The lookup below must therefore search dailyTopicPage and not rootView.
        this.dailyTopicPage = inflater.inflate(R.layout.lay3, null);
        this.pageViews.add(dailyTopicPage);

        this.wrongPage = inflater.inflate(R.layout.lay2, null);
        this.pageViews.add(wrongPage);

        // The adapter serves the three prebuilt views in pageViews; no fragments are created per
        // page.
        this.pager.setAdapter(new ViewListPagerAdapter(pageViews));
        this.pager.setCurrentItem(0);
        this.pager.setOnPageChangeListener(new PageChangeListener());

        // Each lookup searches its own page view, because all three pages are inflated apart from
        // rootView.
        this.storeList = (ListView)storePage.findViewById(R.id.lvStore);
        this.dailyTopicList = (ListView)dailyTopicPage.findViewById(R.id.lvStore);
        this.wrongList = (ListView)wrongPage.findViewById(R.id.lvDaily);

        // All lists start hidden. Each loader shows its list when it finds records, or shows a
        // placeholder background when there are none.
        this.storeList.setVisibility(View.GONE);
        this.dailyTopicList.setVisibility(View.GONE);
        this.wrongList.setVisibility(View.GONE);

        // Statics 统计
        DailyLearnApp.logFlurryEvent("ReviewNote", "Type", "F");
    }

    /**
     * Keeps the tab buttons in step with the pager when the user swipes, and logs which page was
     * opened.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {}

        // 切换到对应页面时更新tab按钮
        @Override
        public void onPageSelected(int position) {

            // Position follows the order of pageViews: 0 is the store page, 1 the daily wrong page
            // and 2 the zhenti page by date.
            switch (position) {

                case 0 :
                    // 记录
                    DailyLearnApp.logFlurryEvent("ReviewNote", "Type", "F");

                    // 配置背景
                    resetTabButtons();
                    // resetTabButtons first restores every tab to its normal look, so exactly one
                    // tab is highlighted after each page change.
                    storeButton.setBackgroundResource(R.drawable.mine_button_store_press);
                    storeButton.setTextColor(Color.WHITE);

                    break;
                case 1 :
                    // 记录
                    DailyLearnApp.logFlurryEvent("ReviewNote", "Type", "D");

                    // 配置背景
                    resetTabButtons();
                    dailyButton.setBackgroundResource(R.drawable.mine_button_dailytopic_press);
                    dailyButton.setTextColor(Color.WHITE);

                    break;

                case 2 :
                    // 记录
                    DailyLearnApp.logFlurryEvent("ReviewNote", "Type", "R");

                    // 配置tab
                    resetTabButtons();
                    zhentiButton.setBackgroundResource(R.drawable.mine_button_zhenti_press);
                    zhentiButton.setTextColor(Color.WHITE);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only looks up the header and tab views inside rootView, so it needs rootView to be inflated
     * first.
     */
    private void initViews() {

        this.areaText = (TextView)rootView.findViewById(R.id.tvArea);
        this.lastDayText = (TextView)rootView.findViewById(R.id.tvLastDay);
        this.addProjectIcon = (ImageView)rootView.findViewById(R.id.ivAddProject);
        this.existProjectLayout = (LinearLayout)rootView.findViewById(R.id.llExistProject);
        this.projectLayout = (LinearLayout)rootView.findViewById(R.id.llProject);

        this.storeButton = (Button)rootView.findViewById(R.id.mine_btnStore);
        this.dailyButton = (Button)rootView.findViewById(R.id.mine_btnDaily);
        this.zhentiButton = (Button)rootView.findViewById(R.id.mine_btnZhenti);
        this.syncButton = (ImageView)rootView.findViewById(R.id.mine_sync);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // A host that is not a MainDrawerActivity fails here with a ClassCastException.
        this.mainActivity = (MainDrawerActivity)activity;

    }

    /**
     * Clearing the menu first leaves one rating item. Its title string is also the key that
     * onOptionsItemSelected matches on, so the two must stay the same.
     */
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        menu.clear();

        // selMode 0 gets the day icon; any other value gets the night icon.
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            MenuItem addItem = menu.add("打分鼓励").setIcon(R.drawable.rating_btn_bg);
            android.support.v4.view.MenuItemCompat.setShowAsAction(addItem, 2);
        } else {
            MenuItem addItem = menu.add("打分鼓励").setIcon(R.drawable.night_rating_btn_bg);
            android.support.v4.view.MenuItemCompat.setShowAsAction(addItem, 2);
        }
    }

    /**
     * The framework passes true here when the fragment becomes hidden, so the first branch runs
     * when it is shown again: it starts page tracking and reloads all three lists.
     */
    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {

        super.onHiddenChanged(isVisibleToUser);

        if (!isVisibleToUser) {

            // 页面统计
            StatService.trackBeginPage(mainActivity, "Mine");
            TCAgent.onPageStart(mainActivity, "Mine");

            // 重新加载收藏列表
            loadStoreList();

            // 重新加载每日一题错题列表
            loadDailyTopicList();

            // 重新加载真题错题列表
            loadWrongDateList();

        } else {

            // 页面统计
            StatService.trackEndPage(mainActivity, "Mine");
            // Ends the page tracking that the shown branch started.
            TCAgent.onPageEnd(mainActivity, "Mine");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items are matched by title text and not by id, so the title added in onCreateOptionsMenu
        // must match this literal.
        if (item.getTitle().equals("打分鼓励")) {

            AlertDialog.Builder aBuilder = new AlertDialog.Builder(mainActivity);

            aBuilder.setTitle("评价邀请");
            aBuilder.setMessage("客官满意吗？给人家评价一下嘛~");

            // 用户不打分
            aBuilder.setNegativeButton("才不要", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Logging
                    DailyLearnApp.logFlurryEvent("Rating", "Done", "No");

                    dialog.cancel();
                }
            });

            // 用户打分
            aBuilder.setPositiveButton("么么哒", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Logging
                    DailyLearnApp.logFlurryEvent("Rating", "Done", "Yes");

                    // Builds a market details URI from the app's own package name.
                    String packageName = mainActivity.getPackageName();
                    String url = "market://details?id=" + packageName;

                    // Stores the rated flag before the market is opened. commit writes
                    // synchronously.
                    SharedPreferences.Editor mEditor = DailyLearnApp.storePrefs.edit();
                    mEditor.putBoolean("rated", true);
                    mEditor.commit();

                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    mIntent.setData(Uri.parse(url));

                    startActivity(mIntent);
                }
            });

            aBuilder.show();

        }
        // The super result is returned even when the rating dialog was shown.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes the analytics session that onStart opened.
        FlurryAgent.onEndSession(mainActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without this call the framework would never call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true); // 创建menu

        StatService.trackBeginPage(mainActivity, "Mine");
        TCAgent.onPageStart(mainActivity, "Mine");

    }

    @Override
    public void onStart() {
        super.onStart();

        // Sets a 60000 ms continuation window before the session opens.
        FlurryAgent.setContinueSessionMillis(60000L);
        FlurryAgent.onStartSession(mainActivity,
                getString(R.string.flurry_apikey));

        // 设置owner条目
        refreshProjectHeader();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The lists are loaded only while this fragment is the activity's current target.
        // Otherwise onHiddenChanged loads them when the fragment is shown.
        if (mainActivity.targetFragment instanceof MineFragment) {

            // 载入收藏列表
            loadStoreList();

            // 载入每日一题错题列表
            loadDailyTopicList();

            // 重新加载真题错题列表
            loadWrongDateList();
        }
        MobclickAgent.onPageStart("Mine");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("Mine");
    }

    /**
     * Shows the project name and a countdown when a name is stored, else the add icon. Example: an
     * exam 15 days ahead gives (pastTime - currentTime) / 86400 = 15 in red, 30 days ahead gives
     * 30 in green, and a past date gives a negative value, so 0 is shown in red.
     */
    private void refreshProjectHeader() {
        String projectName = DailyLearnApp.storePrefs.getString("name", "");
        if (!projectName.equals("")) {

            this.hasProject = true;

            String dateStr = DailyLearnApp.storePrefs.getString("date", "");

            // The stored date must use this pattern. Any other form throws ParseException.
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // 当前时间的时间戳
                Calendar currentCalendar = Calendar.getInstance();
                // Both calendars are moved to the start of their day, so their difference in
                // seconds is a whole number of days. Dividing by 1000 drops the leftover
                // milliseconds.
                currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
                currentCalendar.set(Calendar.MINUTE, 0);
                currentCalendar.set(Calendar.SECOND, 0);
                long currentTime = currentCalendar.getTimeInMillis() / 1000;

                // 考试时间的时间戳
                Date date = simpleDate.parse(dateStr);
                Calendar pastCalendar = Calendar.getInstance();
                pastCalendar.setTime(date);
                pastCalendar.set(Calendar.HOUR_OF_DAY, 0);
                pastCalendar.set(Calendar.MINUTE, 0);
                pastCalendar.set(Calendar.SECOND, 0);
                long pastTime = pastCalendar.getTimeInMillis() / 1000;

                // 两个时候的间隔时间
                long daysBetween = (pastTime - currentTime) / 86400;
                if (daysBetween >= 0) {
                    // Fewer than 20 days left turns the number red; 20 or more turns it green.
                    if (daysBetween < 20) {
                        this.lastDayText.setTextColor(getResources().getColor(R.color.alarmRed));
                    } else {
                        this.lastDayText.setTextColor(getResources().getColor(R.color.alarmGreen));
                    }
                    this.lastDayText.setText(String.valueOf(daysBetween));
                } else {
                    // For an exam date already in the past, the countdown stays at 0 rather than
                    // going negative.
                    this.lastDayText.setText(String.valueOf(0));
                    this.lastDayText.setTextColor(getResources().getColor(R.color.alarmRed));
                }
            } catch (ParseException e) {
                // On a parse failure the countdown keeps its earlier text and color, but the name
                // and layout below are still updated.
                e.printStackTrace();
            }

            this.areaText.setText(projectName);

            // The add icon and the project layout are swapped, so only one of them is visible.
            this.addProjectIcon.setVisibility(View.GONE);
            this.existProjectLayout.setVisibility(View.VISIBLE);
        } else {
            this.addProjectIcon.setVisibility(View.VISIBLE);
            this.existProjectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only projectLayout is registered with this listener (in onCreateView), so every call here is
     * a tap on the header.
     */
    @Override
    public void onClick(View v) {

        if (hasProject) {

            // Flurry 统计
            DailyLearnApp.logFlurryEvent("Setting", "Entry", "Mine");

            Intent intentToSetting = new Intent(mainActivity, ExamSettingActivity.class);
            startActivity(intentToSetting);

        } else {

            // 未设置项目跳转到选择项目页面
            Intent intentToChooseProject = new Intent(mainActivity, ProjectChooseActivity.class);
            intentToChooseProject.putExtra("chooseOne", "");
            startActivity(intentToChooseProject);
        }
    }

    /**
     * Replaces records with every saved record, builds one row per record from its DailyTopic, and
     * installs a fresh adapter and click handler on each call.
     */
    public void loadStoreList() {

        records = new ArrayList<>();
        this.records = UserRecordsDao.findAllCollected();

        // If there are no saved records, the list is hidden and a placeholder image is shown. The
        // earlier adapter and storeItems stay in place.
        if (null == records || records.size() == 0) {
            storePage.setBackgroundResource(R.drawable.fav_none);
            this.storeList.setVisibility(View.GONE);
            return;
        }

        // Resource 0 removes the placeholder background.
        storePage.setBackgroundResource(0);
        this.storeList.setVisibility(View.VISIBLE);

        storeItems = new ArrayList<>();
        for (int i = 0; i < this.records.size(); i++) {
            DailyTopic topic = DailyTopicStore.findByDailyId(this.records.get(i).topicId);
            try {
                JSONObject jsobject = new JSONObject();
                jsobject.put("object", topic.object);
                jsobject.put("title", topic.title);
                // The id is stored as a string; the click handler parses it back with
                // Integer.parseInt.
                jsobject.put("id", String.valueOf(topic.dailyId));
                storeItems.add(jsobject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        storeAdapter = new StoreListAdapter(mainActivity,
                storeItems);

        this.storeList.setAdapter(storeAdapter);
        this.storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // The id read from the row is used to look the topic up again, so the detail
                    // screen gets the body as it is now in the database and not the row's copy.
                    int dailyId = Integer.parseInt(storeItems.get(position).getString(
                            "id"));
                    DailyTopic topic = DailyTopicStore
                            .findByDailyId(dailyId);
                    // An empty object means the topic row holds only summary fields, as when
                    // syncStore inserted it. The full body is then fetched before the detail
                    // screen opens.
                    if (null != topic && !topic.object.equals("")) {

                        // 跳转到详情
                        Intent intentToDetail = new Intent(
                                mainActivity, DetailActivity.class);
                        intentToDetail.putExtra("dictionary", topic.object);
                        intentToDetail.putExtra("from", "我的收藏");
                        startActivity(intentToDetail);

                    } else {

                        // 发送请求
                        requestManager.loadDailyTopic(String.valueOf(dailyId));

                        // This dialog is closed by the dailyTopic reply or by
                        // requestEndedWithError.
                        loadingDialog = ProgressDialog
                                .show(mainActivity, null, "加载中，请稍候......");

                        // Volley delivers responses on the main thread, so this assignment is done
                        // before the reply handler reads pendingSource.
                        pendingSource = "store";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like loadStoreList but uses wrong daily records, the nohistory placeholder and
     * AllStoresAdapter. Its click handler also passes the user's recorded answer to the detail
     * screen.
     */
    private void loadDailyTopicList() {

        records = new ArrayList<>();

        this.records = UserRecordsDao.findWrongDaily();

        if (null == records || records.size() == 0) {
            dailyTopicPage.setBackgroundResource(R.drawable.nohistory);
            dailyTopicList.setVisibility(View.GONE);
            return;
        }

        dailyTopicPage.setBackgroundResource(0);

        dailyTopicList.setVisibility(View.VISIBLE);

        dailyTopicItems = new ArrayList<>();

        for (int i = 0; i < records.size(); i++) {
            try {
                DailyTopic topic = DailyTopicStore.findByDailyId(records.get(i).topicId);
                JSONObject jsobject = new JSONObject();
                jsobject.put("title", topic.title);
                jsobject.put("object", topic.object);
                jsobject.put("id", String.valueOf(topic.dailyId));
                dailyTopicItems.add(jsobject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dailyTopicAdapter = new AllStoresAdapter(mainActivity,
                dailyTopicItems);

        this.dailyTopicList.setAdapter(dailyTopicAdapter);
        this.dailyTopicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    int dailyId = Integer
                            .parseInt(dailyTopicItems.get(position).getString("id"));
                    DailyTopic topic = DailyTopicStore
                            .findByDailyId(dailyId);
                    // Looked up for its answer, which the detail screen receives as user_answer.
                    UserRecords record = UserRecordsDao.findByTopicIdAndType(dailyId, "daily");
                    if (topic != null && !topic.object.equals("")) {
                        Intent intentToDetail = new Intent(
                                mainActivity, DetailActivity.class);
                        intentToDetail.putExtra("dictionary", topic.object);
                        intentToDetail.putExtra("user_answer", record.answer);
                        intentToDetail.putExtra("from", "我的错题");
                        startActivity(intentToDetail);
                    } else {
                        // Here the dialog is shown before the request is sent, the reverse of the
                        // store handler. Both steps finish before any reply is delivered.
                        loadingDialog = ProgressDialog
                                .show(mainActivity, null, "加载中，请稍候......");
                        requestManager.loadDailyTopic(String.valueOf(dailyId));
                        pendingSource = "daily";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Groups wrong zhenti records into one row per day. Example: records on days A, A and B become
     * [{date: A, count: 2}, {date: B, count: 1}], in the order each day is first seen.
     */
    private void loadWrongDateList() {

        records = new ArrayList<>();

        this.records = UserRecordsDao.findWrongZhenti();


        if (records == null || records.size() == 0) {
            wrongPage.setBackgroundResource(R.drawable.nohistory);
            wrongList.setVisibility(View.GONE);
            return ;
        }

        // 有数据
        wrongPage.setBackgroundResource(0);

        wrongList.setVisibility(View.VISIBLE);
        wrongDateItems = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {

            try {

                // Formats each record's doDate timestamp with the same yyyy-MM-dd pattern that
                // findZhentiByDate is later called with.
                SimpleDateFormat formar = new SimpleDateFormat("yyyy-MM-dd");
                String date = formar.format((records.get(i).doDate).getTime());

                boolean sameDate = false;

                // 同一天的错题合并计数
                for (int j = 0; j < wrongDateItems.size(); j++) {
                    // Scans every existing day row; a match adds one to that row's count instead
                    // of adding a new row.
                    if (wrongDateItems.get(j).getString("date").equals(date)) {
                        int totalCount = wrongDateItems.get(j).getInt("count") + 1;
                        wrongDateItems.get(j).put("count", totalCount);
                        sameDate = true;
                    }
                }

                if (!sameDate) {
                    JSONObject object = new JSONObject();
                    object.put("date", date);
                    object.put("count", 1);
                    wrongDateItems.add(object);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        wrongDateAdapter = new WrongDatesAdapter(mainActivity,
                wrongDateItems);

        wrongList.setAdapter(wrongDateAdapter);
        // Collects the tapped day's records. If every question body is cached, the analysis screen
        // opens; otherwise the whole day is requested from the server.
        wrongList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    JSONObject dateObject = wrongDateItems.get(position);
                    // Remembered so requestCompleted(JSONObject) can check the same day again
                    // after the reply has been saved.
                    selectedDateIndex = position;

                    selectedDate = dateObject.getString("date");

                    String doDate = dateObject.getString("date");
                    // This local list shadows the records field, so the field keeps the result of
                    // the last loader call.
                    List<UserRecords> records = UserRecordsDao.findZhentiByDate(doDate);
                    boolean isAnswered = true;
                    unansweredIds = new ArrayList<>();

                    JSONArray ja_questions = new JSONArray();
                    JSONArray ja_answers = new JSONArray();

                    for (int i = 0; i < records.size(); i++) {

                        int zhentiId = records.get(i).topicId;

                        ZhentiTopic zhentiTopic = ZhentiTopicDao.findByZhentiId(zhentiId);
                        // A missing row, or one with an empty body, is queued for download, and
                        // the day is then treated as incomplete.
                        if (zhentiTopic == null || zhentiTopic.zhentiTopic.equals("")) {
                            unansweredIds.add(String.valueOf(zhentiId));
                            isAnswered = false;
                        } else {
                            JSONObject object = new JSONObject(zhentiTopic.zhentiTopic);
                            ja_questions.put(object);
                            String answer = records.get(i).answer;
                            JSONObject object2 = new JSONObject();
                            object2.put("answer", answer);
                            object2.put("id", String.valueOf(zhentiId));
                            ja_answers.put(object2);
                        }
                    }

                    // If any body is missing, the day is requested from the server and the
                    // analysis screen waits for the zhentiWrongByDate reply.
                    if (!isAnswered) {
                        requestManager.loadWrongByDate(DailyLearnApp.storePrefs
                                .getString("unique_user_id", ""), doDate);
                        loadingDialog = ProgressDialog.show(mainActivity, null, "加载中，请稍候......");
                        return;
                    }

                    // ja_questions and ja_answers are built in the same record order, so entry i
                    // of one matches entry i of the other.
                    Intent intent = new Intent(mainActivity,
                            MeasureAnalysisActivity.class);
                    intent.putExtra("jaQuestions", ja_questions.toString());
                    intent.putExtra("jaAnswers", ja_answers.toString());
                    intent.putExtra("from", "MineFragment");
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 重置tab按钮的背景和字体颜色
    private void resetTabButtons() {

        // Resets all three tabs, so onPageSelected only has to highlight the selected one.
        storeButton.setBackgroundResource(R.drawable.mine_button_store);
        dailyButton.setBackgroundResource(R.drawable.mine_button_dailytopic);
        zhentiButton.setBackgroundResource(R.drawable.mine_button_zhenti);

        // All three tabs get back the same normal text color.
        storeButton.setTextColor(Color.parseColor("#404257"));
        dailyButton.setTextColor(Color.parseColor("#404257"));
        zhentiButton.setTextColor(Color.parseColor("#404257"));
    }

    // 从服务器同步收藏状态
    private void syncStore() {

        // Each element must have date, store_time, id, timestamp and title. A missing key throws
        // JSONException, which ends the loop for all later elements, but the list is still
        // reloaded afterwards.
        try {
            for (int i = 0; i < storeArray.length(); i++) {

                JSONObject topicObject = storeArray.getJSONObject(i);

                String date = topicObject.getString("date");

                String storeTime = topicObject.getString("store_time");

                String dailyId = topicObject.getString("id");

                int timestamp = topicObject.getInt("timestamp");

                String title = topicObject.getString("title");

                // 是否已存在于每日一题表
                if (DailyTopicStore.findByDailyId(Integer.parseInt(topicObject.getString("id"))) == null) {
                    // Inserts a topic row with empty body fields. The first tap on it in the store
                    // list then fetches the body through loadDailyTopic.
                    DailyTopicStore.insertTopicIfAbsent(Integer.parseInt(dailyId),
                            "", "", DateUtils.parseDate(date), "", timestamp, title, "");
                }

                // 是否已存在于收藏表
                if (UserRecordsDao.findCollectedByTopicId(Integer.parseInt(topicObject.getString("id"))) == null) {
                    // A saved record is added only when none exists for this topic, so running the
                    // sync again does not add duplicates.
                    UserRecordsDao.saveRecord("", DateUtils.parseDate(storeTime), null,
                            true, 3, Integer.parseInt(dailyId), "daily",
                            Integer.parseInt(DailyLearnApp.storePrefs.getString("unique_user_id", "")),
                            false, true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 重新载入收藏列表
        loadStoreList();
    }

    // 从服务器同步每日一题答题错误状态
    private void syncDailyWrong() {

        // For each wrong daily topic from the server, adds a topic row if the topic is missing. It
        // creates the user record, or overwrites an existing record's answer, wrong flag and date,
        // then reloads the daily wrong list.
        try {
            for (int i = 0; i < dailyWrongArray.length(); i++) {


                JSONObject mObject = dailyWrongArray.getJSONObject(i);

                String dailyId = mObject.getString("id");

                String doDate = mObject.getString("date");

                String dailyTitle = mObject.getString("title");

                String answer = mObject.getString("user_answer");

                String received = mObject.getString("wrong_time");

                int timestamp = mObject.getInt("timestamp");


                // 是否已存在于每日一题表
                if (DailyTopicStore.findByDailyId(Integer.parseInt(mObject.getString("id"))) == null) {

                    // 不存在则添加到表中
                    DailyTopicStore.insertTopicIfAbsent(Integer.parseInt(dailyId),
                            "", "", DateUtils.parseDate(doDate), "", timestamp,
                            dailyTitle, "");
                }

                // 是否已存在于用户表中
                if (UserRecordsDao.findByTopicIdAndType(Integer.parseInt(dailyId), "daily") == null) {

                    // A new record is dated from the server's wrong_time and carries the server's
                    // answer.
                    UserRecordsDao.saveRecord(answer, null,
                            DateUtils.parseDate(received), false, 1,
                            Integer.parseInt(dailyId), "daily",
                            Integer.parseInt(DailyLearnApp.storePrefs.getString("unique_user_id", "")),
                            true, false);

                } else {

                    // 已存在则更新答案和错题状态
                    UserRecordsDao.updateStringField(Integer.parseInt(dailyId), "daily", "answer", answer);
                    // An existing record, for example a saved topic, is marked wrong and given the
                    // server's answer and time, so it also appears in the wrong list.
                    UserRecordsDao.updateIntField(Integer.parseInt(dailyId), "daily", "isWrong", 1);
                    UserRecordsDao.updateDateField(Integer.parseInt(dailyId), "daily", "doDate", DateUtils.parseDate(received));
                    UserRecordsDao.updateBoolField(Integer.parseInt(dailyId), "daily", "isPostWrong", true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 重新载入每日一题错题列表
        loadDailyTopicList();
    }

    // 从服务器同步真题答错状态
    private void syncZhentiWrong() {

        // Each element has a date and an array of ids. For each id with no local zhenti record, a
        // record is saved with an empty answer and that date. Question bodies are not fetched
        // here; the date list's click handler loads them on demand.
        try {
            for (int i = 0; i < zhentiWrongArray.length(); i++) {

                // The element's date becomes the doDate of each record created from it, which is
                // what groups those records under one day in loadWrongDateList.
                JSONObject wrongObject = zhentiWrongArray.getJSONObject(i);

                JSONArray ids = wrongObject.getJSONArray("ids");

                for (int j = 0; j < ids.length(); j++) {

                    // 是否已存在于本地表中
                    if (UserRecordsDao.findByTopicIdAndType(Integer.parseInt(ids.getString(j)), "zhenti") == null) {

                        // 保存到本地数据库
                        UserRecordsDao.saveRecord("", null, DateUtils.parseDate(wrongObject.getString("date")),
                                false, 1,
                                Integer.parseInt(ids.getString(j)), "zhenti",
                                Integer.parseInt(DailyLearnApp.storePrefs.getString("unique_user_id", "")),
                                true, false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 加载答错按日期列表
        loadWrongDateList();
    }

    /**
     * Drives the sync chain: a store reply leads to a daily_wrong request, and a daily_wrong reply
     * leads to a zhenti_wrong request. The dailyTopic tag answers a single topic fetch started by
     * a list tap.
     */
    @Override
    public void requestCompleted(JSONArray response, String tag) {

        // A null reply is dropped without closing any dialog.
        if (response == null) {
            return;
        }

        // 从服务器获取真题错题时
        if (tag.equals("zhenti_wrong")) {

            // Last step of the sync chain.
            zhentiWrongArray = response;

            // 同步真题错题状态
            syncZhentiWrong();

            // Closes the dialog opened by the sync button, after the last list has been reloaded.
            loadingDialog.dismiss();
        }

        // 从服务器获取每日一题答错状态
        if (tag.equals("daily_wrong")) {

            // Merging the daily results before asking for zhenti ones keeps the steps strictly in
            // sequence.
            dailyWrongArray = response;

            // 根据服务器端返回的结果同步每日一题答题状态
            syncDailyWrong();

            // 获取真题错题本
            requestManager.loadZhentiWrong(DailyLearnApp.storePrefs
                    .getString("unique_user_id", ""));
        }

        // 从服务器获取收藏时
        if (tag.equals("store")) {

            // First step of the sync chain.
            storeArray = response;

            // 根据服务器端返回的结果同步收藏状态
            syncStore();

            // 向服务器发送查询答错状态请求
            requestManager.loadDailyWrong(DailyLearnApp.storePrefs
                    .getString("unique_user_id", ""));
        }

        // The first array element is the full topic. Its body, type, tags and whole object are
        // written to the cached row, so later taps open the detail screen without a request.
        if (tag.equals("dailyTopic")) {

            try {

                JSONObject topicObject = response.getJSONObject(0);

                // 更新数据库字段内容
                DailyTopicStore.updateField(Integer.parseInt(topicObject.getString("id")),
                        "topic", topicObject.getJSONObject("topic").toString());
                DailyTopicStore.updateField(Integer.parseInt(topicObject.getString("id")),
                        "type", topicObject.getString("type"));
                DailyTopicStore.updateField(Integer.parseInt(topicObject.getString("id")),
                        "tag", topicObject.getJSONObject("topic").getJSONArray("tags").toString());
                DailyTopicStore.updateField(Integer.parseInt(topicObject.getString("id")),
                        "object", topicObject.toString());

                // pendingSource chooses the detail screen: "store" opens it as a saved topic, and
                // "daily" adds the user's recorded answer.
                if (pendingSource != null && pendingSource.equals("store")) {
                    Intent intentToDetail = new Intent(
                            mainActivity, DetailActivity.class);
                    intentToDetail.putExtra("dictionary", topicObject.toString());
                    intentToDetail.putExtra("from", "我的收藏");
                    startActivity(intentToDetail);
                } else if (pendingSource.equals("daily")) {
                    UserRecords record = UserRecordsDao.findByTopicIdAndType(
                            Integer.parseInt(topicObject.getString("id")), "daily");
                    Intent intent = new Intent(mainActivity, DetailActivity.class);
                    intent.putExtra("dictionary", topicObject.toString());
                    intent.putExtra("user_answer", record.answer);
                    intent.putExtra("from", "我的错题");
                    startActivity(intent);
                }
                // Closes the dialog shown by the tapped row before the request.
                loadingDialog.dismiss();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Handles the server copy of one day's wrong zhenti questions. Only ids listed in
     * unansweredIds are saved. Then the day at selectedDateIndex is checked again, the same way
     * the date list's click handler does it. Another request is sent only if this reply stored a
     * missing question, and the analysis screen opens once the whole day is stored.
     */
    @Override
    public void requestCompleted(JSONObject response, String tag) {

        // A null reply is dropped without closing the loading dialog.
        if (null == response ) {
            return;
        }

        if (tag.equals("zhentiWrongByDate")) {

            try {
                // The number of missing ids before this reply is saved. The re-check below
                // compares the new count against it.
                int missingBefore = unansweredIds.size();
                JSONArray questions = response.getJSONArray("questions");
                JSONArray answers = response.getJSONArray("answers");

                // For each missing id, finds the matching question and saves it, then finds the
                // answer with the same id and writes it to the user record.
                for (int i = 0; i < unansweredIds.size(); i++) {
                    for (int j = 0; j < questions.length(); j++) {
                        JSONObject object = questions.getJSONObject(j);
                        if (unansweredIds.get(i).equals(object.getString("id"))) {

                            ZhentiTopicDao
                                    .saveTopic(object.getString("cats"), object.getString("answer"),
                                            Integer.parseInt(object.getString("id")),
                                            object.toString(), object.getString("type"));

                            for (int k = 0; k < answers.length(); k++) {
                                JSONObject answerObject = answers.getJSONObject(k);
                                if (answerObject.getString("id").equals(object
                                        .getString("id"))) {

                                    // A record already made by syncZhentiWrong gets only its
                                    // answer updated. Otherwise a new wrong record is saved, dated
                                    // with selectedDate.
                                    if (UserRecordsDao.findByTopicIdAndType(Integer.parseInt(
                                            answerObject.getString("id")), "zhenti") == null) {

                                        // 不存在操作记录，直接保存
                                        UserRecordsDao.saveRecord(answerObject.getString("answer"), null,
                                                DateUtils.parseDate(selectedDate), false, 1,
                                                Integer.parseInt(answerObject.getString("id")), "zhenti",
                                                Integer.parseInt(DailyLearnApp.storePrefs.getString("unique_user_id", "")),
                                                true, false);

                                    } else {

                                        // UserRecordsDao已经生成记录，将答案保存进去即可
                                        UserRecordsDao.updateZhentiAnswer(Integer.parseInt(object.getString("id")),
                                                answerObject.getString("answer"));
                                    }
                                }
                            }
                        }
                    }
                }

                // Rebuilds unansweredIds and the two arrays exactly as the date click handler
                // does.
                try {
                    JSONObject dateObject = wrongDateItems.get(selectedDateIndex);

                    String doDate = dateObject.getString("date");
                    List<UserRecords> records = UserRecordsDao.findZhentiByDate(doDate);
                    boolean isAnswered = true;
                    unansweredIds = new ArrayList<>();

                    JSONArray ja_questions = new JSONArray();
                    JSONArray ja_answers = new JSONArray();

                    for (int i = 0; i < records.size(); i++) {

                        int zhentiId = records.get(i).topicId;
                        ZhentiTopic zhentiTopic = ZhentiTopicDao.findByZhentiId(zhentiId);
                        if (zhentiTopic == null || zhentiTopic.zhentiTopic.equals("")) {
                            unansweredIds.add(String.valueOf(zhentiId));
                            isAnswered = false;
                        } else {
                            JSONObject object = new JSONObject(zhentiTopic.zhentiTopic);
                            ja_questions.put(object);
                            String answer = records.get(i).answer;
                            JSONObject object2 = new JSONObject();
                            object2.put("answer", answer);
                            object2.put("id", String.valueOf(zhentiId));
                            ja_answers.put(object2);
                        }
                    }

                    if (!isAnswered) {
                        // Example: 3 ids were missing and the reply stored 2, so 1 < 3 and another
                        // request goes out. If the next reply stores none, 1 is not less than 1,
                        // so the dialog is just closed below.
                        if (unansweredIds.size() < missingBefore) {
                            // The old dialog is closed before a new one is shown, because
                            // loadingDialog only keeps the latest reference.
                            loadingDialog.dismiss();
                            requestManager.loadWrongByDate(DailyLearnApp.storePrefs
                                    .getString("unique_user_id", ""), doDate);
                            loadingDialog = ProgressDialog.show(mainActivity, null, "加载中，请稍候......");
                            return;
                        }
                    } else {
                        Intent intent = new Intent(mainActivity,
                                MeasureAnalysisActivity.class);
                        intent.putExtra("jaQuestions", ja_questions.toString());
                        intent.putExtra("jaAnswers", ja_answers.toString());
                        intent.putExtra("from", "MineFragment");
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after opening the analysis screen, or when a reply stored nothing new.
                loadingDialog.dismiss();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only closes the loading dialog. The sync chain stops at the step that failed, and the
     * pending fields keep their values until the next tap.
     */
    @Override
    public void requestEndedWithError(VolleyError error) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
