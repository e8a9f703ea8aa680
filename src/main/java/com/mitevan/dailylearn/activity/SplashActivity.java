/*
 * Launch screen that seeds the app-wide cache and preference handles, then chooses where the user
 * goes next. onCreate loads the default share and alert JSON from assets and sets the static
 * SharedPreferences fields on DailyLearnApp. It starts the monitoring and MiCommplatform SDKs and
 * notes whether the launch came from a live-class push or a local push. onStart then asks
 * DailyLearnApi for either the exam list or the config. The replies come back through the tagged
 * requestCompleted callbacks, which chain config into homepage or planList loads and end by
 * opening MainDrawerActivity and finishing, unless DailyLearnApp.keepSplash is set.
 */
package com.mitevan.dailylearn.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.customUI.NoticeDialog;
import com.mitevan.dailylearn.util.StartupChecker;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SplashActivity extends Activity implements ResponseListener {

    /**
     * Every request made through this instance reports back to this activity's requestCompleted
     * overloads; the tag tells which call the reply belongs to.
     */
    private DailyLearnApi syncManager = null;
    /**
     * Assigned in onCreate, but onStart reads the "isFirstTime" preference again into its own
     * local rather than using this field.
     */
    private int isFirstTime;
    /**
     * When true, ZhibokeActivity has already been started, so the callbacks skip opening
     * MainDrawerActivity but still finish the splash.
     */
    private boolean fromZhibokePush = false; // 是否由直播课推送进入
    StartupChecker startupChecker;
    /**
     * Passed on as the "Switch" extra to MainDrawerActivity; null or empty means no extra is
     * added.
     */
    private String localPushSwitch; // 本地推送传递的Switch，用于打开对应的Tab

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // 默认分享列表
        String sharelistString = "";
        String alertListString = "";
        try {
            // Each asset is sized with available() and read in a single read call. An IOException
            // on the first file also skips the second, leaving both strings empty.
            InputStream in = getResources().getAssets().open("sharelist_def");
            int length = in.available();
            byte[] buffer = new byte[length];

            in.read(buffer);
            in.close();
            sharelistString = EncodingUtils.getString(buffer, "UTF-8");

            // 提示信息
            InputStream alertIn = getResources().getAssets().open("alertList_def");
            int alertLength = alertIn.available();
            byte[] alertBuffer = new byte[alertLength];

            alertIn.read(alertBuffer);
            alertIn.close();
            alertListString = EncodingUtils.getString(alertBuffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Both objects are parsed before either is stored, so if either string fails to parse (for
        // example "" after an asset error) neither cache entry is written.
        try {
            JSONObject shareJsonObj = new JSONObject(sharelistString);
            JSONObject alertJsonObj = new JSONObject(alertListString);
            DailyLearnApp.dailyCache.put("sharelist",shareJsonObj);
            DailyLearnApp.dailyCache.put("alertList", alertJsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ImageView splashImage = (ImageView) findViewById(R.id.SplashImageView);
        // 闪屏页的图片资源
        Resources res = getResources();
        Drawable topPic;
        topPic = res.getDrawable(R.drawable.splash_bg);
        splashImage.setImageDrawable(topPic);

        // Static reference to this activity, held on the application class.
        DailyLearnApp.splashActivity = this;

        // These static handles are used elsewhere without being reassigned; StudyPointActivity
        // reads storePrefs and userPrefs straight from these fields.
        DailyLearnApp.storePrefs = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
        DailyLearnApp.userPrefs = getSharedPreferences("today_plan", MODE_PRIVATE);
        DailyLearnApp.cachePrefs = getSharedPreferences("errorq", MODE_PRIVATE);

        // 是否初次打开APP
        isFirstTime = DailyLearnApp.storePrefs.getInt("isFirstTime", 1);

        // Built on every onCreate with this activity as listener.
        syncManager = new DailyLearnApi(this, this);

        // Turns off automatic per-activity duration tracking; StudyPointActivity records its page
        // by hand with onPageStart and onPageEnd.
        MobclickAgent.openActivityDurationTrack(false);

        // 听云
        NBSAppAgent.setLicenseKey(getString(R.string.tingyun_appid)).withLocationServiceEnabled(true).start(this);

        // 小米游戏SDK
        MiAppInfo appInfo = new MiAppInfo();
        // The app id and key come from string resources.
        appInfo.setAppId(getString(R.string.mi_appid));
        appInfo.setAppKey(getString(R.string.mi_appkey));
        MiCommplatform.Init(this, appInfo);

        // 判断是否是从直播课推送进入
        Intent intent = getIntent();
        // The live-class id is the text after the first "_" in the channel. "ZBK_123" gives "123";
        // with no "_", indexOf returns -1 and substring(0) keeps the whole channel.
        if (intent.hasExtra("com.parse.Data")) {
            String channelString = intent.getExtras().getString("com.parse.Channel");
            if (channelString != null && !channelString.equals("")) {
                if (channelString.startsWith("ZBK")) {
                    DailyLearnApp.logFlurryEvent("LiveView", "Entry", "Push");
                    fromZhibokePush = true;
                    String zhibokeIdString = channelString.substring(channelString.indexOf("_") + 1);
                    Intent intentZhibok = new Intent(this, ZhibokeActivity.class);
                    intentZhibok.putExtra("zhiboke_id", zhibokeIdString);
                    startActivity(intentZhibok);
                }
            }
        } else if (intent.getAction() != null && intent.getAction().equals("com.mitevan.dailylearn.LOCALPUSH")) {
            // The "Switch" value from a local push is only stored here and is used once navigation
            // happens in a callback.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                localPushSwitch = bundle.getString("Switch");
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted();

        super.onStart();

        // A fresh checker is built on each start; when it is not ready a dialog is shown, but
        // loading below still goes ahead.
        startupChecker = new StartupChecker(getApplicationContext());
        if (!startupChecker.isReady()) {
            NoticeDialog noticeDialog = new NoticeDialog(this);
            noticeDialog.show();
        }

        // 有邮箱但没有unique_user_id时加载用户信息
        if (!DailyLearnApp.storePrefs.getString("userEmail", "").equals("") &&
                DailyLearnApp.storePrefs.getString("unique_user_id", "").equals("")) {

            // Runs only while an email is stored and no unique_user_id is saved yet, so every
            // restart repeats it until a "userInfo" reply stores the id.
            syncManager.loadUserInfo(DailyLearnApp.storePrefs.getString("userEmail", ""));

        }

        // 初次打开且未选择项目时加载考试列表，否则加载配置
        int isLoginInt = DailyLearnApp.storePrefs.getInt("isFirstTime", 1);
        String name = DailyLearnApp.storePrefs.getString("name", null);
        String skipProjectChooseString = DailyLearnApp.storePrefs.getString("skip_project_choose", null);

        // The exam list is loaded only on first use, when no project-choice skip and no name are
        // stored (isFirstTime defaults to 1). Any other state loads config, possibly with an empty
        // user id.
        if (isLoginInt == 1 && skipProjectChooseString == null && name == null) {
            syncManager.loadExamList();
        } else {
            syncManager.loadConfig(DailyLearnApp.storePrefs.getString("unique_user_id", ""), isLoginInt);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        NBSApplicationStateMonitor.getInstance().activityStopped();
    }

    @Override
    public void requestCompleted(JSONObject response, String tag) {

        // Replies with no keys are dropped. Each tag check below is a separate if, and a
        // JSONException from any of them is caught by the outer catch.
        if (response.length() == 0) {
            return;
        }

        try {

            if (tag.equals("userInfo")) {

                // The id is saved only if none is stored. If the reply lacks "unique_user_id",
                // getString throws and userInfo is left unset.
                if (DailyLearnApp.storePrefs.getString("unique_user_id", "").equals("")) {
                    SharedPreferences.Editor userInfoEditor = DailyLearnApp.storePrefs.edit();
                    userInfoEditor.putString("unique_user_id", response.getString("unique_user_id"));
                    userInfoEditor.commit(); // 存储用户信息
                }

                DailyLearnApp.userInfo = response;

            }

            if (tag.equals("config")) {

                // The config reply replaces the whole dailyCache object, so the "sharelist" and
                // "alertList" entries from onCreate remain only if the reply itself contains them.
                if (response != null) {

                    // 公共信息在全局缓存一份
                    DailyLearnApp.dailyCache = response;

                    // 获取设置首页
                    String homePage = DailyLearnApp.storePrefs.getString("homePage", "");

                    // The plan page waits for the plan list when logged in with the plan set up, and
                    // otherwise loads homepage page 1 as any other value does. The daily page opens
                    // the main screen now.
                    if (homePage.equals("上岸计划")) {

                        if (DailyLearnApp.storePrefs.getBoolean("isLogin", false) &&
                                DailyLearnApp.storePrefs.getBoolean("finishPlanInit", false)) {
                            syncManager.loadPlanList(
                                    DailyLearnApp.storePrefs.getString("unique_user_id", ""), 1);
                        } else {
                            syncManager.loadHomepage(1);
                        }

                    } else if (homePage.equals("每日一面")) {

                        if (!fromZhibokePush) {

                            Intent intent = new Intent(this, MainDrawerActivity.class);
                            if (localPushSwitch != null && !localPushSwitch.equals("")) {
                                intent.putExtra("Switch", localPushSwitch);
                            }
                            startActivity(intent);
                        }
                        // keepSplash keeps this activity alive for a single completion: it is
                        // cleared here, so the next completion finishes the splash.
                        if (!DailyLearnApp.keepSplash) {

                            finish();

                        } else {
                            DailyLearnApp.keepSplash = false;
                        }

                    } else {

                        syncManager.loadHomepage(1);
                    }

                }

            }

            // Flattens the reply into one list. An "interview" object becomes a built entry whose
            // "interview" value is that object serialized as a string, followed by every "guojia"
            // entry and then every "difang" entry. For example, 1 interview, 2 guojia and 1 difang
            // give 4 entries, with the built one first.
            if (tag.equals("examList")) {

                // 拼接一层jsonObject, 先判断面试，再分国家公务员，地方公务员
                JSONArray jsonArr = new JSONArray();
                try {

                    if (response.has("interview")) {
                        JSONObject mianshiObject = new JSONObject();
                        mianshiObject.put("name", "面试");
                        mianshiObject.put("interview", response.getJSONObject("interview").toString());
                        jsonArr.put(mianshiObject);
                    }

                    if (response.has("guojia")) {
                        JSONArray guojiaJsonArrTemp = response.getJSONArray("guojia");
                        for (int i = 0; i < guojiaJsonArrTemp.length(); i++) {
                            jsonArr.put(guojiaJsonArrTemp.getJSONObject(i));
                        }
                    }

                    if (response.has("difang")) {
                        JSONArray difangJsonArrTemp = response.getJSONArray("difang");
                        for (int i = 0; i < difangJsonArrTemp.length(); i++) {
                            jsonArr.put(difangJsonArrTemp.getJSONObject(i));
                        }
                    }

                    // The splash is not finished on this path; ProjectChooseActivity opens on top,
                    // and the plan-list reply below may still open MainDrawerActivity.
                    DailyLearnApp.shareHistoryCache = jsonArr;
                    Intent projectChoose = new Intent(this, ProjectChooseActivity.class);
                    projectChoose.putExtra("chooseOne", "");
                    startActivity(projectChoose);

                    if (DailyLearnApp.storePrefs.getBoolean("isLogin", false) &&
                            DailyLearnApp.storePrefs.getBoolean("finishPlanInit", false)) {
                        syncManager.loadPlanList(DailyLearnApp.storePrefs.getString("unique_user_id", ""), 1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void requestCompleted(JSONArray jsonArrays, String tag) {

        // Empty arrays are ignored. Any exception in the handlers is caught and printed, so a
        // failure leaves the splash on screen.
        if (jsonArrays.length() == 0) {
            return;
        }

        try {

            // The homepage reply opens the main screen (unless a live-class push already did) and
            // caches the list as tab 1's history.
            if (tag.equals("homepage")) {

                if (!fromZhibokePush) {
                    Intent intent = new Intent(this, MainDrawerActivity.class);
                    if (localPushSwitch != null && !localPushSwitch.equals("")) {
                        intent.putExtra("Switch", localPushSwitch);
                    }
                    startActivity(intent);
                }

                if (jsonArrays != null) {
                    DailyLearnApp.currentTab = 1;
                    DailyLearnApp.historyCache = jsonArrays;
                }

                if (!DailyLearnApp.keepSplash) {
                    finish();
                } else {
                    DailyLearnApp.keepSplash = false;
                }

            }

            if (tag.equals("planList")) {

                // Only the first element is used. Its "score", when present, becomes the study
                // plan's base score.
                DailyLearnApp.studyPlan = jsonArrays.getJSONObject(0);

                if (DailyLearnApp.studyPlan.has("score")) {
                    DailyLearnApp.studyPlanBaseScore = DailyLearnApp.studyPlan.getString("score");
                }

                // Navigation here matches the homepage branch, so either load path ends the splash
                // in the same way.
                if (!fromZhibokePush) {
                    Intent intent = new Intent(this, MainDrawerActivity.class);
                    if (localPushSwitch != null && !localPushSwitch.equals("")) {
                        intent.putExtra("Switch", localPushSwitch);
                    }
                    startActivity(intent);
                }

                if (!DailyLearnApp.keepSplash) {
                    finish();
                } else {
                    DailyLearnApp.keepSplash = false;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Failed requests are not handled, so no navigation happens from an error.
     */
    @Override
    public void requestEndedWithError(VolleyError error) {

    }

}
