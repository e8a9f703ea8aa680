/*
 * Holds the login state that the login screens and the rest of the app share. Static fields and a
 * private SharedPreferences file named "login" keep the id, token, contact fields and login flag,
 * while the full user and exam JSON live in the record read and written through UserDAO. init must
 * run first, because most static readers use mSharedPreferences without a null check and migration
 * writes into it. Server replies come back through dealResp, dealOpenCourseResp or this instance's
 * requestCompleted, and a successful login flows through saveToLocal, which selects the user's
 * database and then calls executeSave to fill both stores; logout paths call cleanLocalData and
 * switch back to the "guest" database.
 */
package com.mitevan.lib_login.model.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mitevan.lib_basic.ActiveAndroidManager;
import com.mitevan.lib_basic.DownloadAsyncTask;
import com.mitevan.lib_basic.FileManager;
import com.mitevan.lib_basic.GeTuiManager;
import com.mitevan.lib_basic.GlobalSettingManager;
import com.mitevan.lib_basic.ImageManager;
import com.mitevan.lib_basic.StatisticsManager;
import com.mitevan.lib_basic.TDManager;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.UmengManager;
import com.mitevan.lib_basic.Utils;
import com.mitevan.lib_basic.YaoguoDateUtils;
import com.mitevan.lib_basic.ZhugeManager;
import com.mitevan.lib_basic.bean.LibBasicConfig;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.mitevan.lib_login.LoginConstants;
import com.mitevan.lib_login.R;
import com.mitevan.lib_login.activity.BindingMobileActivity;
import com.mitevan.lib_login.activity.BindingSmsCodeActivity;
import com.mitevan.lib_login.activity.EmailResetPwdActivity;
import com.mitevan.lib_login.activity.ExamChangeActivity;
import com.mitevan.lib_login.activity.LoginActivity;
import com.mitevan.lib_login.activity.LoginBaseActivity;
import com.mitevan.lib_login.activity.MobileRegisterActivity;
import com.mitevan.lib_login.activity.MobileResetPwdActivity;
import com.mitevan.lib_login.activity.RegisterSmsCodeActivity;
import com.mitevan.lib_login.model.db.User;
import com.mitevan.lib_login.model.db.UserDAO;
import com.mitevan.lib_login.model.netdata.IsUserExistsResp;
import com.mitevan.lib_login.model.netdata.IsUserMergedResp;
import com.mitevan.lib_login.model.netdata.LoginResponseModel;
import com.mitevan.lib_login.model.netdata.UserExamInfoModel;
import com.mitevan.lib_login.model.netdata.UserInfoModel;
import com.mitevan.lib_login.model.netdata.UserInfoResp;
import com.mitevan.lib_login.volley.LoginParamBuilder;
import com.mitevan.lib_login.volley.LoginRequest;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the RequestCallback for its own LoginRequest, so replies to calls made through
 * mLoginRequest arrive in requestCompleted and requestEndedWithError below. The static members
 * work without any instance once init has run.
 */
public class LoginModel implements RequestCallback, LoginConstants {

    /**
     * Built in each constructor with this model as the callback. getUserInfo, isUserMerged,
     * getSmsCode and getGiftCourse calls go through it, unlike the static helpers, which each
     * build a LoginRequest of their own from an Activity.
     */
    private LoginRequest mLoginRequest;
    /**
     * Set by initSharedPreferences and read by almost every static method. getUserId,
     * getUserToken, isLogin and similar getters dereference it directly, so they fail if called
     * before init. getPasswordToken, hadLogin and the time stamp helpers return their defaults
     * while it is still null.
     */
    public static SharedPreferences mSharedPreferences = null;
    /**
     * Same value that setLogout and setLogoutWithoutFinish pass as a literal to
     * ActiveAndroidManager.setDatabase.
     */
    public static final String DEFAULT_DB_NAME = "guest";
    /**
     * Filled by initAppType from the package name. It stays empty when the package contains none
     * of the three known markers, and in that case cleanLocalData keeps guest_id.
     */
    public static String mAppType = "";
    /**
     * Stays empty if the package manager cannot find this app's own package.
     */
    public static String mAppVersion = "";
    /**
     * Client id taken from GeTuiManager during init; only initCid assigns it in this class.
     */
    public static String mCid = "";
    /**
     * Name of the SharedPreferences file behind mSharedPreferences; logins stored under another
     * name would not be found by any getter here.
     */
    private static final String CACHE_LOGIN = "login";
    /**
     * Key shared by savePasswordToken and getPasswordToken. executeSave and cleanLocalData write
     * the same key as a literal, so the two spellings must stay equal.
     */
    private static final String CACHE_USER_PASSWORD_TOKEN = "user_password_token";
    /**
     * Set true by the get_user_info handler when the server reports a changed password, and reset
     * to false by executeSave whenever a password token arrives.
     */
    private static final String CACHE_USER_PASSWORD_IS_CHANGE = "user_password_is_change";
    /**
     * Holds a millisecond value, since getRegisterGiftCourse subtracts it from
     * System.currentTimeMillis.
     */
    private static final String TIME_STAMP = "time_stamp";
    /** 登录时密码错误的次数 */
    public static int mPwdErrorCount = 0;
    /** 登录相关页面实例 */
    public LoginBaseActivity mActivity;
    /**
     * Either a plain Context or the same LoginBaseActivity as mActivity. The is_user_merged and
     * get_user_info reply handlers cast it to Activity, so those requests need an Activity-based
     * model.
     */
    private Context mContext;
    /**
     * Replaced on each obtainUserInfo call, so only the most recent caller is told when
     * get_user_info finishes.
     */
    private ObtainUserInfoListener mObtainUserInfoListener;

    /**
     * Called with true after fresh user data have been saved, and with false on a failed reply or
     * a network error. A reply saying the password changed calls neither.
     */
    public interface ObtainUserInfoListener {
        void onComplete(boolean success);
    }

    /**
     * Used where no login screen is involved. mActivity stays null, so the WeChat and Weibo click
     * handlers, the establishCourse toast and getRegisterGiftCourse need the other constructor.
     */
    public LoginModel(Context context) {
        mContext = context;
        mLoginRequest = new LoginRequest(mContext, this);
    }

    /**
     * Keeps the activity both as context and as mActivity, which the social login handlers use for
     * the loading indicator and for the activity's own mLoginRequest.
     */
    public LoginModel(LoginBaseActivity activity) {
        mContext = activity;
        mActivity = activity;
        mLoginRequest = new LoginRequest(mContext, this);
    }

    /**
     * Must be called before any other static method. The SharedPreferences setup comes first
     * because migration writes into it, and the app type, version and client id are cached in
     * static fields for later use.
     */
    public static void init(Context context) {
        initSharedPreferences(context);
        initAppType(context);
        initAppVersion(context);
        initCid(context);

        // Runs after initSharedPreferences so the copied keys land in the "login" file.
        migration(context);
    }

    private static void initCid(Context context) {
        mCid = GeTuiManager.getClientid(context);
    }

    /**
     * 数据迁移代码
     */
    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    private static void migration(Context context) {
        // Copies an older app-specific preference store into the "login" file, choosing the source
        // by package name. Each branch reads the keys that store used and writes them under this
        // class's key names with commit, so the data are on disk before init returns.
        String appPackageName = context.getPackageName();
        // Matched by substring, so any package name containing "dailylearn" takes this branch,
        // while the other two branches need the exact package name.
        if (appPackageName.contains("dailylearn")) {    // dailylearn
            String prePath = context.getFilesDir().getParentFile().getAbsolutePath() +
                    File.separator + "shared_prefs" + File.separator +
                    "dailylearn_store.xml";

            // Without the old XML file under shared_prefs there is nothing to copy, and
            // getSharedPreferences below would only return an empty store.
            if (!(new File(prePath).exists())) {
                return;
            }

            SharedPreferences preSP = context.
                    getSharedPreferences("dailylearn_store",
                            Context.MODE_PRIVATE);

            // An empty unique_user_id means no login was stored, so the "login" file is left
            // untouched.
            String user_id = preSP.getString("unique_user_id", "");
            if (user_id.length() == 0) {
                return;
            }
            // Copying happens only when the old store has this flag set to true. No marker is
            // written afterwards, so the same values are copied again on every init while the flag
            // stays set.
            if (preSP.getBoolean("V2.16.1_migration", false)) { // 登录信息是否已迁移过
                String user_token = preSP.getString("user_token", "");
                String user_email = preSP.getString("userEmail", "");
                String user_wb = preSP.getString("socialLogin_weibo_id", "");
                String user_wx = preSP.getString("socialLogin_weixin_id", "");
                String user_mobile_num = preSP.getString("user_mobile", "");

                // Marked as logged in unconditionally, since a non-empty user id was found above.
                // The old email and social ids are kept so getPreLoginName and
                // checkPreOAuthLoginType can use them.
                SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                mEditor.putBoolean("is_login", true);
                mEditor.putString("user_id", user_id);
                mEditor.putString("user_token", user_token);
                mEditor.putString("user_mobile", user_mobile_num);
                mEditor.putString("user_email", user_email);
                mEditor.putString("user_wb_id", user_wb);
                mEditor.putString("user_wx_id", user_wx);
                mEditor.commit();
            }
        } else if ("com.mitevan.dailyplan".equals(appPackageName)){   // dailyplan
            String prePath = context.getFilesDir().getParentFile().getAbsolutePath() +
                    File.separator + "shared_prefs" + File.separator +
                    "dailyplan_store.xml";

            if (!(new File(prePath).exists())) {
                return;
            }

            SharedPreferences preSP = context.
                    getSharedPreferences("dailyplan_store",
                            Context.MODE_PRIVATE);

            // is_deprecated is this branch's one-time marker and is written below after the copy.
            if (preSP.getBoolean("is_deprecated", false)) {
                return;
            }

            String guest_id = preSP.getString("guest_id", "");
            String user_id = preSP.getString("user_id", "");
            String user_token = preSP.getString("user_token", "");
            String user_mobile = preSP.getString("user_mobile", "");
            boolean is_login = preSP.getBoolean("is_login", false);

            // Unlike the dailylearn branch, the old is_login value is carried over as stored.
            // guest_id is copied too, and cleanLocalData clears it only for the dailyplan app
            // type.
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putString("guest_id", guest_id);
            mEditor.putString("user_id", user_id);
            mEditor.putString("user_token", user_token);
            mEditor.putString("user_mobile", user_mobile);
            mEditor.putBoolean("is_login", is_login);
            mEditor.commit();

            // Marks the old store so the next init returns early at the is_deprecated check.
            SharedPreferences.Editor oldEditor = preSP.edit();
            oldEditor.putBoolean("is_deprecated", true);
            oldEditor.commit();

        } else if ("com.mitevan.quizbank".equals(appPackageName)) {    // quizbank

            // There is no file check here. Reading a store that does not exist yields the
            // defaults, and the condition below then stops the copy.
            SharedPreferences preSP = context.
                    getSharedPreferences("quizbank_store",
                            Context.MODE_PRIVATE);

            // One-time marker for this branch, written at its end.
            if (preSP.getBoolean("is_login_migration", false)) {
                return;
            }

            String user_id = preSP.getString("user_id", "");
            String user_token = preSP.getString("user_token", "");
            String user_mobile = preSP.getString("user_mobile", "");
            boolean is_login = preSP.getBoolean("is_login", false);

            // Skips only when there is neither a user id nor a login flag. The marker is not set
            // in that case, so the check repeats on later inits.
            if (user_id.length() == 0 && !is_login) {
                return;
            }

            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putString("user_id", user_id);
            mEditor.putString("user_token", user_token);
            mEditor.putString("user_mobile", user_mobile);
            mEditor.putBoolean("is_login", is_login);
            mEditor.commit();

            SharedPreferences.Editor oldEditor = preSP.edit();
            oldEditor.putBoolean("is_login_migration", true);
            oldEditor.commit();
        }
    }

    /**
     * Leaves mAppVersion empty when the lookup fails; the exception is swallowed so init still
     * completes.
     */
    private static void initAppVersion(Context context) {
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            mAppVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * The first match wins, in the order dailylearn, quizbank, dailyplan. A package containing
     * none of them leaves mAppType unchanged.
     */
    private static void initAppType(Context context) {
        String applicationPackageName = context.getPackageName();

        if (applicationPackageName != null) {
            // 获取平台类型
            if (applicationPackageName.contains("dailylearn")) {
                mAppType = "dailylearn";
            } else if (applicationPackageName.contains("quizbank")) {
                mAppType = "quizbank";
            } else if (applicationPackageName.contains("dailyplan")) {
                mAppType = "dailyplan";
            }
        }
    }

    /**
     * 以 key 的 MD5 值为密钥对字符逐位相加后进行 Base64 编码
     */
    public static String encrypt(String message, String key) {

        String result = "";
        byte[] data;

        try {
            MessageDigest md;
            // The key is reduced to its MD5 digest written as lowercase hex. BigInteger drops
            // leading zero digits, so the loop below pads the hex back to the full 32 characters.
            md = MessageDigest.getInstance("MD5");
            md.update(key.getBytes(), 0, key.length());
            result = new BigInteger(1, md.digest()).toString(16);
            while (result.length() < 32) {
                result = "0" + result;
            }

            int message_length = message.length();
            int key_length = result.length();
            StringBuilder mi = new StringBuilder();

            // Builds a key stream as long as the message by repeating the 32 hex characters. For
            // example, a 40-character message uses key characters 0 to 31 and then 0 to 7 again.
            for (int i = 0, j = 0; i < message_length; i++, j++) {
                if (j == key_length) {
                    j = 0;
                }
                mi.append(result.charAt(j));
            }

            result = "";
            int firstString;
            int secondString;
            // Each output char is the message char plus the key char, wrapped into 0..255. For
            // example, 'z' (122) plus 'f' (102) gives 224, and a char of code 200 plus 'f' gives
            // 302 % 256 = 46.
            for (int i = 0; i < message_length; i++) {
                firstString = message.charAt(i);
                secondString = mi.charAt(i);
                result += Character.toString((char) ((firstString + secondString) % 256));
            }
            try {
                // Every char is below 256, so ISO-8859-1 turns each one into exactly one byte and
                // the byte array has the message's length. Base64.DEFAULT wraps long output with
                // line breaks and ends it with a newline.
                data = result.getBytes("ISO-8859-1");
                return Base64.encodeToString(data, Base64.DEFAULT);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
        }

        // Reached only when MD5 or ISO-8859-1 is unavailable, so callers receive an empty string
        // rather than an exception.
        return "";
    }

    /**
     * 点击微信登陆按钮
     */
    public View.OnClickListener weixinOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dealWeixinOnClick();
        }

    };

    /**
     * Starts WeChat login in two steps. doOauthVerify authorizes, then its success callback calls
     * getPlatformInfo to fetch uid, name and iconurl, which are sent as a social login of type
     * "2". Every failure or cancel path hides the loading indicator shown at the start, while
     * success leaves it up for the login request. Needs mActivity, so the model must be built from
     * a LoginBaseActivity.
     */
    public void dealWeixinOnClick() {
        // Checked first so no authorization is attempted without the WeChat client; the user gets
        // a toast instead.
        if(!isWXAppInstalled(mActivity)) {
            Toast.makeText(mActivity, "请安装微信客户端", Toast.LENGTH_SHORT).show();

        } else {
            mActivity.showLoading();

            UmengManager.getUMShareAPI(mActivity).doOauthVerify(mActivity,
                    SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA platform) {

                        }

                        @Override
                        public void onComplete(SHARE_MEDIA platform, int action,
                                               Map<String, String> data) {
                            UmengManager.getUMShareAPI(mActivity).
                                    getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN,
                                            new UMAuthListener() {
                                                @Override
                                                public void onStart(SHARE_MEDIA platform) {

                                                }

                                                @Override
                                                public void onComplete(SHARE_MEDIA platform, int action,
                                                                       Map<String, String> data) {
                                                    try {
                                                        String wxId = data.get("uid");
                                                        String wxNickname = data.get("name");
                                                        String thirdAvatar = data.get("iconurl");
                                                        // Sent through the activity's own mLoginRequest
                                                        // rather than this model's, so the reply goes to
                                                        // whatever callback that request was built with. The
                                                        // fourth field is passed empty, and the channel
                                                        // comes from LibBasicConfig.
                                                        mActivity.mLoginRequest.weixinLogin(
                                                                LoginParamBuilder.
                                                                        socialLoginParams(
                                                                                "2", wxId, wxNickname,
                                                                                "", thirdAvatar,
                                                                                LibBasicConfig.channel
                                                                        )
                                                        );
                                                        UmengManager.onEvent(mActivity, "WXLogin");

                                                    } catch (Exception e) {
                                                        // Any exception while reading the profile map or
                                                        // building the request only hides the loading
                                                        // indicator; no message is shown.
                                                        mActivity.hideLoading();
                                                    }
                                                }

                                                @Override
                                                public void onError(SHARE_MEDIA platform, int action,
                                                                    Throwable err) {
                                                    mActivity.hideLoading();
                                                }

                                                @Override
                                                public void onCancel(SHARE_MEDIA platform, int action) {
                                                    mActivity.hideLoading();
                                                }
                                            });

                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, int action, Throwable err) {
                            mActivity.hideLoading();
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform, int action) {
                            mActivity.hideLoading();
                        }
                    });

            // Logged as soon as authorization starts, before any callback runs, so it counts
            // attempts. The "WXLogin" event above counts only requests that were actually sent.
            UmengManager.onEvent(mActivity, "WX");
        }
    }

    /**
     * 点击微博登陆按钮
     */
    public View.OnClickListener weiboOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dealWeiboOnClick();
        }
    };

    /**
     * Same two-step flow as dealWeixinOnClick, but for Weibo, sending social login type "1". There
     * is no installed-client check, so authorization starts immediately.
     */
    public void dealWeiboOnClick() {
        if (mActivity != null) {
            mActivity.showLoading();
        }
        UmengManager.getUMShareAPI(mActivity).doOauthVerify(mActivity,
                SHARE_MEDIA.SINA, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int action,
                                           Map<String, String> data) {
                        UmengManager.getUMShareAPI(mActivity).
                                getPlatformInfo(mActivity,
                                        SHARE_MEDIA.SINA,
                                        new UMAuthListener() {
                                            @Override
                                            public void onStart(SHARE_MEDIA platform) {

                                            }

                                            @Override
                                            public void onComplete(SHARE_MEDIA platform, int action,
                                                                   Map<String, String> data) {
                                                try {
                                                    String wbId = data.get("uid");
                                                    String wbNickname = data.get("name");
                                                    String thirdAvatar = data.get("iconurl");
                                                    // Uses the activity's own LoginRequest, as the
                                                    // WeChat path does. A failure while building the
                                                    // request only hides the loading indicator.
                                                    mActivity.mLoginRequest.weiboLogin(
                                                            LoginParamBuilder.
                                                                    socialLoginParams(
                                                                            "1", wbId, wbNickname,
                                                                            "", thirdAvatar,
                                                                            LibBasicConfig.channel
                                                                    )
                                                    );
                                                    UmengManager.onEvent(mActivity, "WBLogin");

                                                } catch (Exception e) {
                                                    mActivity.hideLoading();
                                                }
                                            }

                                            @Override
                                            public void onError(SHARE_MEDIA platform, int action,
                                                                Throwable err) {
                                                mActivity.hideLoading();
                                            }

                                            @Override
                                            public void onCancel(SHARE_MEDIA platform, int action) {
                                                mActivity.hideLoading();
                                            }
                                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int action, Throwable err) {
                        mActivity.hideLoading();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int action) {
                        mActivity.hideLoading();
                    }
                });

        // Counted on every tap, before the authorization outcome is known.
        UmengManager.onEvent(mActivity, "WB");
    }

    /**
     * 是否是第三方登陆
     */
    public static boolean checkIsSocialUser() {
        // Parses the stored user JSON with a fresh Gson. Returns true when either the Weibo or the
        // WeChat id is non-empty, and false when there is no stored user or the JSON parses to
        // null.
        boolean isSocial = false;
        Gson gson;
        UserInfoModel userInfoModel;
        User user = UserDAO.findById();
        if (user != null) {
            gson = new Gson();
            userInfoModel = gson.fromJson(user.user, UserInfoModel.class);
            if (userInfoModel != null) {
                String wx = userInfoModel.getWeixin();
                String wb = userInfoModel.getWeibo();
                isSocial = (wb != null && !wb.equals("")) ||
                        (wx != null && !wx.equals(""));
            }
        }

        return isSocial;
    }

    /**
     * 获取用户 id: user_id
     */
    public static String getUserId() {
        // Reads the "login" file, not the UserDAO record. An empty string means no user id was
        // stored or cleanLocalData cleared it.
        return mSharedPreferences.getString("user_id", "");
    }

    /**
     * 获取游客 id: guest_id
     */
    public static String getGuestId() {
        // Among the code here, only the dailyplan migration writes guest_id, and cleanLocalData
        // clears it only for that app type.
        return mSharedPreferences.getString("guest_id", "");
    }

    /**
     * 获取用户令牌: user_token
     */
    public static String getUserToken() {
        return mSharedPreferences.getString("user_token", "");
    }

    /**
     * 获取用户手机号: user_mobile
     */
    public static String getUserMobile() {
        // Unlike getUserId, this reads the mobile number from the stored user JSON, so it follows
        // executeSave and updateMobileNum rather than the user_mobile preference. Any missing
        // piece yields an empty string.
        User user = UserDAO.findById();
        if (user == null) {
            return "";
        }
        UserInfoModel uim = GsonManager.getModel(user.user, UserInfoModel.class);
        if (uim == null) {
            return "";
        }
        return uim.getMobile_num() == null ? "" : uim.getMobile_num();
    }

    /**
     * 获取用户头像: user_avatar
     */
    public static String getUserAvatar() {
        // Returns an empty string when there is no stored user, the JSON parses to null, or the
        // avatar field is null.
        User user = UserDAO.findById();
        if (user == null) {
            return "";
        }
        UserInfoModel uim = GsonManager.getModel(user.user, UserInfoModel.class);
        if (uim == null) {
            return "";
        }
        return uim.getAvatar() == null ? "" : uim.getAvatar();
    }

    /**
     * 获取用户学号: sno
     */
    public static String getSno() {
        User user = UserDAO.findById();
        if (user == null) {
            return "";
        }
        UserInfoModel uim = GsonManager.getModel(user.user, UserInfoModel.class);
        // String.valueOf turns the numeric sno into text, so a stored 0 becomes "0" rather than an
        // empty string.
        return uim == null ? "" : String.valueOf(uim.getSno());
    }

    /**
     * 获取用户昵称
     */
    public static String getNickName() {
        User user = UserDAO.findById();
        if (user == null) {
            return "";
        }
        UserInfoModel uim = GsonManager.getModel(user.user, UserInfoModel.class);
        // Returns an empty string only when there is no user or model; a null nickname in the
        // model is returned as null.
        return uim == null ? "" : uim.getNickname();
    }

    /**
     * 判断用户是否选择了考试项目,防止第一次安装进入 App 后未选择考试
     * 进行了登录操作
     */
    public static boolean hasExamInfo() {
        UserExamInfoModel uem;
        boolean exists = false;

        User user = UserDAO.findById();
        if (user != null) {
            uem = new Gson().fromJson(user.exam, UserExamInfoModel.class);
            // An exam_id of 0 counts as no exam selected, matching getExamInfo.
            if (uem != null && uem.getExam_id() != 0)
                exists = true;
        }

        return exists;
    }

    /**
     * 获取用户考试项目模型 UserExamInfoModel
     */
    public static UserExamInfoModel getExamInfo() {
        User user = UserDAO.findById();
        if (user != null) {
            UserExamInfoModel uem = GsonManager.getModel(user.exam, UserExamInfoModel.class);
            // Returns null both when nothing is stored and when the stored exam has id 0, so
            // callers can treat null as no selection.
            if (uem != null && uem.getExam_id() != 0) {
                return uem;
            }
        }
        return null;
    }

    /**
     * 获取用户考试项目名称: name
     */
    public static String getUserExamName() {
        UserExamInfoModel uem = getExamInfo();
        return uem == null ? "" : uem.getName();
    }

    /**
     * 该考试项目是否处于面试阶段
     */
    public static boolean isInterviewStage() {
        UserExamInfoModel uem = getExamInfo();
        // False whenever no exam is selected.
        return uem != null && uem.is_interview();
    }

    /**
     * 更新用户考试项目信息
     */
    public static void updateExamInfo(String examStr) {
        // Passes the JSON string straight to UserDAO. The getters above parse it back as
        // UserExamInfoModel, so it must deserialize to that type.
        UserDAO.updateExamInfo(examStr);
    }

    /**
     * 获取用户考试项目代码: code
     */
    public static String getUserExamCode() {
        UserExamInfoModel uem = getExamInfo();
        return uem == null ? "" : uem.getCode();
    }

    /**
     * 获取用户当前 UserInfoModel 信息
     */
    public static UserInfoModel getUserInfoM() {
        User user = UserDAO.findById();
        // Returns null when there is no stored user. Otherwise it returns whatever GsonManager
        // parses from the user JSON, which may also be null.
        return user == null ? null :
                GsonManager.getModel(user.user, UserInfoModel.class);
    }

    /**
     * 获取用户登录状态
     */
    public static boolean isLogin() {
        // Defaults to false when the key was never written. cleanLocalData sets it false, and
        // executeSave sets it true.
        return mSharedPreferences.getBoolean("is_login", false);
    }

    /**
     * 退出登录,跳转到登录页并关闭当前页面
     */
    public static void setLogout(Activity activity) {
        // The logout request is issued first, while the user id and token are still stored. Local
        // data are then cleared and the database switched to the shared "guest" one before
        // LoginActivity opens and the current activity finishes.
        LoginRequest request = new LoginRequest(activity);
        request.userLogout();

        cleanLocalData(); // 清除本地数据
        ActiveAndroidManager.setDatabase("guest", activity);

        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();

        // Quit is reported to TDManager and UmengManager with the same map after navigation has
        // started.
        Map<String, String> map3 = new HashMap<>();
        map3.put("Action", "Quit");
        TDManager.onEvent(activity, "RegLog", "", map3);
        UmengManager.onEvent(activity, "RegLog", map3);
    }

    /**
     * 退出登录并跳转到登录页,不关闭当前页面
     */
    public static void setLogoutWithoutFinish(Activity activity) {
        // Same steps as setLogout, but the current activity is not finished. The get_user_info
        // handler uses this when the password has changed.
        LoginRequest mLoginRequest = new LoginRequest(activity);
        mLoginRequest.userLogout();

        cleanLocalData(); // 清除本地数据
        ActiveAndroidManager.setDatabase("guest", activity);

        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 清除本地化数据
     */
    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public static void cleanLocalData() {

        // Clears the id, token, cached user JSON, login flag and password token with a synchronous
        // commit. user_mobile, user_email and the Weibo and WeChat ids are kept, which lets
        // getPreLoginName and checkPreOAuthLoginType still find the previous account after logout.
        // The user_password_is_change flag is also left as is.
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("user_id", "");
        mEditor.putString("user_token", "");
        mEditor.putString("user", "");
        mEditor.putBoolean("is_login", false);
        mEditor.putString("user_password_token", "");
        // Only dailyplan keeps a guest id in this file, so only that app type loses it on logout.
        if ("dailyplan".equals(mAppType)) {
            mEditor.putString("guest_id", ""); // 清空游客id
        }
        mEditor.commit();
    }

    /**
     * 处理开课接口
     */
    public static void dealOpenCourseResp(BindingSmsCodeActivity activity,
                                          JSONObject jsonData) {
        // Handles the reply to SMS verification on BindingSmsCodeActivity. A success code whose
        // user id matches the current user, or any user id when none is stored yet, is saved
        // locally. A different user id means the phone belongs to another account. A null body
        // does nothing, and a non-success code shows the failure toast.
        if (jsonData != null) {
            LoginResponseModel lrm = GsonManager.getModel(jsonData.toString(),
                    LoginResponseModel.class);

            if (lrm != null && lrm.getResponse_code() == 1) {
                String preUserId = LoginModel.getUserId();
                UserInfoModel uim = lrm.getUser();
                // A success reply without a user id shows nothing and leaves the screen open.
                if (uim != null && uim.getUser_id() != null) {

                    // preUserId is empty after logout or before any login, so any returned account
                    // is accepted in that case.
                    if (uim.getUser_id().equals(preUserId) || preUserId.length() == 0) {

                        boolean isSuccess = saveToLocal(lrm, activity);

                        if (isSuccess) {
                            // Coming from mock_openopencourse, the screen hands result code 1009
                            // with an intent naming BindingMobileActivity back to its caller
                            // before finishing; other callers just finish.
                            if ("mock_openopencourse".equals(activity.mFrom)) {
                                Intent intent = new Intent(activity, BindingMobileActivity.class);
                                activity.setResult(1009, intent);
                                activity.finish();
                            } else {
                                activity.finish();
                            }
                            ToastManager.showToast(activity, "验证成功");
                            Map<String, String> map2 = new HashMap<>();
                            map2.put("Type", "Verify");
                            UmengManager.onEvent(activity, "CodeVerified", map2);
                        } else {
                            ToastManager.showToast(activity, "验证失败");
                        }
                    } else {
                        // On an account mismatch the mock_openopencourse flow just closes.
                        // Elsewhere the user is offered to switch or merge accounts, with an empty
                        // zgFrom, so that dialog sends no zg_from and no tracking events.
                        if("mock_openopencourse".equals(activity.mFrom)){
                            activity.finish();
                        } else {
                            LoginModel.changeUserAccountAlert(activity, LoginModel.
                                    getUserMobile(),"");
                        }
                    }
                }
            } else {
                ToastManager.showToast(activity, "验证失败");
            }
        }
    }

    /**
     * Android 设定头像
     */
    public static void setAvatar(final Activity activity, final ImageView avatar) {
        // Caches the avatar under filesDir/<user id>/avatar.png. An existing file is decoded and
        // shown, falling back to the default drawable if decoding fails. Otherwise the stored
        // avatar URL is first downloaded into that file.
        String basePath = activity.getApplicationContext()
                .getFilesDir().getAbsolutePath() + "/" + LoginModel.getUserId();

        FileManager.mkDir(basePath);
        final String avatarFile = basePath + "/avatar.png";
        File file = new File(avatarFile);

        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(avatarFile);

            if (bm != null) {
                avatar.setImageBitmap(bm);
            } else {
                avatar.setImageResource(R.drawable.login_avatar);
            }

        } else {
            UserInfoModel uim = LoginModel.getUserInfoM();
            if (uim != null) {
                // The fixed "!/sq/300" suffix is appended to the stored URL before download. The
                // string is built before the emptiness check but used only when the URL is
                // non-empty.
                String avatarUrl = uim.getAvatar() + "!/sq/300";
                if (uim.getAvatar() != null && !"".equals(uim.getAvatar())) {
                    // The listener runs after the download task finishes. If the file then exists
                    // but cannot be decoded, the view keeps its current image; if the file is
                    // missing, the default drawable is set. With no stored user model at all, this
                    // method leaves the view unchanged.
                    new DownloadAsyncTask(avatarUrl, avatarFile,
                            new DownloadAsyncTask.FinishListener() {

                                @Override
                                public void onFinished() {
                                    File file = new File(avatarFile);
                                    if (file.exists()) {
                                        Bitmap bm = BitmapFactory.decodeFile(avatarFile);

                                        if (bm != null) {
                                            avatar.setImageBitmap(bm);
                                        }

                                    } else {
                                        avatar.setImageResource(R.drawable.login_avatar);
                                    }
                                }
                            }, null
                    ).execute();
                } else {
                    avatar.setImageResource(R.drawable.login_avatar);
                }
            }
        }
    }

    /**
     * 获取用户头像并显示
     */
    public static void setAvatar(Context context, ImageView avatar) {
        // This overload keeps no local file cache. The URL from the stored user JSON is handed to
        // ImageManager, and an empty URL shows the default drawable.
        String avatarUrl = LoginModel.getUserAvatar();
        if (avatarUrl == null || avatarUrl.length() == 0) {
            avatar.setImageResource(R.drawable.login_avatar);
        } else {
            ImageManager.displayImage(context, avatarUrl, avatar);
        }
    }

    /**
     * 统一处理登录页的请求结果
     */
    public static void dealResp(JSONObject jsonData, String requestName, LoginActivity activity) {

        // Routes by request name: is_user_exists goes to dealIsUserExistsResp, and the four login
        // variants go to dealLoginResp. Any other name only hides the loading indicator, and a
        // null body returns without hiding it.
        if (jsonData != null) {
            if ("is_user_exists".equals(requestName)) {
                IsUserExistsResp iuer = GsonManager.getModel(jsonData.toString(), IsUserExistsResp.class);
                dealIsUserExistsResp(iuer, activity); // 验证用户是否存在

            } else if ("login".equals(requestName) ||
                    "social_login".equals(requestName) ||
                    "weibo_login".equals(requestName) ||
                    "weixin_login".equals(requestName)) {
                LoginResponseModel lrm = GsonManager.getModel(jsonData.toString(), LoginResponseModel.class);
                dealLoginResp(lrm, activity, requestName);

            } else {
                activity.hideLoading();
            }
        }
    }

    /**
     * 处理登录、第三方登录成功后的各种动作
     */
    private static void dealLoginResp(LoginResponseModel lrm,
                                      LoginActivity activity,
                                      String requestName) {
        // On success, weibo_login and weixin_login map to the zg_from values login_wb and login_wx
        // that changeUserAccountAlert recognises; login and social_login pass through unchanged.
        // setLoginSuccess runs first, so hasMobile below already sees the freshly saved user.
        if (lrm != null && lrm.getResponse_code() == 1) { // 请求成功
            if("weibo_login".equals(requestName)){
                setLoginSuccess(lrm, activity, "login_wb");
            } else if("weixin_login".equals(requestName)) {
                setLoginSuccess(lrm, activity, "login_wx");
            } else {
                setLoginSuccess(lrm, activity, requestName);
            }

            // This block is analytics only. A failing JSONObject.put skips the rest of the block
            // but not the RegLog events below.
            JSONObject properties = new JSONObject();
            try {

                if ("weibo_login".equals(requestName)) {
                    properties.put("第三方", "微博");
                    StatisticsManager.track(activity,
                            "2.5-登录页-第三方授权成功", properties);
                } else if ("weixin_login".equals(requestName)) {
                    properties.put("第三方", "微信");
                    StatisticsManager.track(activity,
                            "2.5-登录页-第三方授权成功", properties);
                }

                // Tracked only when the user has a bound mobile. For the plain social_login name,
                // no login method is added to properties2.
                if (hasMobile()) {
                    JSONObject properties2 = new JSONObject();

                    if ("login".equals(requestName)) {
                        properties2.put("登陆方式", "手机号");
                    } else if ("weibo_login".equals(requestName)) {
                        properties2.put("登陆方式", "微博");
                    } else if ("weixin_login".equals(requestName)) {
                        properties2.put("登陆方式", "微信");
                    }
                    properties2.put("页面来源", "登录页");
                    StatisticsManager.track(activity, "2.5-登录成功", properties2);
                }

                // Identifies the user to ZhugeManager with contact ids, nickname, sno and, if
                // present, the exam name from the reply itself rather than from the stored copy.
                UserInfoModel uim = lrm.getUser();
                if (uim != null) {
                    JSONObject jsonAttr = new JSONObject();

                    jsonAttr.put("mobile", uim.getMobile_num());
                    jsonAttr.put("weibo", uim.getWeibo());
                    jsonAttr.put("weixin", uim.getWeixin());
                    jsonAttr.put("qq", uim.getQq());
                    jsonAttr.put("学号", uim.getSno());
                    jsonAttr.put("name", uim.getNickname());

                    UserExamInfoModel uem = lrm.getExam_info();
                    if(uem != null) {
                        jsonAttr.put("考试项目", uem.getName());
                    }

                    ZhugeManager.identify(activity, uim.getUser_id(), jsonAttr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // At most one RegLog action is sent. Login is sent whenever a mobile is bound,
            // whatever the method; otherwise WB or WX is sent for the social variants, and nothing
            // for login or social_login without a mobile.
            Map<String, String> map2 = new HashMap<>();
            if (hasMobile()) {
                map2.put("Action", "Login");
                TDManager.onEvent(activity, "RegLog", "", map2);
                UmengManager.onEvent(activity, "RegLog", map2);

            } else if ("weibo_login".equals(requestName)) {
                map2.put("Action", "WB");
                TDManager.onEvent(activity, "RegLog", "", map2);
                UmengManager.onEvent(activity, "RegLog", map2);

            } else if ("weixin_login".equals(requestName)) {
                map2.put("Action", "WX");
                TDManager.onEvent(activity, "RegLog", "", map2);
                UmengManager.onEvent(activity, "RegLog", map2);
            }

        } else { // 请求出错
            // Failures count wrong passwords only for the plain login name. The first failure
            // shows a toast and raises mPwdErrorCount from 0 to 1, and each later failure while it
            // stays at 1 shows the forgot-password dialog instead. Social failures always show the
            // generic toast. The counter is static, so it outlives the activity instance.
            if (!"login".equals(requestName)) {
                ToastManager.showToast(activity, "登录失败");
            } else if (mPwdErrorCount == 0) {
                ToastManager.showToast(activity, "密码不正确");
                mPwdErrorCount++;
            } else if (mPwdErrorCount == 1) {
                // 第二次密码错误，才显示弹出框
                LoginModel.showForgetPwdAlert(activity, activity.mUsername);
            }

            // The reason is tracked only when the reply parsed to a model; a null model sends no
            // failure event.
            JSONObject properties3 = new JSONObject();
            if (lrm != null) {
                try {
                    properties3.put("原因", lrm.getResponse_msg());

                    if ("weibo_login".equals(requestName)) {
                        properties3.put("第三方", "微博");
                        StatisticsManager.track(activity,
                                "2.5-登录页-第三方授权失败", properties3);
                    } else if ("weixin_login".equals(requestName)) {
                        properties3.put("第三方", "微信");
                        StatisticsManager.track(activity,
                                "2.5-登录页-第三方授权失败", properties3);
                    } else {
                        StatisticsManager.track(activity, "2.5-登录失败", properties3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs on both branches, after setLoginSuccess may already have finished the activity.
        activity.hideLoading();
    }

    /**
     * 处理账号是否存在接口
     */
    public static void dealIsUserExistsResp(IsUserExistsResp iuer, LoginActivity activity) {
        // An existing account triggers the password login with type "0", the username and the
        // activity's already encrypted password, keeping the loading indicator up. An unknown
        // email goes to skipRegister. An unknown mobile number requests a registration SMS and
        // opens RegisterSmsCodeActivity. A name that is neither only hides the indicator. A failed
        // reply offers registration through showUserNonentityAlert.
        if (iuer != null && iuer.getResponse_code() == 1) {  // 判断账号是否存在

            if (iuer.isUser_exists()) {
                activity.mLoginRequest.login(
                        LoginParamBuilder.loginParams("0", activity.mUsername,
                                "", activity.mPwdEncrypt));

            } else {
                activity.hideLoading();    // 隐藏登录等待框

                if (Utils.isEmail(activity.mUsername)) {
                    ToastManager.showToast(activity, "该账号未注册，请使用手机号注册");
                    activity.skipRegister();    // 直接跳过当前页面到注册页;

                } else if (Utils.isMobile(activity.mUsername)) {
                    ToastManager.showToast(activity, "该账号未注册，可直接注册");

                    // 请求验证码
                    activity.mLoginRequest.getSmsCode(
                            LoginParamBuilder.phoneNumParams(activity.mUsername, "reg"));

                    // The SMS request is fired before the next screen opens. The encrypted
                    // password travels with the intent, and the login activity is finished.
                    Intent mIntent = new Intent(activity, RegisterSmsCodeActivity.class);
                    mIntent.putExtra("user_phone", activity.mUsername);
                    mIntent.putExtra("user_pwd", activity.mPwdEncrypt);
                    mIntent.putExtra("sms_code_action", "reg");
                    mIntent.putExtra("zg_from", "login");
                    activity.startActivity(mIntent);
                    activity.finish();

                    Map<String, String> map1 = new HashMap<>();
                    map1.put("Type", "Reg");
                    UmengManager.onEvent(activity, "CodeReq", map1);
                }
            }

        } else {    // 请求出错
            activity.hideLoading();    // 隐藏登录等待框
            showUserNonentityAlert(activity);
        }

    }


    /**
     * Offers registration after a failed is_user_exists reply. For an email, the positive button
     * opens MobileRegisterActivity. Otherwise the plain password must be 6 to 16 characters: a
     * 5-character password shows a toast and closes only the dialog, while an 8-character one
     * requests a registration SMS and passes the encrypted password on.
     */
    private static void showUserNonentityAlert(final LoginActivity activity) {
        AlertDialog altd = new AlertDialog.Builder(activity).setMessage(
                R.string.login_alert_usernonentity_msg).setTitle(
                R.string.alert_title).setPositiveButton(R.string.login_alert_usernonentity_p,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;

                        if (Utils.isEmail(activity.mUsername)) {
                            intent = new Intent(activity, MobileRegisterActivity.class);
                        } else {
                            if (activity.mPwd.length() < 6
                                    || activity.mPwd.length() > 16) {
                                ToastManager.showToast(activity, "密码长度为6-16位");
                                dialog.dismiss();
                                return;
                            } else {
                                // 请求验证码
                                activity.mLoginRequest.getSmsCode(
                                        LoginParamBuilder.phoneNumParams(activity.mUsername, "reg")
                                );

                                intent = new Intent(activity, RegisterSmsCodeActivity.class);
                                intent.putExtra("user_phone", activity.mUsername);
                                intent.putExtra("user_pwd", activity.mPwdEncrypt);
                                intent.putExtra("sms_code_action", "reg");

                                Map<String, String> map3 = new HashMap<>();
                                map3.put("Type", "Reg");
                                UmengManager.onEvent(activity, "CodeReq", map3);
                            }
                        }

                        // Reached by both branches; the login activity is finished after the next
                        // screen starts.
                        activity.startActivity(intent);
                        activity.finish();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.login_alert_usernonentity_n,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        altd.show();
    }

    /**
     * 显示忘记密码弹出框
     */
    public static void showForgetPwdAlert(final Activity activity, final String userName) {
        // dealLoginResp shows this after repeated password failures. The positive button does
        // nothing when userName is null or empty. Otherwise an email calls resetPassword and opens
        // EmailResetPwdActivity, and anything else is treated as a phone number: a resetPswd SMS
        // is requested and MobileResetPwdActivity opened. The current activity is not finished,
        // and both buttons report the choice to StatisticsManager.
        AlertDialog altd = new AlertDialog.Builder(activity).setMessage(
                R.string.login_alert_forgetpwd_msg).setTitle(
                R.string.alert_title).setPositiveButton(R.string.login_alert_forgetpwd_p,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (userName != null &&
                                userName.length() != 0) {
                            Intent intent;

                            if (Utils.isEmail(userName)) { // 邮箱找回密码
                                new LoginRequest(activity).resetPassword(userName);

                                intent = new Intent(activity, EmailResetPwdActivity.class);
                                intent.putExtra("user_email", userName);

                            } else {
                                // 手机验证找回密码
                                new LoginRequest(activity).getSmsCode(
                                        LoginParamBuilder.phoneNumParams(userName, "resetPswd")
                                );

                                intent = new Intent(activity, MobileResetPwdActivity.class);
                                intent.putExtra("user_phone", userName);
                                intent.putExtra("sms_code_action", "resetPswd");
                                intent.putExtra("zg_from", "alert");

                                Map<String, String> map = new HashMap<>();
                                map.put("Type", "Forget");
                                UmengManager.onEvent(activity, "CodeReq", map);
                            }

                            activity.startActivity(intent);
                            dialog.dismiss();

                            Map<String, String> map3 = new HashMap<>();
                            map3.put("Action", "Forget");
                            TDManager.onEvent(activity, "RegLog", "", map3);
                            UmengManager.onEvent(activity, "RegLog", map3);

                            JSONObject properties = new JSONObject();
                            try {
                                properties.put("浮层选择", "找回密码");
                                StatisticsManager.track(activity,
                                        "2.5-想不起密码浮层", properties);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).setNegativeButton(R.string.login_alert_forgetpwd_n,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        JSONObject properties = new JSONObject();
                        try {
                            properties.put("浮层选择", "再试试");
                            StatisticsManager.track(activity,
                                    "2.5-想不起密码浮层", properties);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).create();

        altd.show();
    }

    /**
     * 设置登录成功
     */
    @SuppressLint("CommitPrefEdits")
    public static void setLoginSuccess(LoginResponseModel lrm, Activity activity,
                                       String zgFrom) {

        // 保存数据
        boolean isSuccess = saveToLocal(lrm, activity);
        // saveToLocal must finish before hasMobile, which reads the mobile from the freshly saved
        // user record. A user without a mobile is sent to BindingMobileActivity with zgFrom as
        // zg_from. The calling activity is finished on success either way; on failure it stays
        // open with a toast.
        if (isSuccess) {
            if (hasMobile()) {
                ToastManager.showToast(activity, "登录成功");
                activity.finish();
            } else {
                Intent intent = new Intent(activity, BindingMobileActivity.class);
                intent.putExtra("zg_from", zgFrom);
                activity.startActivity(intent);
                activity.finish();
            }
        } else {
            ToastManager.showToast(activity, "登录失败");
        }
    }

    /**
     * 用户是否绑定过手机号码
     */
    public static boolean hasMobile() {
        // Based on the UserDAO record, not the user_mobile preference; hasCacheMobile checks the
        // preference instead.
        String mobile = getUserMobile();
        return mobile != null && mobile.length() > 0;
    }

    /**
     * 用户是否缓存过手机号码
     */
    public static boolean hasCacheMobile() {
        // Reads the preference that cleanLocalData leaves in place, so it can stay true after
        // logout.
        return (mSharedPreferences != null) &&
                (mSharedPreferences.getString("user_mobile", "").length() > 0);
    }

    /**
     * 登录成功后写入数据库
     */
    public static boolean saveToLocal(LoginResponseModel lrm, Activity activity) {

        boolean isSuccess = false;

        // Only a reply with code 1 and a non-empty user id is stored, and the reply's user must be
        // present because its id is read directly. The database is switched to the one for that id
        // before executeSave, so the following UserDAO write goes to the database selected for
        // that user.
        if (lrm != null && lrm.getResponse_code() == 1) {
            UserInfoModel uim = lrm.getUser();
            UserExamInfoModel uem = lrm.getExam_info();

            if (uim.getUser_id() != null && uim.getUser_id().length() != 0) {
                // 切换数据库
                setDatabase(uim.getUser_id(), activity);

                // 写入缓存
                executeSave(uim, uem);

                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * 设置数据库
     */
    public static void setDatabase(String userId, Context context) {
        // Wrapper over ActiveAndroidManager.setDatabase; setLogout and setLogoutWithoutFinish call
        // ActiveAndroidManager directly with "guest" instead.
        ActiveAndroidManager.setDatabase(userId, context);
    }

    /**
     * 将用户信息写入数据库及本地缓存
     */
    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public static void executeSave(UserInfoModel uim, UserExamInfoModel uem) {
        // Writes the user and exam JSON to UserDAO first, then mirrors ids, token, contact fields
        // and the user JSON into the "login" file with commit. Getters that read either store
        // agree once this returns.
        UserDAO.save(GsonManager.modelToString(uim),
                GsonManager.modelToString(uem));

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("user_id", uim.getUser_id());
        editor.putString("user_token", uim.getUser_token());
        // A null value here removes the key, since SharedPreferences treats putString with null as
        // remove; hadMobile then reports false.
        editor.putString("user_mobile", uim.getMobile_num());
        editor.putString("user_email", uim.getMail());
        editor.putString("user_wb_id", uim.getWeibo());
        editor.putString("user_wx_id", uim.getWeixin());
        editor.putString("user_nickname", uim.getNickname());
        editor.putString("user", GsonManager.modelToString(uim));
        editor.putBoolean("is_login", true);
        // A null password token leaves both the stored token and the change flag as they were, and
        // the get_user_info handler relies on this by nulling the token before saving. A new token
        // also clears the change flag.
        if (uim.getPasswordToken() != null) {
            editor.putString("user_password_token", uim.getPasswordToken());
            editor.putBoolean("user_password_is_change", false);
        }
        editor.commit();
    }

    /**
     * 获取前一个登录方式的信息
     */
    public static String getPreLoginName() {
        // Prefers the cached mobile when Utils.isMobile accepts it, otherwise the cached email.
        // For example, a stored mobile that fails the check together with an empty email gives an
        // empty string. Both keys survive cleanLocalData, so this still returns the last account
        // after logout.
        String preLoginName = "";
        String preMobile = mSharedPreferences.getString("user_mobile", "");
        String preEmail = mSharedPreferences.getString("user_email", "");
        if (!"".equals(preMobile)) {
            if (Utils.isMobile(preMobile)) {
                preLoginName = preMobile;
            } else {
                if (!"".equals(preEmail)) {
                    preLoginName = preEmail;
                }
            }
        } else {    // 手机号为空时使用邮箱
            if (!"".equals(preEmail)) {
                preLoginName = preEmail;
            }
        }
        return preLoginName;
    }

    /**
     * 检查用户拥有的第三方登录
     */
    public static void checkPreOAuthLoginType(LoginActivity activity) {
        String preWeiboId = mSharedPreferences.getString("user_wb_id", "");
        String preWeixinId = mSharedPreferences.getString("user_wx_id", "");
        String preEmail = mSharedPreferences.getString("user_email", "");
        String preMobile = mSharedPreferences.getString("user_mobile", "");

        // Only accounts with neither email nor mobile cached reveal a social button, and only one
        // of them: a cached WeChat id shows mWexinBtn even if a Weibo id is also cached. Nothing
        // here hides a button.
        if ("".equals(preEmail) && "".equals(preMobile)) {
            if (!"".equals(preWeixinId)) {
                activity.mWexinBtn.setVisibility(View.VISIBLE);
            } else if (!"".equals(preWeiboId)) {
                activity.mWeiboBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 用户账号被合并时弹出框
     */
    public static void userMergedAlert(final Activity activity) {
        // Logs out and clears local data before the dialog appears, so the account is already
        // signed out whatever the user chooses. The dialog cannot be cancelled, and its single
        // button opens LoginActivity without finishing the current activity. Unlike setLogout, the
        // database is not switched here.
        LoginRequest mLoginRequest = new LoginRequest(activity);
        mLoginRequest.userLogout();
        cleanLocalData(); // 清除本地数据

        new AlertDialog.Builder(activity).setMessage(R.string.login_alert_usermerged).
                setTitle(R.string.alert_title).setCancelable(false).
                setPositiveButton(R.string.login_setpwd_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                    }
                }).create().show();

    }

    /**
     * 更新用户学号(修改资料成功之后)
     */
    public static void updateSno(long uid) {
        // Any exception, including a JSON parse failure, is swallowed and leaves the record
        // unchanged. A missing or empty user JSON is skipped.
        try {
            User user = UserDAO.findById();
            if (user != null) {
                Gson gson = new Gson();
                String strInfo = user.user;
                if (strInfo != null && !strInfo.equals("")) {

                    UserInfoModel userInfoModel = gson.fromJson(strInfo,
                            UserInfoModel.class);
                    userInfoModel.setSno(uid);

                    UserDAO.updateUserInfo(gson.toJson(userInfoModel));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 更新用户手机号码 (修改资料成功之后) : 绑定手机
     */
    public static void updateMobileNum(String mobileNum) {
        // Null or empty numbers are ignored. Only the UserDAO JSON is updated, so the user_mobile
        // preference and hasCacheMobile keep their old values.
        if (mobileNum != null && mobileNum.length() != 0) {
            UserInfoModel uim;
            User user = UserDAO.findById();
            if (user != null) {
                uim = GsonManager.getModel(user.user, UserInfoModel.class);
                if (uim != null) {
                    uim.setMobile_num(mobileNum);
                    UserDAO.updateUserInfo(GsonManager.modelToString(uim));
                }
            }
        }
    }

    /**
     * 更新用户头像
     */
    public static void updateUserAvatar(String avatarUrl) {
        // Same pattern as updateMobileNum, reading through getUserInfoM. The cached avatar.png
        // used by setAvatar(Activity, ImageView) is not replaced here.
        if (avatarUrl != null && avatarUrl.length() != 0) {
            UserInfoModel uim = LoginModel.getUserInfoM();
            if (uim != null) {
                uim.setAvatar(avatarUrl);
                UserDAO.updateUserInfo(GsonManager.modelToString(uim));
            }
        }
    }

    /**
     * 版本数据迁移
     */
    public static void VersionMigration() {
    }

    /**
     * 初始化登录信息缓存
     */
    public static void initSharedPreferences(Context context) {
        // Opened in private mode; calling it again just reassigns the same store.
        mSharedPreferences = context.getSharedPreferences(CACHE_LOGIN, Context.MODE_PRIVATE);
    }

    /**
     * 显示"注销"弹出框
     */
    public static void showLogoutAlert(final Activity activity) {
        // The positive button runs setLogout, which finishes the passed activity, and then tracks
        // the logout source. The negative button only closes the dialog.
        AlertDialog altd = new AlertDialog.Builder(activity).setMessage(
                R.string.alert_logout_content).setTitle(
                R.string.alert_logout_title).setPositiveButton(R.string.alert_logout_positive,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginModel.setLogout(activity);
                        dialog.dismiss();

                        JSONObject properties = new JSONObject();
                        try {
                            properties.put("来源", "安卓登出");
                            StatisticsManager.track(activity, "2.5-登录页面", properties);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(R.string.alert_logout_negative,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        altd.show();
    }

    /**
     * 为微信按钮设置点击监听(空实现)
     */
    public static void setWeiXinBtn(final Activity activity,
                                    final ImageButton weixinBtn) {
        weixinBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 更换用户账号弹出框
     */
    public static void changeUserAccountAlert(final Activity activity,
                                              final String mobilenum,
                                              final String zgFrom) {
        // Shows a custom three-choice dialog when the phone number belongs to another account.
        // show() comes before setContentView, so the custom layout replaces the window content the
        // dialog set up. The first choice only closes the dialog, the second logs out through
        // setLogout, and the third requests a token_login SMS for mobilenum and opens
        // BindingSmsCodeActivity in merge mode.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        Window window = alertDialog.getWindow();
        try {
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
            if (window != null) {
                window.setContentView(R.layout.choice_user_account);
                window.setBackgroundDrawableResource(R.color.common_transparency);
                TextView changemobilenum = (TextView) window.findViewById(R.id.change_mobile_num);
                TextView changeaccount = (TextView) window.findViewById(R.id.change_user_account);
                TextView mergeaccount = (TextView) window.findViewById(R.id.merge_user_account);

                changemobilenum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        Map<String, String> map = new HashMap<>();
                        map.put("Type", "Back");
                        UmengManager.onEvent(activity, "MergeAlert", map);
                    }
                });

                changeaccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setLogout(activity);
                        alertDialog.dismiss();

                        JSONObject properties = new JSONObject();
                        try {
                            properties.put("来源", "合并账号浮层切换账号");
                            StatisticsManager.track(activity, "2.5-登录页面", properties);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Map<String, String> map1 = new HashMap<>();
                        map1.put("Type", "Switch");
                        UmengManager.onEvent(activity, "MergeAlert", map1);
                    }
                });

                mergeaccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        LoginRequest mLoginRequest = new LoginRequest(activity);
                        mLoginRequest.getSmsCode(
                                LoginParamBuilder.phoneNumParams(mobilenum, "token_login")
                        );

                        Map<String, String> map3 = new HashMap<>();
                        map3.put("Type", "Merge");
                        UmengManager.onEvent(activity, "CodeReq", map3);

                        Map<String, String> map = new HashMap<>();
                        map.put("Type", "Merge");
                        UmengManager.onEvent(activity, "MergeAlert", map);

                        Intent intent = new Intent(activity, BindingSmsCodeActivity.class);
                        intent.putExtra("user_phone", mobilenum);
                        intent.putExtra("from", "merge");
                        intent.putExtra("sms_code_action", "token_login");
                        // register_wb and register_wx map to register_merge, and login_wb and
                        // login_wx map to login_merge. Any other zgFrom, such as the empty string
                        // from dealOpenCourseResp, adds no zg_from and sends no tracking event,
                        // here or below.
                        if ("register_wb".equals(zgFrom) || "register_wx".equals(zgFrom)) {
                            intent.putExtra("zg_from", "register_merge");
                        } else if ("login_wb".equals(zgFrom) || "login_wx".equals(zgFrom)) {
                            intent.putExtra("zg_from", "login_merge");
                        }
                        activity.startActivity(intent);
                        activity.finish();

                        if ("register_wb".equals(zgFrom) || "register_wx".equals(zgFrom)) {
                            StatisticsManager.track(activity,
                                    "2.5-注册页-点击浮层上合并账号按钮");
                        } else if ("login_wb".equals(zgFrom) || "login_wx".equals(zgFrom)) {
                            StatisticsManager.track(activity,
                                    "2.5-登录页-点击浮层上合并账号");
                        }
                    }
                });

                if ("register_wb".equals(zgFrom) || "register_wx".equals(zgFrom)) {
                    StatisticsManager.track(activity, "2.5-注册页-合并浮层弹出");
                } else if ("login_wb".equals(zgFrom) || "login_wx".equals(zgFrom)) {
                    StatisticsManager.track(activity, "2.5-登录页-合并浮层弹出");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 第三方登录账号合并弹出框
     */
    public static void mergeUserAccountAlert(final Activity activity, final String mobileNum) {
        // Two-button variant of the merge choice, with no tracking. The positive button logs out
        // through setLogout. The negative one requests a token_login SMS and opens
        // BindingSmsCodeActivity in merge mode, finishing the current activity.
        new AlertDialog.Builder(activity).setMessage(R.string.alert_thirdparty_exist).
                setTitle(R.string.alert_logout_title).
                setPositiveButton(R.string.alert_userexist_p, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setLogout(activity);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.alert_merge_account, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginRequest mLoginRequest = new LoginRequest(activity);
                mLoginRequest.getSmsCode(
                        LoginParamBuilder.phoneNumParams(mobileNum, "token_login")
                );

                Intent intent = new Intent(activity, BindingSmsCodeActivity.class);
                intent.putExtra("user_phone", mobileNum);
                intent.putExtra("from", "merge");
                intent.putExtra("sms_code_action", "token_login");
                activity.startActivity(intent);
                activity.finish();
            }
        }).create().show();
    }

    /**
     * 用户是否开启了每日面试
     */
    public static boolean isOpenDailyInterview() {
        // False when there is no stored user or model; otherwise the enable_interview value from
        // the stored JSON.
        Boolean isOpenInterview = false;

        User user = UserDAO.findById();
        if (user != null) {

            UserInfoModel uim;
            uim = GsonManager.getModel(user.user, UserInfoModel.class);
            if (uim != null) {
                isOpenInterview = uim.isEnable_interview();
            }
        }
        return isOpenInterview;
    }

    /**
     * Turns enable_interview on in the stored user JSON only; nothing is sent to the server, and
     * no method in this class turns it off again.
     */
    public static void setOpenDailyInterview() {
        User user = UserDAO.findById();
        if (user != null) {

            UserInfoModel uim;
            uim = GsonManager.getModel(user.user, UserInfoModel.class);

            if (uim != null) {

                uim.setEnable_interview(true);
                UserDAO.updateUserInfo(GsonManager.modelToString(uim));
            }
        }

    }

    /**
     * 检查用户考试项目选择
     */
    public void checkUserExamStatus() {
        // Only logged-in users without a selected exam are sent to ExamChangeActivity. Unlike
        // commonCheck, no from extra is set.
        if (LoginModel.isLogin()) {
            if (!LoginModel.hasExamInfo()) {
                mContext.startActivity(new Intent(mContext, ExamChangeActivity.class));
            }
        }
    }

    /**
     * 获取用户最新资料
     */
    public void obtainUserInfo(ObtainUserInfoListener listener) {
        // The listener is stored before the request so the reply handler can reach it. The cached
        // password token is sent with the request.
        mObtainUserInfoListener = listener;
        mLoginRequest.getUserInfo(getPasswordToken());
    }

    /**
     * 检查用户是否被合并
     */
    public void checkUserMerge() {
        // Skipped when not logged in. A reply with is_merged true is handled in requestCompleted,
        // which needs mContext to be an Activity.
        if (LoginModel.isLogin()) {
            mLoginRequest.isUserMerged();
        }
    }

    /**
     * Starts from the service_qq string resource and replaces it with the global setting of the
     * same name. Any exception, such as a missing key, keeps the resource value.
     */
    public static String getServiceQQ(Context mContext) {
        String serviceQQ = mContext.getResources().getString(R.string.service_qq);
        try {
            serviceQQ = GlobalSettingManager.getGlobalSetting(mContext).getString("service_qq");
        } catch (Exception e) {
        }
        return serviceQQ;
    }


    /**
     * 特定情况下,检查用户登录状态、是否绑定手机号、是否选择考试、是否被合并及用户最新信息
     */
    public void commonCheck() {
        commonCheck(null);
    }

    /**
     * Stops at the first unmet condition and opens the screen for it: registration when logged
     * out, then mobile binding, then exam selection with from=register. Only a fully set-up user
     * gets the merge check and the user info refresh, so the listener is called only in that case.
     */
    public void commonCheck(final ObtainUserInfoListener listener) {
        if (!isLogin()) {
            Intent intent = new Intent(mContext, MobileRegisterActivity.class);
            mContext.startActivity(intent);
        } else {
            if (!hasMobile()) {
                Intent intent = new Intent(mContext, BindingMobileActivity.class);
                mContext.startActivity(intent);
            } else {
                if (!hasExamInfo()) {
                    Intent intent = new Intent(mContext, ExamChangeActivity.class);
                    intent.putExtra("from", "register");
                    mContext.startActivity(intent);
                } else {
                    checkUserMerge();

                    // The wrapper forwards the result and tolerates a null listener.
                    obtainUserInfo(new ObtainUserInfoListener() {
                        @Override
                        public void onComplete(boolean success) {
                            if (listener != null) {
                                listener.onComplete(success);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 请求语音验证码
     */
    public void getVoiceCode(String phoneNum, String action) {
        // Voice codes go through the same getSmsCode call as SMS codes; only the parameters from
        // voiceCodeParams differ.
        mLoginRequest.getSmsCode(
                LoginParamBuilder.voiceCodeParams(phoneNum, action)
        );
    }

    /**
     * 设置语音验证码样式
     */
    public void setVoiceCodeTextView(TextView voiceCodeTV) {
        if (voiceCodeTV != null) {
            // Colors the text from index 4 to its end. Of the nine characters, 0 to 3 (点击获取) keep
            // the default color and 4 to 8 (语音验证码) are drawn in #4E90F5.
            Spannable mspan = new SpannableString("点击获取语音验证码");
            ForegroundColorSpan mFCS = new ForegroundColorSpan(
                    Color.parseColor("#4E90F5"));
            mspan.setSpan(mFCS, 4, "点击获取语音验证码".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            voiceCodeTV.setText(mspan,
                    TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * 判断是否安装了微信
     *
     * @return true 安装了微信, false 没有安装微信
     */
    private boolean isWXAppInstalled(Context context) {
        // Creates an API object and registers the app id from LibBasicConfig before asking whether
        // the WeChat client is installed.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp(LibBasicConfig.weixinAppId);
        return msgApi.isWXAppInstalled();
    }

    /**
     * 获取本地存储密码 Token
     */
    public static String getPasswordToken() {
        // Returns an empty string before init as well as when no token was saved.
        return mSharedPreferences == null ? "" : mSharedPreferences.getString(CACHE_USER_PASSWORD_TOKEN, "");
    }

    /**
     * 是否登录过
     */
    public static boolean hadLogin() {
        // Tests only for the key. After cleanLocalData has written false the key is still present,
        // so this is true for anyone who has logged in or out, and after a migration that wrote
        // is_login.
        return (mSharedPreferences != null) && mSharedPreferences.contains("is_login");
    }

    /**
     * 是否绑定过手机号
     */
    public static boolean hadMobile() {
        // Tests key presence only, like hadLogin. An empty string still counts, but a null written
        // by executeSave removes the key.
        return (mSharedPreferences != null) && mSharedPreferences.contains("user_mobile");
    }

    /**
     * 是否具有存储的时间戳
     */
    public static boolean hadTimeStamp() {
        return (mSharedPreferences != null) && mSharedPreferences.contains(TIME_STAMP);
    }

    /**
     * 存储时间戳
     */
    @SuppressLint("ApplySharedPref")
    public static void setTimeStamp(long timeStamp) {
        // Stored with commit, so the value is on disk before this returns.
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putLong(TIME_STAMP, timeStamp);
            editor.commit();
        }
    }

    /**
     * 获取存储的时间戳
     */
    public static long getTimeStamp() {
        // Returns 0 when nothing is stored. getRegisterGiftCourse checks hadTimeStamp first,
        // because 0 would make the elapsed hours huge.
        return mSharedPreferences != null ?
                mSharedPreferences.getLong(TIME_STAMP, 0) : 0;
    }

    /**
     * 删除时间戳
     */
    @SuppressLint("ApplySharedPref")
    public static void removeTimeStamp() {
        if (mSharedPreferences != null && mSharedPreferences.contains(TIME_STAMP)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove(TIME_STAMP);
            editor.commit();
        }
    }

    /**
     * 存储密码 Token
     */
    public static void savePasswordToken(String passwordToken) {
        // A null token is ignored rather than clearing the stored one. apply updates memory at
        // once and writes to disk in the background.
        if (mSharedPreferences != null && passwordToken != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(CACHE_USER_PASSWORD_TOKEN, passwordToken);
            editor.apply();
        }
    }

    /**
     * 存储密码是否已改变
     */
    public static void savePasswordIsChange(boolean isChange) {
        // Written with apply; getCachePasswordIsChange sees the in-memory value immediately.
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(CACHE_USER_PASSWORD_IS_CHANGE, isChange);
            editor.apply();
        }
    }

    /**
     * 获取缓存的密码是否已改变状态 : true, 需要登录
     */
    public static boolean getCachePasswordIsChange() {
        // False before init or when never set. It becomes true after a password-change reply and
        // false again when executeSave stores a new password token.
        return mSharedPreferences != null && mSharedPreferences.getBoolean(CACHE_USER_PASSWORD_IS_CHANGE, false);
    }

    /**
     * 处理网络请求结果
     */
    @Override
    public void requestCompleted(JSONObject jsonData, String requestName) {
        // Handles replies to this model's mLoginRequest by request name: is_user_merged,
        // get_user_info and establishCourse. Other names are ignored.
        if ("is_user_merged".equals(requestName)) {
            IsUserMergedResp iumr = GsonManager.getModel(jsonData, IsUserMergedResp.class);
            if (iumr != null && iumr.getResponse_code() == 1 &&
                    iumr.is_merged()) {
                // A merged account gets the non-cancelable dialog, which also logs out. This cast
                // fails for a model built from a non-Activity context.
                userMergedAlert((Activity) mContext);
            }

        } else if ("get_user_info".equals(requestName)) {
            UserInfoResp uir = GsonManager.getModel(jsonData, UserInfoResp.class);
            if (uir != null && uir.getResponse_code() == 1
                    && uir.getUser() != null) {
                UserInfoModel uim = uir.getUser();

                if (uim != null) {

                    // A changed password logs the user out without finishing the current screen
                    // and records the change flag. The listener is not called on this path.
                    if (uim.isPasswordChanged()) {
                        Toast.makeText(mContext, "该账号密码信息发生变化，请重新登录", Toast.LENGTH_SHORT).show();
                        // 注销登录
                        LoginModel.setLogoutWithoutFinish((Activity) mContext);

                        savePasswordIsChange(true);
                    } else {
                        // Clearing the token before executeSave keeps the locally stored password
                        // token, because executeSave writes the token only when it is non-null.
                        uim.setPasswordToken(null);

                        // 缓存到本地
                        executeSave(uir.getUser(), uir.getExam_info());

                        // The listener learns of success before the analytics below run.
                        if (mObtainUserInfoListener != null) {
                            mObtainUserInfoListener.onComplete(true);
                        }

                        // 获取诸葛相关数据
                        UserInfoResp.ZhugeioInfoBean zib = uir.getZhugeio_info();
                        if (zib != null) {

                            JSONObject properties = new JSONObject();
                            try {

                                properties.put("mobile", uim.getMobile_num());
                                properties.put("weibo", uim.getWeibo());
                                properties.put("weixin", uim.getWeixin());
                                properties.put("qq", uim.getQq());
                                properties.put("学号", uim.getSno());
                                properties.put("name", uim.getNickname());
                                // Date strings in yyyy-MM-dd HH:mm:ss form are converted by
                                // YaoguoDateUtils before being attached.
                                properties.put("注册时间", YaoguoDateUtils.stringToDate(zib.getRegistered_at(), "yyyy-MM-dd HH:mm:ss"));
                                properties.put("绑定手机号时间", YaoguoDateUtils.stringToDate(zib.getBindphone_at(), "yyyy-MM-dd HH:mm:ss"));
                                // 用户画像
                                properties.put("答题数量", zib.getQuestion_count());
                                properties.put("学习天数", zib.getLearning_days());
                                properties.put("做题时长", zib.getQuestion_duration());
                                // Ratios and fees are scaled by 100 and cast to long, which drops
                                // any remaining fraction. For example, 0.5 becomes 50 and 12.25
                                // becomes 1225.
                                properties.put("正确率",
                                        (long)(Utils.setDecimalPoint(zib.getAccuracy(), 2) * 100));
                                properties.put("预估分", (long)(zib.getEvaluate() * 100));
                                properties.put("交卷次数", zib.getSubmit_times());
                                // 营销
                                properties.put("公开课进入直播课堂数", zib.getOpenclass_air_count());
                                properties.put("公开课进入回放课堂数", zib.getOpenclass_replay_count());
                                properties.put("购买课程次数", zib.getPurchase_times());
                                properties.put("购买最高单价", (long) (zib.getPurchase_max_fee() * 100));
                                properties.put("购买总金额", (long) (zib.getPurchase_total_fee() * 100));

                                UserExamInfoModel uem = uir.getExam_info();
                                if (uem != null) {
                                    properties.put("考试项目", uem.getName());
                                }

                                ZhugeManager.identify(mContext, uim.getUser_id(), properties);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // Also covers a reply whose code is not 1 or that carries no user. Network errors
                // reach the listener through requestEndedWithError instead.
                if (mObtainUserInfoListener != null) {
                    mObtainUserInfoListener.onComplete(false);
                }
            }
        } else if ("establishCourse".equals(requestName)
                && jsonData.optInt("response_code") == 1) {
            // Shown only for code 1 replies. It uses mActivity, so the gift course request must
            // come from a model built with a LoginBaseActivity.
            ToastManager.showToastCenter(mActivity,
                    "注册成功，课程已放入课程中心-我的课程中");
        }
    }

    @Override
    public void requestCompleted(JSONArray jsonData, String requestName) {

    }

    @Override
    public void requestEndedWithError(VolleyError error, String requestName) {
        // Only get_user_info reports errors. Failures of the merge check, the gift course request
        // and SMS requests are dropped.
        if ("get_user_info".equals(requestName) && mObtainUserInfoListener != null) {
            mObtainUserInfoListener.onComplete(false);
        }
    }

    /**
     * Requests the registration gift course once at least five whole hours have passed since the
     * stored time stamp, because the elapsed time is integer hours. Stored 5 h 10 min ago gives
     * 18,600,000 ms / 3,600,000 = 5 > 4, while 4 h 59 min gives 4 and does nothing. Once the
     * condition holds, the time stamp is removed even without a course id, so nothing fires again
     * until setTimeStamp is called.
     */
    public void getRegisterGiftCourse() {
        long timeStamp = getTimeStamp();
        long diffTS = (System.currentTimeMillis() - timeStamp) / (1000 * 60 * 60);
        if ((hadTimeStamp() && (diffTS > 4))) {
            // A course id of 0 sends no request, but the time stamp is still removed below.
            int giftCourseId = GlobalSettingManager.getRegisterGiftCourse(mActivity);
            if (giftCourseId != 0) {
                // 请求接口
                mLoginRequest.getGiftCourse(giftCourseId);
            }
            // 移除时间戳
            removeTimeStamp();
        }
    }

}
