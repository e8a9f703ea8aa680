/*
 * Looks for an account already signed in by another app listed in PKG_ARRAY and offers to reuse
 * it. check posts a runnable to MyHandler; checkAccountExist reads each other package's login
 * content provider as XML through getUserInfo and adds each parsed account to the static
 * mAccountList via addItem, keeping one entry per user id. When any account is found, the handler
 * shows a dialog with one radio button per listed account. Confirming saves the chosen user as
 * default, requests fresh user info, and reports the result through the static LoginListener.
 * Constructing a new instance replaces the list shared with the static handler class.
 */
package com.mitevan.lib_login.model.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.lib_basic.StatisticsManager;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.UmengManager;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.mitevan.lib_login.R;
import com.mitevan.lib_login.activity.LoginBaseActivity;
import com.mitevan.lib_login.model.netdata.UserInfoModel;
import com.mitevan.lib_login.model.netdata.UserInfoResp;
import com.mitevan.lib_login.volley.LoginRequest;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CheckAccountModel {

    private LoginBaseActivity mActivity;
    /**
     * Static so the static MyHandler can read it. addItem appends in PKG_ARRAY order, and that
     * order becomes the order of the dialog's radio buttons, which onCheckedChanged relies on to
     * map a button index back to an account.
     */
    private static ArrayList<HashMap<String, String>> mAccountList;
    /**
     * Set by check and read by the handler's request callbacks, which have no reference to the
     * model instance.
     */
    private static LoginListener mLoginListener;
    private MyHandler mHandler;
    private static final int MSG_EXIST = 1;
    /**
     * Packages whose login providers are queried; the running app's own package is skipped, and
     * each entry plus ".login.provider" forms the provider authority.
     */
    private static final String[] PKG_ARRAY = {
            "com.mitevan.quizbank",
            "com.mitevan.dailyplan",
            "com.mitevan.dailylearn"
    };
    /**
     * These keys serve both as the name attribute of string elements in the provider XML and as
     * keys of each account map.
     */
    private static final String USER_ID = "user_id";
    private static final String USER_TOKEN = "user_token";
    private static final String USER_MOBILE = "user_mobile";
    private static final String USER_NICKNAME = "user_nickname";
    private static final String USER_EMAIL = "user_email";
    private static final String USER = "user";
    private static final String USER_WB_ID = "user_wb_id";
    private static final String USER_WX_ID = "user_wx_id";
    /**
     * Extra map key holding the provider path an account was read from, used by showAlert to stop
     * adding buttons.
     */
    private static final String URI = "uri";

    /**
     * isExist reports whether a reusable account was found; complete reports whether logging in
     * with the chosen account succeeded.
     */
    public interface LoginListener {
        void isExist(boolean isExist);
        void complete(boolean isSuccess);
    }

    public CheckAccountModel(LoginBaseActivity activity) {
        this.mActivity = activity;
        // Resetting the static list here discards accounts collected for any earlier instance.
        mAccountList = new ArrayList<>();
        mHandler = new MyHandler(activity);
    }

    /**
     * Created without a Looper argument, so it runs messages on the thread that builds the model.
     * It also acts as the dialog's click and radio-selection listener and as the network callback,
     * holding the activity only weakly so a pending message or request does not keep it alive.
     */
    private static class MyHandler extends Handler implements View.OnClickListener,
            RadioGroup.OnCheckedChangeListener, RequestCallback {

        private final WeakReference<LoginBaseActivity> mWeakActivity;
        private AlertDialog mAlertDialog;
        /**
         * Account chosen in the radio group; stays null until a button is checked, and confirm
         * refuses to proceed while it is null.
         */
        private HashMap<String, String> mCurAccount;

        MyHandler(LoginBaseActivity activity) {
            this.mWeakActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // Messages arriving after the activity has been collected are dropped.
            Activity activity = mWeakActivity.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_EXIST:
                    // Any exception while building the dialog is swallowed, so nothing is shown
                    // and the listener is not told.
                    try {
                        //显示弹层
                        showAlert();
                    } catch (Exception ignored) {
                    }
            }
        }

        /**
         * 重置背景色
         * @param content 上下文
         * @param view 视图
         */
        private void changeBgToColorPrimary(Context content, View view) {

            if (view != null) {
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = content.getTheme();

                // With resolveRefs true, typedValue.data holds the final color of the theme's
                // colorPrimary rather than a reference to it.
                theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
                int color = typedValue.data;

                GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
                gradientDrawable.setColor(color);
            }
        }

        /**
         * 显示弹出层
         */
        private void showAlert() {
            final Activity activity = mWeakActivity.get();
            if (activity == null) {
                return;
            }

            // Prevents stacking a second dialog when check runs again while one is still showing.
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                return;
            }

            mAlertDialog = new AlertDialog.Builder(activity).create();
            mAlertDialog.setCanceledOnTouchOutside(false);
            // show comes before setContentView because the dialog installs its own layout when
            // first created, which would overwrite content set earlier.
            mAlertDialog.show();

            Window window = mAlertDialog.getWindow();
            if (window == null) {
                return;
            }

            window.setContentView(R.layout.check_account_alert);
            // A transparent window background lets the custom layout's own shape and corners show.
            window.setBackgroundDrawableResource(R.color.common_transparency);

            TextView confirm = (TextView) window.findViewById(R.id.ca_confirm);
            RadioGroup rg = (RadioGroup) window.findViewById(R.id.ca_rg);
            TextView change = (TextView) window.findViewById(R.id.ca_change);

            changeBgToColorPrimary(activity, confirm);

            change.setOnClickListener(this);
            confirm.setOnClickListener(this);

            if (mAccountList != null) {
                // Buttons are added in list order, so button index i stands for the account at
                // index i of mAccountList.
                for (HashMap<String, String> hashMap : mAccountList) {

                    if (hashMap == null) {
                        continue;
                    }

                    String user_nickname = hashMap.get(USER_NICKNAME);
                    RadioButton rb = new RadioButton(activity);
                    rb.setText(user_nickname);
                    rb.setMaxLines(1);
                    rb.setEllipsize(TextUtils.TruncateAt.END);
                    rg.addView(rb);

                    // Stops right after adding an account read from the first or second PKG_ARRAY
                    // entry's provider, so later accounts get no button; e.g. running as the third
                    // package with accounts from both others, only the first entry's account is
                    // listed.
                    String uri = hashMap.get(URI);
                    if (uri != null && (uri.contains("quizbank") ||
                            uri.contains("dailyplan"))) {
                        break;
                    }
                }
            }

            rg.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // Enter and exit bracket the click for the tracing engine; each return path calls
            // onClickEventExit so the pair stays balanced.
            NBSEventTraceEngine.onClickEventEnter(v, this);

            final LoginBaseActivity activity = mWeakActivity.get();
            if (activity == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            int resId = v.getId();
            if (resId == R.id.ca_confirm) {
                if (mCurAccount != null) {

                    String user = mCurAccount.get(USER);
                    // If the stored user JSON does not parse, the click ends with the dialog still
                    // open and no request sent.
                    UserInfoModel userInfoModel = GsonManager.getModel(user, UserInfoModel.class);
                    if (userInfoModel == null) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }

                    // 将其设为默认账号
                    LoginModel.setDatabase(userInfoModel.getUser_id(), activity);
                    LoginModel.executeSave(userInfoModel, null);

                    mAlertDialog.dismiss();
                    // The loading view is hidden by whichever request callback fires next.
                    activity.showLoading();

                    // 根据PasswordToken获取用户信息
                    String passwordToken = LoginModel.getPasswordToken();
                    // This handler is the callback, so the result arrives in requestCompleted or
                    // requestEndedWithError tagged get_user_info.
                    new LoginRequest(activity, this).getUserInfo(passwordToken);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("Action", "Sure");
                    UmengManager.onEvent(activity, "LoginCheck", map);

                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("浮层选择", "点击确认登录");
                        StatisticsManager.track(activity, "2.5-检测登录浮层中的点击按钮", extra);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Without a checked account, confirm only shows a toast and the dialog stays
                    // open.
                    ToastManager.showToast(activity, "请选择账号");
                }
            } else if (resId == R.id.ca_change) {
                // Choosing another number only dismisses the dialog and logs the choice; the
                // listener is not called.
                mAlertDialog.dismiss();

                HashMap<String, String> map = new HashMap<>();
                map.put("Action", "Change");
                UmengManager.onEvent(activity, "LoginCheck", map);

                JSONObject extra = new JSONObject();
                try {
                    extra.put("浮层选择", "换个手机号");
                    StatisticsManager.track(activity, "2.5-检测登录浮层中的点击按钮", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            NBSEventTraceEngine.onClickEventExit();
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Scans all children instead of using checkedId; the index of the checked button picks
            // the account at the same index, and an index past the list end leaves the previous
            // choice.
            for (int i = 0; i < group.getChildCount(); i++) {

                RadioButton rb = (RadioButton) group.getChildAt(i);

                if (rb.isChecked()) {
                    if (mAccountList != null && i < mAccountList.size()) {
                        mCurAccount = mAccountList.get(i);
                    }
                }
            }
        }

        @Override
        public void requestCompleted(JSONObject response, String url) {

            // Only the get_user_info reply drives the listener; any other url just hides the
            // loading view.
            if ("get_user_info".equals(url)) {

                UserInfoResp resp = GsonManager.getModel(response, UserInfoResp.class);

                // A successful response signals complete(true); a failed one signals
                // complete(false).
                if (resp != null && resp.getResponse_code() == 1) {
                    // A response code of 1 means success; both the user and the exam info from the
                    // reply are saved.
                    LoginModel.executeSave(resp.getUser(), resp.getExam_info());

                    if (mLoginListener != null) {
                        mLoginListener.complete(true);
                    }
                } else if (mLoginListener != null) {
                    mLoginListener.complete(false);
                }
            }

            LoginBaseActivity activity = mWeakActivity.get();
            if (activity != null) {
                activity.hideLoading();
            }
        }

        @Override
        public void requestCompleted(JSONArray response, String url) {

            LoginBaseActivity activity = mWeakActivity.get();
            if (activity != null) {
                activity.hideLoading();
            }
        }

        @Override
        public void requestEndedWithError(VolleyError error, String url) {

            // A network failure on get_user_info is reported as complete(false); other urls only
            // hide loading.
            if ("get_user_info".equals(url) && mLoginListener != null) {
                mLoginListener.complete(false);
            }

            LoginBaseActivity activity = mWeakActivity.get();
            if (activity != null) {
                activity.hideLoading();
            }
        }
    }

    /**
     * 检测账号是否存在
     * @param listener 接口
     */
    public void check(LoginListener listener) {

        // Stored statically so the handler's callbacks can reach it without a model reference.
        mLoginListener = listener;

        // The scan runs in a runnable posted to mHandler, so it executes on the handler's thread
        // later, not inside check. A found account triggers a further MSG_EXIST message that shows
        // the dialog; otherwise isExist(false) is called right away from the runnable.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (checkAccountExist()) {
                    mHandler.sendEmptyMessage(MSG_EXIST);
                } else {
                    mLoginListener.isExist(false);
                }
            }
        };

        mHandler.post(runnable);
    }

    /**
     * 检查账号是否存在
     * @return true 存在
     */
    private boolean checkAccountExist() {

        // True when at least one other package yields an account with both id and token; every
        // such account is passed to addItem, which may still drop it as a duplicate.
        boolean isAccountExist = false;
        String curPkgName = mActivity.getPackageName();

        if (curPkgName != null) {
            for (String pkg : PKG_ARRAY) {
                if (!pkg.equals(curPkgName)) {
                    HashMap<String, String> userInfo = getUserInfo("content://" + pkg + ".login.provider");
                    if (userInfo != null) {
                        isAccountExist = true;
                        addItem(userInfo);
                    }
                }
            }
        }

        return isAccountExist;
    }

    /**
     * 向列表中添加元素
     * @param userInfo 用户数据
     */
    private void addItem(@NonNull HashMap<String, String> userInfo) {

        String user_id = userInfo.get(USER_ID);
        boolean hit = false;

        for (HashMap<String, String> hashMap : mAccountList) {

            if (hashMap == null) {
                continue;
            }

            String curUserId = hashMap.get(USER_ID);
            if (curUserId != null && curUserId.equals(user_id)) {
                hit = true;
                break;
            }
        }

        if (!hit) {
            mAccountList.add(userInfo);
        }
    }

    /**
     * 获取用户信息
     * @param path ContentProvider地址
     * @return 用户信息
     */
    private HashMap<String, String> getUserInfo(String path) {

        InputStream inputStream = null;
        try {
            Uri uri = Uri.parse(path);
            ContentResolver resolver = mActivity.getContentResolver();
            inputStream = resolver.openInputStream(uri);
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            String tagName;
            String user_id = "";
            String user_token = "";
            String user_mobile = "";
            String user_nickname = "";
            String user = "";
            String user_email = "";
            String user_wb_id = "";
            String user_wx_id = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events; only START_TAG events with name "string" are
                // read.
                tagName = xmlPullParser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("string".equals(tagName)) {
                            String key = xmlPullParser.getAttributeValue(null, "name");
                            if (USER_ID.equals(key)) {
                                // nextText leaves the parser on the element's end tag, so the
                                // next() at the loop's end moves past it.
                                user_id = xmlPullParser.nextText();
                            } else if (USER_TOKEN.equals(key)) {
                                user_token = xmlPullParser.nextText();
                            } else if (USER_MOBILE.equals(key)) {
                                user_mobile = xmlPullParser.nextText();
                            } else if (USER_NICKNAME.equals(key)) {
                                user_nickname = xmlPullParser.nextText();
                                // An empty nickname is replaced with a fixed display name so the
                                // radio button always has a label.
                                if (user_nickname == null || user_nickname.length() == 0) {
                                    user_nickname = "腰果账号";
                                }
                            } else if (USER.equals(key)) {
                                user = xmlPullParser.nextText();
                            } else if (USER_EMAIL.equals(key)) {
                                user_email = xmlPullParser.nextText();
                            } else if (USER_WB_ID.equals(key)) {
                                user_wb_id = xmlPullParser.nextText();
                            } else if (USER_WX_ID.equals(key)) {
                                user_wx_id = xmlPullParser.nextText();
                            }
                        }

                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }

            // An account missing either id or token is treated as absent; null makes
            // checkAccountExist skip this package.
            if (user_id.length() == 0 || user_token.length() == 0) {
                return null;
            }

            HashMap<String, String> map = new HashMap<>();
            map.put(USER_ID, user_id);
            map.put(USER_TOKEN, user_token);
            map.put(USER_MOBILE, user_mobile);
            map.put(USER_NICKNAME, user_nickname);
            map.put(USER, user);
            map.put(USER_EMAIL, user_email);
            map.put(USER_WB_ID, user_wb_id);
            map.put(USER_WX_ID, user_wx_id);
            // The source path is stored so showAlert can tell which app an account came from.
            map.put(URI, path);

            return map;

        } catch (Exception e) {
            return null;
        } finally {
            // The stream is closed on every path, including the early return for a missing id or
            // token.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
