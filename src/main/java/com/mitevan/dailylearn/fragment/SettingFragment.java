/*
 * Settings screen that builds a list of row maps keyed "item", "info" and "img" for a
 * SimpleAdapter, and handles a click by comparing the row's title text. Which rows appear depends
 * on login and plan flags in DailyLearnApp.storePrefs and on the cached "app-recommend" array. The
 * list is rebuilt on resume and whenever the fragment is shown again while logged in. A home-page
 * chooser stores "homePage" and rewrites the first row. A hidden debug panel for editing
 * unique_user_id becomes visible after ten taps on the version row followed by a code that matches
 * dailyCache. Analytics page and session start/end calls are paired across the lifecycle
 * callbacks.
 */
package com.mitevan.dailylearn.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SimpleAdapter;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.AboutUsActivity;
import com.mitevan.dailylearn.activity.AppRecommendActivity;
import com.mitevan.dailylearn.activity.FreqQActivity;
import com.mitevan.dailylearn.activity.MyCouponsActivity;
import com.mitevan.dailylearn.customUI.CornerListView;
import com.mitevan.dailylearn.model.FlurryManager;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class SettingFragment extends Fragment {

    /**
     * Public because HomePageDialogListener and removeFirstItem notify it after they change
     * mItems.
     */
    public SimpleAdapter mAdapter;
    /**
     * The chooser dialog's indices are positions in this array, so the listener reads the picked
     * title with `which`. loadItems widens it to two or three options depending on the flags.
     */
    String[] mHomePageOptions = { "每日一题" };
    int mArrowIcon;
    /**
     * List position equals adapter position. Row 0 is the home-page row only when the user is
     * logged in, because only then does loadItems add it first.
     */
    ArrayList<HashMap<String, Object>> mItems;
    FeedbackAgent mFeedbackAgent;
    View mRootView;
    Activity mActivity;
    HomePageDialogListener mHomePageListener;

    private CornerListView mSettingsList;
    private Button mConfirmButton;
    private EditText mUserIdEdit;

    static int sUnusedValue = 1, sUnusedMode = 0;
    // 点击未处理的条目时计数，满10次弹出授权码输入框以开启debug模式
    static int sDebugTapCount = 0;

    // Adapter to bind items with view.
    private void bindAdapter() {
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
        }
        // A new adapter is made on each call, so this must run again after mItems is replaced,
        // since the old adapter would keep showing the old list.
        mAdapter = new SimpleAdapter(mActivity, mItems,
                R.layout.simple_list_item_1, new String[] { "item", "info",
                "img" }, new int[] { R.id.item_title, R.id.item_info_setting,
                R.id.imageView1 });
        mSettingsList.setAdapter(mAdapter);
    }

    // Handles clicks on the setting items.
    class SettingItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Rows are told apart only by their title strings, so renaming a title in loadItems
            // also needs the matching branch here to change.
            Object obj = mItems.get(position).get("item");
            String item = obj.toString();

            if (item.equals("当前首页")) {
                // A checked item of -1 leaves no option preselected. The pick is handled by
                // mHomePageListener.
                new AlertDialog.Builder(mActivity).setTitle("选择首页")
                        .setSingleChoiceItems(mHomePageOptions, -1, mHomePageListener).create().show();
            } else if (item.equals("常见问题")) {
                DailyLearnApp.putEventParam("Gsetting", "FAQ", "1");
                Intent intent = new Intent(mActivity, FreqQActivity.class);
                startActivity(intent);
            } else if (item.equals("意见反馈")) {
                DailyLearnApp.putEventParam("Gsetting", "Feedback", "1");
                // A new FeedbackAgent is created on every click, and it syncs before opening the
                // feedback screen.
                mFeedbackAgent = new FeedbackAgent(mActivity);
                mFeedbackAgent.sync();
                mFeedbackAgent.startFeedbackActivity();
            } else if (item.equals("关于我们")) {
                DailyLearnApp.putEventParam("Gsetting", "About", "1");
                Intent intent = new Intent(mActivity, AboutUsActivity.class);
                startActivity(intent);
            } else if (item.equals("应用推荐")) {
                try {
                    DailyLearnApp.putEventParam("Gsetting", "Recommend", "1");
                    Intent intent = new Intent(mActivity,
                            AppRecommendActivity.class);
                    // The cached array is passed as a JSON string. If dailyCache lacks the key,
                    // the JSONException is logged and no activity starts.
                    intent.putExtra("data", DailyLearnApp.dailyCache
                            .getJSONArray("app-recommend").toString());
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (item.equals("当前版本")) {
            } else if (item.equals("您的ID（点我复制）")) {
                ClipboardManager clip = (ClipboardManager) mActivity
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                // The first non-empty id in this order is copied: weibo, weixin, renren, then
                // email. If none is set, the clipboard is emptied.
                if (!DailyLearnApp.storePrefs.getString("socialLogin_weibo_id",
                        "").equals("")) {
                    clip.setText(DailyLearnApp.storePrefs.getString(
                            "socialLogin_weibo_id", ""));
                } else if (!DailyLearnApp.storePrefs.getString(
                        "socialLogin_weixin_id", "").equals("")) {
                    clip.setText(DailyLearnApp.storePrefs.getString(
                            "socialLogin_weixin_id", ""));
                } else if (!DailyLearnApp.storePrefs.getString(
                        "socialLogin_renren_id", "").equals("")) {
                    clip.setText(DailyLearnApp.storePrefs.getString(
                            "socialLogin_renren_id", ""));
                } else if (!DailyLearnApp.storePrefs.getString("userEmail", "")
                        .equals("")) {
                    clip.setText(DailyLearnApp.storePrefs.getString(
                            "userEmail", ""));
                } else {
                    clip.setText("");
                }

                // The message reads the value back from the clipboard, so it shows exactly what
                // was copied.
                new AlertDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage(
                                "您的ID（" + clip.getText() + "）已经复制到剪切板~")
                        .setPositiveButton("好哒",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }

                                }).create().show();
            } else if (item.equals(getString(R.string.settingfragment_item_mycoupons))) {
                Intent intent = new Intent(mActivity, MyCouponsActivity.class);
                startActivity(intent);
            } else {
                // The version row's title has the version name appended after a full-width colon,
                // so it misses the exact-match branch above and ends up here. Every other row
                // built by loadItems matches a branch.
                sDebugTapCount++;
                if (sDebugTapCount == 10) {
                    showAuthCodeDialog();
                    sDebugTapCount = 0;
                }
            }
        }
    }

    /**
     * Handles a pick in the home-page dialog by rewriting row 0, saving the chosen title and
     * logging an event.
     */
    class HomePageDialogListener implements DialogInterface.OnClickListener {

        private int mSelectedIndex;

        public HomePageDialogListener(int selectedIndex) {
            mSelectedIndex = selectedIndex;
        }

        public void setSelectedIndex(int index) {
            mSelectedIndex = index;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            setSelectedIndex(which);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("item", "当前首页");
            map.put("info", mHomePageOptions[which]);
            map.put("img", mArrowIcon);
            // This relies on row 0 being the home-page row. That row only exists when logged in,
            // and the dialog is opened only from that row.
            mItems.remove(0);
            mItems.add(0, map);

            mAdapter.notifyDataSetChanged();

            SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
            // The title itself is stored rather than the index, and loadItems shows it back as the
            // row's info text.
            editor.putString("homePage", mHomePageOptions[which]);
            editor.commit();
            dialog.dismiss();

            // event
            if (mHomePageOptions[which].equals("每日一题")) {
                DailyLearnApp.putEventParam("Gsetting", "Homepage", "1");
            } else if (mHomePageOptions[which].equals("上岸计划")) {
                DailyLearnApp.putEventParam("Gsetting", "Homepage", "2");
            }
        }
    }

    // Load items to list.
    private void loadItems() {
        mArrowIcon = DailyLearnApp.storePrefs.getInt("selMode",
                0) == 0 ? R.drawable.arrow
                : R.drawable.arrow;

        mItems = new ArrayList<HashMap<String, Object>>();

        if (DailyLearnApp.storePrefs.getBoolean("isLogin", false)) {
            // Plan finished only gives two options, interview opened only gives two others, and
            // both give three. If neither flag is set the field is left as it is, which is the
            // single default option unless an earlier call widened it.
            if (DailyLearnApp.storePrefs.getBoolean("finishPlanInit", false)
                    && !DailyLearnApp.storePrefs.getBoolean("interviewOpened",
                    false)) {
                mHomePageOptions = new String[] { "每日一题", "上岸计划" };
            } else if (!DailyLearnApp.storePrefs.getBoolean("finishPlanInit",
                    false)
                    && DailyLearnApp.storePrefs.getBoolean("interviewOpened", false)) {
                mHomePageOptions = new String[] { "每日一题", "每日一面" };
            } else if (DailyLearnApp.storePrefs.getBoolean("finishPlanInit", false)
                    && DailyLearnApp.storePrefs.getBoolean("interviewOpened", false)) {
                mHomePageOptions = new String[] { "每日一题", "上岸计划", "每日一面" };
            }

            // When nothing is stored, "每日一题" is shown as the current home page.
            String homePageTitle = DailyLearnApp.storePrefs.getString(
                    "homePage", "每日一题");

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("item", "当前首页");
            map.put("img", mArrowIcon);
            map.put("info", homePageTitle);
            mItems.add(map);
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("item", "常见问题");
        map.put("img", mArrowIcon);
        mItems.add(map);

        map = new HashMap<String, Object>();
        map.put("item", "意见反馈");
        map.put("img", mArrowIcon);
        mItems.add(map);

        map = new HashMap<String, Object>();
        map.put("item", "关于我们");
        map.put("img", mArrowIcon);
        mItems.add(map);

        // If the cache has no "app-recommend" key, the exception is logged and the row is simply
        // left out. An empty array also leaves the row out.
        try {
            if (DailyLearnApp.dailyCache.getJSONArray("app-recommend")
                    .length() != 0) {
                map = new HashMap<String, Object>();
                map.put("item", "应用推荐");
                map.put("img", mArrowIcon);
                mItems.add(map);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        map = new HashMap<String, Object>();
        // This row has no "img" entry, so no arrow image is bound to it.
        map.put("item", "当前版本：" + DailyLearnApp.appVersionName);
        mItems.add(map);

        if (DailyLearnApp.storePrefs.getBoolean("isLogin", false)) {
            map = new HashMap<String, Object>();
            map.put("item", "您的ID（点我复制）");
            mItems.add(map);
        }

        if (DailyLearnApp.storePrefs.getBoolean("isLogin", false)) {
            map = new HashMap<String, Object>();
            map.put("item", getString(R.string.settingfragment_item_mycoupons));
            mItems.add(map);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            mRootView = inflater.inflate(R.layout.fragment_exam_plan, container, false);
        } else {
            mRootView = inflater.inflate(R.layout.fragment_exam_plan, container, false);
        }
        mSettingsList = (CornerListView) mRootView
                .findViewById(R.id.settingsList);
        mSettingsList.setOnItemClickListener(new SettingItemClickListener());
        mUserIdEdit = (EditText) mRootView.findViewById(R.id.custom_user_id);
        mUserIdEdit.setText(DailyLearnApp.storePrefs.getString("unique_user_id", ""));
        mConfirmButton = (Button) mRootView.findViewById(R.id.confirm);
        // Input is trimmed and a blank value is ignored. The saved unique_user_id is the id
        // InterviewFragment sends with every page request.
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = mUserIdEdit.getText().toString().trim();
                if (!content.isEmpty()) {
                    mUserIdEdit.setText(content);
                    SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
                    editor.putString("unique_user_id", content);
                    editor.commit();
                    DailyLearnApp.mainDrawerActivity.isFavoriteSynced = null;
                }
            }
        });

        // Starts with index 0, and every pick then overwrites it.
        mHomePageListener = new HomePageDialogListener(0);
        loadItems();
        bindAdapter();
        // These four event params are reset to "0" each time the view is built, and the matching
        // click branches set them to "1".
        DailyLearnApp.putEventParam("Gsetting", "FAQ", "0");
        DailyLearnApp.putEventParam("Gsetting", "Feedback", "0");
        DailyLearnApp.putEventParam("Gsetting", "About", "0");
        DailyLearnApp.putEventParam("Gsetting", "Recommend", "0");

        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs when a transaction hides or shows this fragment. Showing it rebuilds the rows only
        // if logged in, and both paths refresh the id field because it may have changed meanwhile.
        super.onHiddenChanged(hidden);
        if (hidden) {
            StatService.trackEndPage(mActivity, "Setting");
            TCAgent.onPageEnd(mActivity, "Setting");
        } else {
            if (DailyLearnApp.storePrefs.getBoolean("isLogin", false)) {
                mItems = new ArrayList<HashMap<String, Object>>();
                loadItems();
                bindAdapter();
            }
            StatService.trackBeginPage(mActivity, "Setting");
            TCAgent.onPageStart(mActivity, "Setting");
        }
        sDebugTapCount = 0;
        mUserIdEdit.setText(DailyLearnApp.storePrefs.getString("unique_user_id", ""));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Ends the analytics session that onStart opened.
        FlurryManager.logEvent("Gsetting");
        FlurryAgent.onEndSession(mActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // Page tracking starts when the fragment is created and ends in onHiddenChanged(true).
        StatService.trackBeginPage(mActivity, "Setting");
        TCAgent.onPageStart(mActivity, "Setting");
    }

    @Override
    public void onStart() {
        super.onStart();

        // A session restarted within 60000 ms (one minute) continues the previous one instead of
        // opening a new one.
        FlurryAgent.setContinueSessionMillis(60000);
        FlurryAgent.onStartSession(mActivity, getString(R.string.flurry_apikey));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the rows so that changes to the login or plan flags made on other screens
        // appear here.
        if (DailyLearnApp.storePrefs.getBoolean("isLogin", false)) {
            mItems = new ArrayList<HashMap<String, Object>>();
            loadItems();
            bindAdapter();
        }

        MobclickAgent.onPageStart("Gsetting");
        sDebugTapCount = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Gsetting");
    }

    /**
     * Does nothing when the list is empty or the adapter has not been built yet. Otherwise it
     * removes whatever row is at position 0.
     */
    public void removeFirstItem() {
        if (mItems.size() == 0 || mAdapter == null) {
            return;
        }

        mItems.remove(0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Compares the typed text, untrimmed, with the trimmed "authCode" from dailyCache, and a match
     * requires a non-empty code. On a match it shows the debugMode frame, refills the id field,
     * stores debug_mode_enable = 1 and reloads storePrefs.
     */
    private void showAuthCodeDialog() {
        final EditText editText = new EditText(mActivity);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(mActivity)
                .setTitle("请输入授权码").setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Editable editText_str = editText.getText();
                        String authCode = "AUTH_CODE_PLACEHOLDER";
                        try {
                            authCode = DailyLearnApp.dailyCache.getString("authCode").trim();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if ((!authCode.isEmpty()) && (editText_str.toString().equals(authCode))) {
                            FrameLayout layout = (FrameLayout) mRootView.findViewById(R.id.debugMode);
                            layout.setVisibility(1);
                            mUserIdEdit.setText(DailyLearnApp.storePrefs.getString("unique_user_id", ""));

                            // 写入debug模式标记
                            SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
                            editor.putInt("debug_mode_enable", 1);
                            editor.commit();

                            // 重新获取 "dailylearn_store" 作为 storePrefs
                            DailyLearnApp.storePrefs = mActivity.getSharedPreferences("dailylearn_store", Context.MODE_PRIVATE);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DO NOTHING
                    }
                })
                .show();
    }
}
