/*
 * Shows a filterable course list and drives a detail popup and purchase flow for the courses in
 * it. onStart asks for categories when none are held. The "category" reply fills the left filter
 * labels and requests courses, and the "courseList" reply fills the list and arms the three filter
 * buttons. Tapping a row opens ZhibokeActivity or CoursePlayListActivity, or shows the detail
 * popup, whose buy buttons call startPurchase: either the login screen with request code 10, or a
 * background signing request whose "alipaySign" reply goes to AlipayManager.pay. The handler ends
 * a purchase on message 1 by reloading the list and on message 3 by closing the popup.
 */
package com.mitevan.dailylearn.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.CoursePlayListActivity;
import com.mitevan.dailylearn.activity.LoginActivity;
import com.mitevan.dailylearn.activity.ZhibokeActivity;
import com.mitevan.dailylearn.adapter.CommentAdapter;
import com.mitevan.dailylearn.adapter.CourseButtonAdapter;
import com.mitevan.dailylearn.adapter.CourseListAdapter;
import com.mitevan.dailylearn.adapter.VideoListAdapter;
import com.mitevan.dailylearn.model.AlipayManager;
import com.mitevan.dailylearn.model.FlurryManager;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.player.ApCCVideoPlayer;
import com.mitevan.dailylearn.util.DateUtils;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is the ResponseListener for its own DailyLearnApi, so both reply types arrive in
 * the requestCompleted overloads, where they are told apart by their tag string.
 */
public class CourseFragment extends Fragment implements ResponseListener {

    /**
     * Holds the latest non-empty courseList reply. Row positions in the list click handler and in
     * showCourseDetail index straight into it, so it must match the adapter built over it.
     */
    private JSONArray courses;
    /**
     * Holds the latest non-empty category reply. onStart only requests categories while this is
     * null or empty, so after one success, returning to the fragment does not fetch them again.
     */
    private JSONArray categories;
    private CourseListAdapter courseAdapter;
    private CourseButtonAdapter popupAdapter;
    private ListView courseList;
    private ListView videoList;
    private ListView commentList;
    private ListView popupList;
    private TextView rightLabel;
    private TextView leftLabel;
    private TextView middleLabel;
    private VideoListAdapter videoAdapter;
    private CommentAdapter commentAdapter;
    private PopupWindow detailPopup;
    private PopupWindow leftPopup, rightPopup, middlePopup;
    private JSONObject currentCourse;
    /**
     * This field is static, so every instance shares it. showCourseDetail sets it, and
     * VideoClickListener, requestCompleted and the signing thread read it later, so all of them
     * act on the course last opened in a popup.
     */
    private static JSONObject courseDetail;
    /**
     * Records which control started a purchase, "Button" or "Alert". It is sent as the ClickFrom
     * parameter of the Purchase event.
     */
    private static String clickSource = "";
    private LinearLayout buttonLayout;
    private RelativeLayout leftContainer, middleContainer, rightContainer;
    /**
     * Built by showCategoryOptions, with the all-option first and then each category name in reply
     * order. Positions picked in the left popup index into this list.
     */
    private ArrayList<String> leftOptions;
    private ImageView emptyImage;
    private Activity activity;

    /**
     * Each instance owns its requester, built in onCreate(Bundle) with this fragment as listener.
     */
    private DailyLearnApi requester = null;
    /**
     * These filter values are sent with the course list requests. initFilterDefaults fills the
     * empty ones, and the middle and right popups turn their labels into request values before
     * storing them here.
     */
    private String typeFilter;
    private String categoryFilter;
    private String buyFilter;
    private String userId;
    /**
     * Set to true in startPurchase and cleared by handler message 1 or 3. It is saved under "buy"
     * in onSaveInstanceState, so it survives recreation of the fragment.
     */
    private boolean purchasing = false;
    /**
     * Both are copied from the tapped row in the list click handler and reused in the Purchase
     * events. In showCourseDetail a local TextView named price hides this field, so the buy
     * listeners there write CourseFragment.this.price.
     */
    private String price, courseId;
    View rootView;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment.
     * handleMessage therefore runs on that thread, and can dismiss popups and start loads there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only what values 1 and 3 do anything. Any other value falls through to default and
            // is ignored.
            switch (msg.what) {
                case 1:
                    purchasing = false;

                    // purchase success and show list again
                    DailyLearnApp.putEventParam("ViewCourse", "Entry", "Cell");
                    if (detailPopup != null) {
                        detailPopup.dismiss();
                    }
                    // Reloads the list with the current filters and the stored user id. The
                    // loading indicator shown here is dismissed by showCourseList, or by the
                    // empty-result branch in requestCompleted.
                    DateUtils.showLoading(activity);
                    requester.loadCourseList(DailyLearnApp.storePrefs.getString("unique_user_id", ""), typeFilter, categoryFilter, buyFilter,DailyLearnApp.storePrefs.getInt("isFirstTime",1));
                    break;

                case 3:
                    purchasing = false;

                    // purchase failed, close the course detail
                    if (detailPopup != null) {
                        detailPopup.dismiss();
                    }
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per instance, and every later load call and its reply go through it.
        // getActivity() is already set here because onAttach runs before onCreate.
        requester = new DailyLearnApi(getActivity().getApplicationContext(), this);
        // activity is non-null at this point, because onAttach(Activity) stores it before onCreate
        // runs.
        StatService.trackBeginPage(activity, "CourseCenter"); // tencent
        TCAgent.onPageStart(activity, "CourseCenter"); // talkingdata
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never called, so the login item could not
        // appear.
        this.setHasOptionsMenu(true);

        // Both branches inflate fragment_course, so selMode does not change the list screen. The
        // detail popup does switch layouts on it.
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            rootView = inflater.inflate(R.layout.fragment_course, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_course, container, false); //Night Mode
        }

        // The views must be looked up before any reply arrives, because requestCompleted uses
        // buttonLayout, courseList and emptyImage.
        this.initViews();
        this.initFilterDefaults();

        // Restores the flag written by onSaveInstanceState(Bundle) under the same "buy" key.
        if (savedInstanceState != null) {
            purchasing = savedInstanceState.getBoolean("buy", false);
        }

        return rootView;
    }

    /**
     * Caches the list screen's views from rootView. The filter buttons, their labels, the empty
     * image and the list are all driven through these references.
     */
    private void initViews() {
        leftLabel = (TextView) rootView.findViewById(R.id.course_textview_left);
        middleLabel = (TextView) rootView.findViewById(R.id.course_textview_middle);
        rightLabel = (TextView) rootView.findViewById(R.id.course_textview_right);
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.course_button_ll);
        emptyImage = (ImageView) rootView.findViewById(R.id.course_null);
        leftContainer = (RelativeLayout) rootView.findViewById(R.id.course_rl_left);
        middleContainer = (RelativeLayout) rootView.findViewById(R.id.course_rl_middle);
        rightContainer = (RelativeLayout) rootView.findViewById(R.id.course_rl_right);
        courseList = (ListView) rootView.findViewById(R.id.course_listview);
    }

    /**
     * Fills only the fields that are null or empty, so filters already chosen survive repeat
     * calls. The defaults are "all" for type and purchase status, the same first label used in
     * leftOptions for category, and the stored unique_user_id for userId.
     */
    private void initFilterDefaults() {
        if (userId == null || userId.equals("")) {
            userId = DailyLearnApp.storePrefs.getString("unique_user_id", "");
        }

        if (typeFilter == null || typeFilter.equals("")) {
            typeFilter = "all";
        }

        if (categoryFilter == null || categoryFilter.equals("")) {
            categoryFilter = "全部";
        }

        if (buyFilter == null || buyFilter.equals("")) {
            buyFilter = "all";
        }
    }

    /**
     * Each container toggles its own popup. A tap while the popup shows dismisses it and nulls the
     * field; otherwise showFilterPopup builds a fresh window into that field and it drops below
     * buttonLayout. This runs from showCourseList, so the buttons only respond after the first
     * course list has loaded.
     */
    private void setFilterListeners() {
        // left button ----- category
        leftContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (leftPopup != null && leftPopup.isShowing()) {
                    leftPopup.dismiss();
                    leftPopup = null;
                } else {
                    // showFilterPopup must run first, because it is what assigns leftPopup before
                    // showAsDropDown uses it. The middle and right buttons rely on the same order.
                    showFilterPopup("left");
                    leftPopup.showAsDropDown(buttonLayout, 0, 0);
                }
            }
        });

        // middle button ----- course type
        middleContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (middlePopup != null && middlePopup.isShowing()) {
                    middlePopup.dismiss();
                    middlePopup = null;
                } else {
                    showFilterPopup("middle");
                    middlePopup.showAsDropDown(buttonLayout, 0, 0);
                }
            }
        });

        // right button ----- purchase status
        rightContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rightPopup != null && rightPopup.isShowing()) {
                    rightPopup.dismiss();
                    rightPopup = null;
                } else {
                    showFilterPopup("right");
                    rightPopup.showAsDropDown(buttonLayout, 0, 0);
                }
            }
        });
    }

    /**
     * Binds a new adapter over courses, sets the row click handler, arms the filter buttons and
     * hides the loading indicator. Every non-empty courseList reply ends up here.
     */
    private void showCourseList() {
        courseAdapter = new CourseListAdapter(activity, courses);
        courseList.setAdapter(courseAdapter);
        courseList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // listen to list item click
                // live course --> start ZhibokeActivity
                // recorded course not bought --> popup all info of the course and give the buy button; see "showCourseDetail" function
                // recorded course bought --> start CoursePlayListActivity
                try {
                    // position comes from the list built over courses, so it selects the tapped
                    // course. If any of course_type, id, price or apply is missing, a
                    // JSONException is thrown and the tap only prints a stack trace.
                    currentCourse = courses.getJSONObject(position);
                    String type = currentCourse.getString("course_type");
                    courseId = currentCourse.getString("id");
                    price = currentCourse.getString("price");
                    boolean isApplied = currentCourse.getBoolean("apply");

                    // Stages the ViewCourse parameters before FlurryManager.logEvent("ViewCourse")
                    // is called with that event name.
                    DailyLearnApp.putEventParam("ViewCourse", "CourseID", courseId);
                    DailyLearnApp.putEventParam("ViewCourse", "Price", price);
                    DailyLearnApp.putEventParam("ViewCourse", "Entry", "Cell");
                    DailyLearnApp.putEventParam("ViewCourse", "Group", DailyLearnApp.storePrefs.getString("group", ""));
                    FlurryManager.logEvent("ViewCourse");

                    // Only the course types "zhiboke" and "luboke" lead anywhere. A row of any
                    // other type is logged, and nothing more happens.
                    if (type.equals("zhiboke")) {
                        String zhibokeId = currentCourse.getString("id");
                        Intent intent = new Intent(activity, ZhibokeActivity.class);
                        intent.putExtra("zhiboke_id", zhibokeId);
                        // Uses request code 10, the same code as the login screen, so returning
                        // from this activity also runs the reload in onActivityResult when the
                        // user is logged in.
                        CourseFragment.this.startActivityForResult(intent, 10);
                    } else if (type.equals("luboke")){
                        // When apply is true the play list opens straight away. When it is false
                        // the detail popup opens instead, with its buy buttons.
                        if (isApplied) {
                            Intent intent = new Intent(activity, CoursePlayListActivity.class);
                            intent.putExtra("id", currentCourse.getString("id"));
                            CourseFragment.this.startActivity(intent);
                        } else {
                            showCourseDetail(parent, view, position, id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The filter listeners are set again on every load. showFilterPopup clears the row
        // listener, so rows cannot be tapped between a filter choice and the next reply, and this
        // method restores it.
        setFilterListeners();
        DateUtils.dismissLoading();
    }

    /**
     * Rebuilds the left filter labels from the category reply, then requests courses with the
     * current filters. A category without a name throws, so leftOptions is left partly filled and
     * no course request is sent.
     */
    private void showCategoryOptions() {
        try {
            leftOptions = new ArrayList<>();
            leftOptions.add("全部");
            for (int i = 0; i < categories.length(); i++) {
                String category = categories.getJSONObject(i).getString("name");
                leftOptions.add(category);
            }

            requester.loadCourseList(DailyLearnApp.storePrefs.getString("unique_user_id", ""), typeFilter, categoryFilter, buyFilter,DailyLearnApp.storePrefs.getInt("isFirstTime",1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the popup for one recorded course that has not been bought. position
     * selects the course from courses, and view only anchors the popup.
     */
    private void showCourseDetail(AdapterView<?> parent, View view, int position, long id) {
        // build course view and use PopupWindow to show
        View detailView;
        // selMode 0 picks the day layout and any other value picks the night layout. Both layouts
        // must define every view id looked up below.
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            detailView = android.view.View.inflate(activity.getApplicationContext(), R.layout.course_detail, null);
        } else {
            detailView = android.view.View.inflate(activity.getApplicationContext(), R.layout.night_course_detail, null);
        }
        Button close = (Button)detailView.findViewById(R.id.close_btn);
        TextView title = (TextView) detailView.findViewById(R.id.title);
        TextView description = (TextView) detailView.findViewById(R.id.description);
        TextView hold = (TextView) detailView.findViewById(R.id.hold);
        TextView sold = (TextView) detailView.findViewById(R.id.sold);
        LinearLayout courseHeight = (LinearLayout) detailView.findViewById(R.id.courseList);
        LinearLayout section3Height = (LinearLayout) detailView.findViewById(R.id.section3);

        // There are two buy blocks, h and t, and both receive the same prices and the same
        // purchase path. The A/B check further down shows t and hides h for group A.
        FrameLayout h = (FrameLayout)detailView.findViewById(R.id.bBuy);
        TextView price = (TextView) detailView.findViewById(R.id.price);
        TextView orgPrice = (TextView) detailView.findViewById(R.id.origin_price);
        TextView info = (TextView) detailView.findViewById(R.id.info);
        Button buy = (Button) detailView.findViewById(R.id.btnBuy);

        FrameLayout t = (FrameLayout)detailView.findViewById(R.id.tBuy);
        TextView tprice = (TextView) detailView.findViewById(R.id.tPrice);
        TextView torgPrice = (TextView) detailView.findViewById(R.id.tOrigin_price);
        TextView tinfo = (TextView) detailView.findViewById(R.id.tInfo);
        Button tbuy = (Button)detailView.findViewById(R.id.tBtnBuy);

        final ScrollView mainScroll = (ScrollView)detailView.findViewById(R.id.main);
        // videoList and commentList sit inside the ScrollView main, so their heights are set from
        // item counts further down.
        videoList = (ListView) detailView.findViewById(R.id.videoList);
        videoList.setScrollContainer(false);
        videoList.setOnItemClickListener(new VideoClickListener());
        commentList = (ListView) detailView.findViewById(R.id.commentList);
        commentList.setScrollContainer(false);
        commentList.setClickable(false);
        commentList.setOnItemClickListener(new VideoClickListener());

        Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fade_in);
        detailView.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_bottom_in);
        LinearLayout layout = (LinearLayout) detailView.findViewById(R.id.ll_popup);
        layout.startAnimation(animation);
        DisplayMetrics outMetrics = new DisplayMetrics ();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The PopupWindow is created only once and then kept. Later calls swap in the new content
        // view, so it shows the course opened most recently. The last constructor argument makes
        // it focusable, so it gets key events such as back.
        if (detailPopup == null) {
            detailPopup = new PopupWindow(detailView,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        }
        detailPopup.setContentView(detailView);
        detailPopup.showAtLocation(view, Gravity.CENTER, 0, 0);

        RelativeLayout tmp = (RelativeLayout)detailView.findViewById(R.id.cd_outer_rl);
        // Back pressed while the popup is open closes it and resets the ViewCourse Entry
        // parameter. Returning false lets the key event go on to other handlers.
        tmp.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // if course detail shows, then close it
                        if (detailPopup != null) {
                            detailPopup.dismiss();
                            DailyLearnApp.putEventParam("ViewCourse", "Entry", "Cell");
                        }
                    }
                }
                return false;
            }
        });

        try {
            // use PopupWindow and add click listeners to 1. buy button, 2. video list and 3. comment list
            courseDetail = courses.getJSONObject(position);
            title.setText(courseDetail.getString("title"));
            description.setText(courseDetail.getString("description"));
            hold.setText("还剩" + courseDetail.getString("rest-days") + "天");
            sold.setText("已售" + courseDetail.getString("saled"));
            price.setText("￥" + courseDetail.getString("price"));
            orgPrice.setText("￥" + courseDetail.getString("original-price"));
            // setFlags replaces all of the paint's flags with strike-through alone, and does not
            // add to the existing ones.
            orgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            info.setText(courseDetail.getString("price-cut"));
            tprice.setText("￥" + courseDetail.getString("price"));
            torgPrice.setText("￥" + courseDetail.getString("original-price"));
            torgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tinfo.setText(courseDetail.getString("price-cut"));

            // Heights are raw pixels chosen by density band. Each video adds 150 plus 170 at
            // density 3 or more, 100 plus 120 at density 2 or more, and otherwise 75 plus 80, with
            // the ScrollView fixed at 560. For example, 4 videos at density 2.0 give 4*100+120 =
            // 520.
            double density = outMetrics.density;
            JSONArray videos = courseDetail.getJSONArray("video-list");
            // getJSONArray throws when the key is missing, and does not return null. A course
            // without video-list therefore jumps to the catch, skipping the comments, the A/B
            // check and the scroll.
            if (videos != null && videos.length() > 0) {
                if (density >= 3.0) {
                    courseHeight.getLayoutParams().height = videos.length() * 150 + 170;
                    videoList.getLayoutParams().height = videos.length() * 150 + 170;
                } else if (density >= 2.0) {
                    courseHeight.getLayoutParams().height = videos.length() * 100 + 120;
                    videoList.getLayoutParams().height = videos.length() * 100 + 120;
                } else {
                    ScrollView scroll = (ScrollView) detailView.findViewById(R.id.main);
                    scroll.getLayoutParams().height = 560;
                    courseHeight.getLayoutParams().height = videos.length() * 75 + 80;
                    videoList.getLayoutParams().height = videos.length() * 75 + 80;
                }

                videoAdapter = new VideoListAdapter(activity, videos);
                videoList.setAdapter(videoAdapter);
                videoAdapter.notifyDataSetChanged();
            }

            JSONArray commentArray = courseDetail.getJSONArray("course-comment");
            if (commentArray != null && commentArray.length() > 0) {
                // Comment rows are taller than video rows. For example, 3 comments at density 3.0
                // give 3*210+170 = 800, and at density 1.5 they give 3*105+90 = 405.
                if (density >= 3.0) {
                    section3Height.getLayoutParams().height = commentArray.length() * 210 + 170;
                    commentList.getLayoutParams().height = commentArray.length() * 210 + 170;
                } else if (density >= 2.0) {
                    section3Height.getLayoutParams().height = commentArray.length() * 140 + 120;
                    commentList.getLayoutParams().height = commentArray.length() * 140 + 120;
                } else {
                    section3Height.getLayoutParams().height = commentArray.length() * 105 + 90;
                    commentList.getLayoutParams().height = commentArray.length() * 105 + 90;
                }

                commentAdapter = new CommentAdapter(activity, commentArray);
                commentList.setAdapter(commentAdapter);
                commentAdapter.notifyDataSetChanged();
            }

            // Reads the A/B list from the app cache. A layout change happens only when an entry's
            // name equals the stored group and that name is "A"; any other group keeps the h
            // block.
            JSONArray abTests = DailyLearnApp.dailyCache.getJSONArray("abtest");
            if (abTests.length() > 0) {
                String group = DailyLearnApp.storePrefs.getString("group", "");
                for (int i = 0; i < abTests.length(); i++ ) {
                    JSONObject obj = abTests.getJSONObject(i);
                    String testName = obj.getString("name");
                    if (group.equals(testName)) {
                        if (testName.equals("A")) {
                            t.setVisibility(View.VISIBLE);
                            h.setVisibility(View.GONE);
                        }
                    }
                }
            }

            mainScroll.smoothScrollTo(0, 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Refreshes the popup, which is already showing, after its list heights and contents
        // changed.
        detailPopup.update();

        // Closing resets the ViewCourse Entry parameter, the same way the back key handler does.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                detailPopup.dismiss();
                DailyLearnApp.putEventParam("ViewCourse", "Entry", "Cell");
            }
        });

        // buy button click, use alipay
        buy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the popup button as the origin of the purchase for the ClickFrom
                // parameter.
                clickSource = "Button";

                DailyLearnApp.putEventParam("Purchase", "CourseID", courseId);
                DailyLearnApp.putEventParam("Purchase", "Price", CourseFragment.this.price);
                DailyLearnApp.putEventParam("Purchase", "ClickFrom", clickSource);
                DailyLearnApp.putEventParam("Purchase", "Entry", "Cell");
                DailyLearnApp.putEventParam("Purchase", "Group", DailyLearnApp.storePrefs.getString("group", ""));
                FlurryManager.logEvent("Purchase");

                startPurchase();
            }
        });

        // Same Purchase logging and startPurchase call as buy, but for the t block shown to A/B
        // group A.
        tbuy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickSource = "Button";

                DailyLearnApp.putEventParam("Purchase", "CourseID", courseId);
                DailyLearnApp.putEventParam("Purchase", "Price", CourseFragment.this.price);
                DailyLearnApp.putEventParam("Purchase", "ClickFrom", clickSource);
                DailyLearnApp.putEventParam("Purchase", "Entry", "Cell");
                DailyLearnApp.putEventParam("Purchase", "Group", DailyLearnApp.storePrefs.getString("group", ""));
                FlurryManager.logEvent("Purchase");

                startPurchase();
            }
        });
    }
    
    // start purchase course
    private void startPurchase(){
        boolean isLogin = DailyLearnApp.storePrefs.getBoolean("isLogin", false);
        // purchasing is set before the branch, so it is also true on the login path, until handler
        // message 1 or 3 clears it.
        purchasing = true;
        // go to login page
        if (!isLogin) {
            DailyLearnApp.logFlurryEvent("RegLogin", "ReglogEntry", "Purchase");

            Intent intent = new Intent();
            intent.setClass(activity, LoginActivity.class);
            intent.putExtra("action", "course");
            // Request code 10 makes onActivityResult reload the categories and courses after a
            // login. The popup is closed, so the user comes back to the list.
            CourseFragment.this.startActivityForResult(intent, 10);
            detailPopup.dismiss();
        } else {
            // if have login then get unique user id and request to server
            String uniqueUserId = DailyLearnApp.storePrefs.getString("unique_user_id", null);
            // A signing request goes out only when unique_user_id is stored. Otherwise nothing
            // further happens in this method.
            if (uniqueUserId != null) {
                requestPaymentSign();
            }
        }
    }

    /**
     * Handles taps in the popup's lists by reading the tapped position from the video-list of
     * courseDetail. An entry with an empty vid shows a buy alert; any other entry opens
     * ApCCVideoPlayer with that vid.
     */
    private class VideoClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // preview the video, may popup alert
            Intent intent = new Intent(activity, ApCCVideoPlayer.class);

            try {
                JSONObject video = courseDetail.getJSONArray("video-list").getJSONObject(position);
                // getJSONObject throws and does not return null, so the empty vid is the case that
                // actually decides. A missing vid key also ends in the catch.
                if (video == null || video.getString("vid").isEmpty()) {
                    // if the video id is empty, popup alert to buy the course
                    AlertDialog.Builder infoBuilder = new AlertDialog.Builder(activity);
                    // The alert text comes from alertList.buycoursealert in the cache. Its button
                    // array needs at least two entries: index 1 labels the buy action and index 0
                    // labels the dismiss action.
                    JSONObject cache = DailyLearnApp.dailyCache.getJSONObject("alertList");
                    JSONObject message = cache.getJSONObject("buycoursealert");
                    infoBuilder.setTitle(message.getString("title"));
                    infoBuilder.setPositiveButton(message.getJSONArray("button").getString(1),
                            new AlertDialog.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clickSource = "Alert";

                                    DailyLearnApp.logFlurryEvent("RegLogin", "ReglogEntry", "Purchase");

                                    DailyLearnApp.putEventParam("Purchase", "CourseID", courseId);
                                    // price here is the String field, not the TextView in
                                    // showCourseDetail, so it holds the value copied when the row
                                    // was tapped.
                                    DailyLearnApp.putEventParam("Purchase", "Price", price);
                                    DailyLearnApp.putEventParam("Purchase", "ClickFrom", clickSource);
                                    DailyLearnApp.putEventParam("Purchase", "Entry", "Cell");
                                    DailyLearnApp.putEventParam("Purchase", "Group", DailyLearnApp.storePrefs.getString("group", ""));
                                    FlurryManager.logEvent("Purchase");

                                    startPurchase();
                                }
                            });
                    infoBuilder.setNegativeButton(message.getJSONArray("button").getString(0), null);
                    infoBuilder.show();
                } else {
                    // The player receives the vid extra. The Study parameters record the course
                    // id, with the video's title stored under VideoID.
                    intent.putExtra("vid", video.getString("vid"));
                    DailyLearnApp.putEventParam("Study", "CourseID", courseDetail.getString("id"));
                    DailyLearnApp.putEventParam("Study", "VideoID", courseDetail.getJSONArray("video-list").getJSONObject(position).getString("title"));

                    Map<String,String> param = new HashMap<>();
                    param.put("CourseID", courseDetail.getString("id"));
                    // The Preview event is logged straight through FlurryAgent with a single
                    // CourseID entry, and does not use the staged parameters.
                    FlurryAgent.logEvent("Preview", param);
                    CourseFragment.this.startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new list popup for one filter side and stores it in the matching field for the
     * caller to show. A value other than "left", "middle" or "right" creates no window and leaves
     * popupList without an adapter. options is final so the item listener can map a position back
     * to its label.
     */
    protected void showFilterPopup(final String filter) {
        View filterView = LayoutInflater.from(activity).inflate(R.layout.popview_course, null);
        popupList = (ListView) filterView.findViewById(R.id.course_button_lv);

        final ArrayList<String> options = new ArrayList<>();

        if (filter.equals("left")) {
            // left button ----- category
            popupAdapter = new CourseButtonAdapter(activity, leftOptions);
            popupList.setAdapter(popupAdapter);
            leftPopup = new PopupWindow(filterView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            leftPopup.setFocusable(true);
            leftPopup.setOutsideTouchable(true);
            // Giving the popup a background drawable, together with outside-touchable, lets a tap
            // outside the popup dismiss it.
            leftPopup.setBackgroundDrawable(new BitmapDrawable());
            leftPopup.update();
        } else if (filter.equals("middle")){
            // middle button ----- course type
            options.add("全部");
            options.add("直播课");
            options.add("录播课");
            popupAdapter = new CourseButtonAdapter(activity, options);
            popupList.setAdapter(popupAdapter);
            middlePopup = new PopupWindow(filterView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            middlePopup.setFocusable(true);
            middlePopup.setOutsideTouchable(true);
            middlePopup.setBackgroundDrawable(new BitmapDrawable());
            middlePopup.update();
        } else if (filter.equals("right")) {
            // right button ----- purchase status
            options.add("全部");
            options.add("已购");
            options.add("未购");
            popupAdapter = new CourseButtonAdapter(activity, options);
            popupList.setAdapter(popupAdapter);
            rightPopup = new PopupWindow(filterView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rightPopup.setFocusable(true);
            rightPopup.setOutsideTouchable(true);
            rightPopup.setBackgroundDrawable(new BitmapDrawable());
            rightPopup.update();
        }

        // Picking an option stores its label, shows the label on the button, closes the popup,
        // turns the label into its request value and reloads the list.
        popupList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Refills any empty filter first, so the request below never sends an empty type,
                // category or purchase filter.
                initFilterDefaults();

                if (filter.equals("left")) {
                    // Category labels are sent exactly as shown, while the other two filters are
                    // translated into request values.
                    categoryFilter = leftOptions.get(position);
                    leftLabel.setText(categoryFilter);
                    leftPopup.dismiss();
                } else if (filter.equals("middle")) {
                    // The label is shown before it is translated; then typeFilter is rewritten by
                    // position: 0 becomes "all", 1 becomes "zhiboke" and 2 becomes "luboke".
                    typeFilter = options.get(position);
                    middleLabel.setText(typeFilter);
                    middlePopup.dismiss();

                    if (typeFilter.equals("全部")) {
                        typeFilter = "all";
                    } else if (typeFilter.equals("直播课")) {
                        typeFilter = "zhiboke";
                    } else if (typeFilter.equals("录播课")) {
                        typeFilter = "luboke";
                    }
                } else if (filter.equals("right")) {
                    // Same pattern by position: 0 becomes "all", 1 becomes "true" and 2 becomes
                    // "false".
                    buyFilter = options.get(position);
                    rightLabel.setText(buyFilter);
                    rightPopup.dismiss();

                    if (buyFilter.equals("全部")) {
                        buyFilter = "all";
                    } else if (buyFilter.equals("已购")) {
                        buyFilter = "true";
                    } else if (buyFilter.equals("未购")) {
                        buyFilter = "false";
                    }
                }
                
                DateUtils.showLoading(activity);
                courseList.setOnItemClickListener(null);
                // Uses the userId field captured by initFilterDefaults, while the other load calls
                // read unique_user_id from the preferences each time.
                requester.loadCourseList(userId, typeFilter, categoryFilter, buyFilter,DailyLearnApp.storePrefs.getInt("isFirstTime",1));
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity for later use as a context, for intents and for analytics. It is
        // set before onCreate runs.
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads categories only while this instance holds none. The reply chain then goes on to
        // load the courses.
        if (categories == null || categories.length() == 0) {
            DateUtils.showLoading(activity);
            requester.loadZhibokeCategory();
        }

        // Sets how long a Flurry session may pause and still continue, 60000 ms, before the
        // session for this activity starts.
        FlurryAgent.setContinueSessionMillis(60000);
        FlurryAgent.onStartSession(activity, getString(R.string.flurry_apikey));
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        // onHiddenChanged passes true when the fragment becomes hidden, whatever the parameter is
        // called. So false starts page tracking, when the fragment becomes visible again, and true
        // ends it.
        if (isVisibleToUser == false) {
            StatService.trackBeginPage(activity, "CourseCenter");
            TCAgent.onPageStart(activity, "CourseCenter");
        } else {
            StatService.trackEndPage(activity, "CourseCenter");
            TCAgent.onPageEnd(activity, "CourseCenter");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CourseCenter"); // umeng
    }

    @Override
    public void onPause() {
        super.onPause();

        // Logs CourseCenter only when parameters were staged under that name. The staged map must
        // hold an Entry value, and it must be non-empty.
        Map<String, String> map = DailyLearnApp.eventParams.get("CourseCenter");
        if (map != null && !map.get("Entry").equals("")) {
            FlurryAgent.logEvent("CourseCenter", map);
        }

        MobclickAgent.onPageEnd("CourseCenter"); // umeng
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the flag under "buy", the key that onCreateView reads back after the fragment is
        // recreated.
        outState.putBoolean("buy", purchasing);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is handled, which covers the login screen and the live-course
        // screen. On a logged-in return it hides the options menu, disables row taps and restarts
        // the category-then-course load.
        if (requestCode == 10) {
            if (DailyLearnApp.storePrefs.getBoolean("isLogin", false)) {
                setHasOptionsMenu(false);
                courseList.setOnItemClickListener(null);
                DateUtils.showLoading(activity);
                requester.loadZhibokeCategory();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears first so the login item is never added twice. The title "登录" must stay equal to
        // the literal checked in onOptionsItemSelected(MenuItem).
        menu.clear();

        // Logged-in users get an empty menu, because the clear above already removed every item.
        if (!DailyLearnApp.storePrefs.getBoolean("isLogin", false)) {
            MenuItem loginItem = menu.add("登录");
            MenuItemCompat.setShowAsAction(loginItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matches on the title text. The method still returns super's result, false, after
        // starting login.
        if (item.getTitle().equals("登录")) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("action", "course");
            CourseFragment.this.startActivityForResult(intent, 10);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void requestCompleted(JSONArray response, String tag) {
        // Replies that arrive while the fragment is not added are dropped, since the views may no
        // longer belong to a live screen.
        if (isAdded()) {
            // An empty reply is only acted on for courseList, where it hides the list and shows
            // emptyImage. An empty category reply does nothing, so no course request follows from
            // it.
            if (response.length() == 0) {
                // no course matches the filters, show the empty image
                if (tag.equals("courseList")) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    courseList.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                    DateUtils.dismissLoading();
                }
            } else {
                if (tag.equals("category")) {
                    categories = response;
                    showCategoryOptions();
                }

                if (tag.equals("courseList")) {
                    courses = response;
                    buttonLayout.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    courseList.setVisibility(View.VISIBLE);
                    showCourseList();
                }
            }
        }
    }

    @Override
    public void requestCompleted(JSONObject output, String tag) {
        // Only the alipaySign reply is handled. Both out_trade_no and sign must be non-empty;
        // otherwise message 3 closes the popup and clears purchasing.
        if (output != null && tag.equals("alipaySign")) {
            try {
                if (!output.getString("out_trade_no").equals("") && !output.getString("sign").equals("")) {
                    String orderInfo = AlipayManager.getOrderInfo(courseDetail);
                    String outTradeNo = output.getString("out_trade_no");
                    String sign = output.getString("sign");
                    // The single-argument URLEncoder.encode uses the platform default charset. For
                    // example, the sign a+b becomes a%2Bb.
                    sign = URLEncoder.encode(sign);

                    // Appends sign, sign_type RSA and out_trade_no, each in double quotes, to the
                    // order string rebuilt from courseDetail.
                    final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"&out_trade_no=\"" + outTradeNo + "\"";
                    // Hands over the handler, whose what 1 and 3 cases are the ones that end the
                    // purchase and clear purchasing.
                    AlipayManager.pay(activity, handler, payInfo, "course");
                } else {
                    handler.sendEmptyMessage(3);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on a plain background thread, which reads the package version, builds the order
     * parameters and calls payWithAlipay. requestCompleted acts on a JSONObject reply only under
     * the alipaySign tag.
     */
    private void requestPaymentSign() {
        // get unique user id and request to server
        new Thread(){
            @Override
            public void run() {
                // versionName stays empty if the package lookup fails, which gives a source of
                // "android " with a trailing space.
                String versionName = "";
                // get version name for alipay
                try {
                    versionName = CourseFragment.this.activity.getPackageManager().getPackageInfo(CourseFragment.this.activity.getPackageName(), 0).versionName;
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }

                try {
                    String uniqueUserId = DailyLearnApp.storePrefs.getString("unique_user_id", "");
                    String productId = courseDetail.getString("id");
                    String money = courseDetail.getString("price");
                    String source = "android " + versionName;
                    String orderInfo = AlipayManager.getOrderInfo(courseDetail);

                    Map<String, String> tmpPairs = ApiRequests.buildCourseOrderParams(uniqueUserId, productId, money, source, orderInfo);

                    // A separate DailyLearnApi is built for each payment, with this fragment as
                    // its listener, and this local hides the requester field.
                    DailyLearnApi requester = new DailyLearnApi(CourseFragment.this.activity.getApplicationContext(), CourseFragment.this);
                    requester.payWithAlipay(tmpPairs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        // request errors are ignored here
    }
}
