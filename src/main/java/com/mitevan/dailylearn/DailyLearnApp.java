/*
 * Sets up the app's services when the process starts and holds shared static state. onCreate
 * initialises Parse and its push callback, reads the area and exam codes from the
 * "dailylearn_store" preferences file, and registers Parse installation channels once. It then
 * starts AppInitializer, TCAgent and ActiveAndroid and reads the version name. The caches,
 * preference handles, flags and session fields are public statics that any screen may read or
 * replace, and nothing here synchronises them. putEventParam builds up per-event parameters in
 * eventParams, while logFlurryEvent sends a one-parameter event straight to Flurry.
 */
package com.mitevan.dailylearn;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.activeandroid.ActiveAndroid;
import com.mitevan.dailylearn.activity.MainDrawerActivity;
import com.mitevan.dailylearn.activity.SplashActivity;
import com.mitevan.dailylearn.utils.AppInitializer;
import com.flurry.android.FlurryAgent;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.PushService;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyLearnApp extends Application {

    /**
     * These caches start as empty JSON containers, so readers get an empty array or object rather
     * than null until real data is stored.
     */
    public static JSONArray topicsCache = new JSONArray();
    public static JSONArray favoritesCache = new JSONArray();
    public static JSONArray wrongsCache = new JSONArray();
    public static JSONArray historyCache = new JSONArray();
    public static JSONArray shareHistoryCache = new JSONArray();
    public static JSONObject dailyCache = new JSONObject();
    public static JSONObject studyPlan = new JSONObject();
    public static IWXAPI wxApi;
    public static SharedPreferences storePrefs = null;
    public static SharedPreferences userPrefs = null;
    public static SharedPreferences cachePrefs = null;
    /**
     * Filled in onCreate from the "areaCode" and "code" preference keys; it stays empty when a key
     * is absent.
     */
    public static String areaCode = "";
    public static String examCode = "";
    /**
     * Maps an event name to its own map of parameter name to value; in this class it is written
     * only through putEventParam.
     */
    public static HashMap<String, Map<String, String>> eventParams = new HashMap<String, Map<String, String>>();
    public static int launchCount = 0;
    public static boolean isFirstLaunch = false;
    public static JSONObject userInfo = new JSONObject();
    public static MainDrawerActivity mainDrawerActivity;
    public static boolean isStoreSynced = false;
    public static boolean isHistorySynced = false;
    public static boolean isFavoriteSynced = false;
    public static String sessionToken = null;
    public static JSONObject settings = new JSONObject();
    public static String studyPlanBaseScore = "-1";
    /**
     * Set at the end of onCreate; it stays null if the package lookup fails.
     */
    public static String appVersionName;
    public static String shareUrl;
    public static String shareTitle;
    public static String shareContent;
    public static int currentTab;
    public static boolean isDebugMode = false;
    public static SplashActivity splashActivity;
    public static JSONArray exercisesCache = new JSONArray();
    /** Set by a screen opened over the splash so that the splash stays for one navigation. */
    public static boolean keepSplash = false;
    public static JSONArray liveCourseList = new JSONArray();
    public static boolean planConfirmed = false;

    /**
     * 向事件参数表中添加事件参数
     * @param eventName 事件名字
     * @param paramName 参数名字
     * @param paramValue 参数值
     */
    public static void putEventParam(String eventName, String paramName, String paramValue) {

        // Any exception is swallowed without logging, and the parameter is then simply not
        // recorded.
        try {

            // A fresh map is used unless the event already holds a HashMap; an entry of any other
            // Map type is replaced, which drops its earlier parameters.
            Map<String, String> params = new HashMap<String, String>();

            if (eventParams.containsKey(eventName))
                if (eventParams.get(eventName) instanceof HashMap<?, ?>)
                    params = (HashMap<String, String>) eventParams.get(eventName);

            // Putting the map back covers the new-event case, and for an existing HashMap it
            // re-stores the same object. Reusing a parameter name overwrites its value:
            // ("open","src","a") followed by ("open","src","b") leaves src=b.
            params.put(paramName, paramValue);
            eventParams.put(eventName, params);
        } catch (Exception e) {
        }

    }

    /**
     * Flurry event log
     */
    public static void logFlurryEvent(String eventName, String paramName, String paramValue) {

        // Each call sends exactly one name-value pair with the event.
        Map<String, String> params = new HashMap<String, String>();
        params.put(paramName, paramValue);
        FlurryAgent.logEvent(eventName, params);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        /**
         * 初始化 parse 后台
         */
        Parse.initialize(this, getString(R.string.parse_appid), getString(R.string.parse_clientkey));

        /**
         * 使Android默认使用Parse作为推送服务
         */
        PushService.setDefaultPushCallback(this, SplashActivity.class);

        // Records a custom "onCreate" event with an empty value on every process start.
        StatService.trackCustomEvent(this, "onCreate", "");

        // The file is read directly here rather than through storePrefs, which is still null at
        // startup.
        SharedPreferences prefs = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
        areaCode = prefs.getString("areaCode", "");
        examCode = prefs.getString("code", "");
        // The isParsed flag stays 0 until the channel list has been written, so the installation
        // check below runs on every start until then.
        int isParsed = prefs.getInt("isParsed", 0);

        if (isParsed == 0) {

            try {

                // This relies on Parse.initialize above, so the block must stay after it.
                ParseInstallation installation = ParseInstallation.getCurrentInstallation();

                // Only an installation with no channels array gets the one-element list [""]. One
                // that already has channels is left alone, and because isParsed is not set in that
                // case, the check runs again next start.
                if (installation.getJSONArray("channels") == null) {

                    JSONArray list = new JSONArray();
                    list.put(0, "");
                    installation.put("channels", list);
                    // The save runs in the background, so the flag below is committed whether or
                    // not the upload later succeeds.
                    installation.saveInBackground();

                    SharedPreferences.Editor edtPrefs = prefs.edit();
                    edtPrefs.putInt("isParsed", 1);
                    // commit() writes synchronously, so the flag is on disk before startup
                    // continues.
                    edtPrefs.commit();
                }
            } catch (JSONException e) {
                // A JSONException here skips the flag write, and the attempt repeats on the next
                // launch.
                e.printStackTrace();
            }
        }

        AppInitializer.init(this);
        TCAgent.init(this);

        // ActiveAndroid init
        try {
            // A failure here is only printed and startup continues; the db stores shown catch
            // their own query exceptions and return null.
            ActiveAndroid.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // On NameNotFoundException, appVersionName keeps its previous value, which is null in
            // a fresh process.
            appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
