/*
 * Runs the login and sign-up screen. Email login and sign-up go through DailyLearnApi with this
 * activity as listener, while the Weibo, WeChat and Renren buttons hand off to their SDKs and to
 * LoginModel. Replies reach requestCompleted, which sends login results to saveUserInfo and
 * sign-up results straight to the handler as message codes. saveUserInfo writes the profile to
 * DailyLearnApp.storePrefs on a background thread, makes follow-up user-info and plan calls, then
 * posts a code to the handler. The handler records the login and uses the "action" extra to pick
 * the next screen or activity result.
 */
package com.mitevan.dailylearn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.AppGlobals;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.db.UserRecordsDao;
import com.mitevan.dailylearn.util.DateUtils;
import com.mitevan.dailylearn.util.EmailValidator;
import com.mitevan.dailylearn.model.Login;
import com.mitevan.dailylearn.model.LoginModel;
import com.mitevan.dailylearn.model.NightMode;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.DownloadTask;
import com.mitevan.dailylearn.network.ResponseListener;
import com.flurry.android.FlurryAgent;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.widget.LoginButton;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login Activity
 * 登录界面
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends android.support.v7.app.ActionBarActivity implements ResponseListener {

    /**
     * Built in onCreate for this instance.
     */
    private DailyLearnApi apiClient = null;

    /**
     * Used by the Renren button. Its finish callback passes every response to saveUserInfo.
     */
    private LoginModel loginModel;
    /**
     * Owner of the Weibo AuthListener below, which is an inner class and so is created through
     * this instance.
     */
    private Login loginHelper;

    private TextView findPasswordText;
    /**
     * Registered on the Weibo button in onCreate. It only receives the authorization result
     * because onActivityResult forwards it to the button.
     */
    private Login.AuthListener weiboAuthListener;

    /**
     * Read from the text fields on each button click and kept, so the handler can later store the
     * email and the encrypted password in preferences.
     */
    private String email;
    private String password;
    private String encryptedPassword;

    /**
     * Set by the background thread in saveUserInfo when the server reports a study plan. The
     * handler reads it for the "studyplan" action and skips ChooseExamActivity when it is true.
     */
    boolean studyPlanInitialized = false;
    /**
     * Set by any press of the login button, even one that fails validation. The home button reads
     * it to decide whether to log the study-plan give-up event.
     */
    boolean loginClicked = false;
    /**
     * Taken from the launching intent's "action" extra, or overwritten with "loginBySocial" when a
     * social login reply arrives. Null means a plain login that just finishes.
     */
    private String action;

    private EditText emailEditText;
    private EditText passwordEditText;

    private Button signupButton;
    private Button loginButton;

    private LoginButton weiboLoginButton;
    private Button weixinLoginButton;
    private Button renrenLoginButton;

    /*
     * 新浪微博登录回调
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The button routes the result to the AuthListener registered in onCreate. The null check
        // covers a result that arrives before the button is looked up.
        if (weiboLoginButton != null)
            weiboLoginButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // A result is set only when opened with action "login". Back gives result code 1, while a
        // successful login reports code 2 through the handler. Both carry extra result=1.
        if (action != null && action.equals("login")) {

            // 点击返回按钮时返回
            Intent intent = new Intent();
            intent.putExtra("result", 1);
            this.setResult(1, intent);
        }

        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Actionbar 相关
        getSupportActionBar().setTitle("登录");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A stored selMode of 0, or none stored, picks the day action bar background. Any other
        // value picks the night one.
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0)
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        else
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        NightMode.setTitleColor(this);

        // Passing this as listener routes the replies to login and loginBySocial into
        // requestCompleted and requestEndedWithError.
        apiClient = new DailyLearnApi(this, LoginActivity.this);

        // Intent通讯
        if (getIntent().hasExtra("action"))
            action = getIntent().getExtras().getString("action");

        // 各控件
        emailEditText = (EditText) findViewById(R.id.email);
        emailEditText.requestFocus();
        passwordEditText = (EditText) findViewById(R.id.password);
        findPasswordText = (TextView) findViewById(R.id.tv_findpwd);
        weiboLoginButton = (LoginButton) findViewById(R.id.login_weibo);
        loginButton = (Button) findViewById(R.id.login);
        weixinLoginButton = (Button) findViewById(R.id.login_weixin);
        renrenLoginButton = (Button) findViewById(R.id.login_renren);

        // 第三方登录
        loginModel = new LoginModel(new LoginModel.LoginFinishListener() {

            @Override
            public void onLoginFinished(String error, JSONObject response) {
                // The error argument is not examined. saveUserInfo decides the outcome from the
                // response's own "result" field.
                saveUserInfo(response);
            }
        }, LoginActivity.this);

        // 新浪微博登录回调与初始化
        loginHelper = new Login(LoginActivity.this);
        weiboAuthListener = loginHelper.new AuthListener();
        WeiboAuth.AuthInfo authInfo = new WeiboAuth.AuthInfo(LoginActivity.this,
                getString(R.string.weibo_appkey), "http://www.sina.com", "follow_app_official_microblog");
        // Style 3 is passed through to the SDK button as is.
        weiboLoginButton.setWeiboAuthInfo(authInfo, weiboAuthListener);
        weiboLoginButton.setStyle(3);

        // 微信登录初始化及回调
        DailyLearnApp.wxApi = WXAPIFactory.createWXAPI(LoginActivity.this,
                getString(R.string.weixin_appid), true);
        // The API object is kept in the app-wide static field and registered with the same app id
        // before any request is sent on it.
        DailyLearnApp.wxApi.registerApp(getString(R.string.weixin_appid));

        weixinLoginButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_dailylearn";
                // Only the request is sent here. The authorization reply is not handled in this
                // class.
                DailyLearnApp.wxApi.sendReq(req);
            }
        });

        renrenLoginButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // 人人登录
                loginModel.renrenLogin();
            }
        });

        // 重置密码
        findPasswordText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, FindPwdActivity.class);
                startActivity(intent);
                // This screen is finished, so leaving the reset screen does not come back to it.
                finish();
            }
        });

        // 登录事件
        loginButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast tip = null;
                loginClicked = true;    //用于flurry上报

                email = emailEditText.getText().toString();
                password = passwordEditText.getText().toString();

                if (email.isEmpty() || (!EmailValidator.isValid(email))
                        || password.isEmpty()) {

                    tip = Toast.makeText(LoginActivity.this, "账户名或登录密码不正确，请重新输入。", Toast.LENGTH_SHORT);

                } else {

                    DateUtils.showProgress(LoginActivity.this);

                    // 密码加密
                    encryptedPassword = Login.encrypt(password, "ENCRYPTION_KEY_PLACEHOLDER");
                    // When encryption gives an empty string, the progress dialog is closed and the
                    // click ends with no request and no toast.
                    if (encryptedPassword.isEmpty()) {
                        DateUtils.dismissProgress();
                        return;
                    }

                    // The reply comes back through requestCompleted and is then handed to
                    // saveUserInfo.
                    apiClient.login(
                            ApiRequests.buildLoginParams(email, encryptedPassword));
                }

                if (tip != null) {
                    tip.setGravity(Gravity.CENTER, 0, 0);
                    tip.show();
                }
            }
        });

        // 注册事件
        signupButton = (Button) findViewById(R.id.signup);
        signupButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast tip = null;

                email = emailEditText.getText().toString();
                password = passwordEditText.getText().toString();

                if (email.isEmpty()) {

                    tip = Toast.makeText(LoginActivity.this, "邮箱不能为空", Toast.LENGTH_SHORT);
                } else if (!EmailValidator.isValid(email)) {

                    tip = Toast.makeText(LoginActivity.this, "邮箱地址无效", Toast.LENGTH_SHORT);
                } else if (password.isEmpty()) {

                    tip = Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT);
                } else if (password.length() < 6) {

                    tip = Toast.makeText(LoginActivity.this, "密码长度不能小于6位", Toast.LENGTH_SHORT);
                } else {

                    encryptedPassword = Login.encrypt(password, "ENCRYPTION_KEY_PLACEHOLDER");
                    // This return comes before the progress dialog is shown, so there is nothing
                    // to dismiss.
                    if (encryptedPassword.isEmpty()) {
                        return;
                    }

                    DateUtils.showProgress(LoginActivity.this);
                    // A fresh client is built per click with this activity as listener.
                    // requestCompleted turns the "signup" reply into handler codes 10 to 13.
                    new DailyLearnApi(LoginActivity.this, LoginActivity.this)
                            .signUp(ApiRequests.buildRegisterParams(email, encryptedPassword));
                }

                if (tip != null) {
                    tip.setGravity(Gravity.CENTER, 0, 0);
                    tip.show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // ActionBar返回按钮
            finish();
            // The give-up event is logged only for the "studyplan" entry when the user left
            // without ever pressing login.
            if (action != null && action.equals("studyplan"))
                if (!loginClicked) {

                    // Flurry上报
                    DailyLearnApp.logFlurryEvent("SetPlan", "GiveUpPoint", "RegLog");
                }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog a pending request left open once the activity leaves the
        // foreground. This also covers handler case 0, which does not close it itself.
        DateUtils.dismissProgress();

        TCAgent.onPause(this);
        StatService.onPause(this);
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A non-empty shared URL starts a social registration request with the three share fields.
        // They are cleared right after, so later resumes do not send it again.
        if (DailyLearnApp.shareUrl != null && !DailyLearnApp.shareUrl.equals("")) {
            DateUtils.showProgress(LoginActivity.this);
            AppGlobals.wxAppId = "wx";

            apiClient.loginBySocial(ApiRequests.buildThirdPartyInfoParams(
                    "regBySocial", "wx", DailyLearnApp.shareContent,
                    DailyLearnApp.shareUrl, "android", DailyLearnApp.shareTitle));
            DailyLearnApp.shareContent = null;
            DailyLearnApp.shareUrl = null;
            DailyLearnApp.shareTitle = null;
        }

        // 统计
        TCAgent.onResume(this);
        StatService.onResume(this);
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Flurry事件上报
        try {
            HashMap<String, String> parameters = new HashMap<String, String>();
            // If eventParams holds no "RegLogin" map, the following get throws and the catch skips
            // the event silently.
            Map mapRegLogin = (Map) DailyLearnApp.eventParams.get("RegLogin");

            parameters.put("Action", "Login");
            parameters.put("ReglogEntry", (String) mapRegLogin.get("ReglogEntry"));

            FlurryAgent.logEvent("RegLogin", parameters);

        } catch (Exception ignored) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the analytics session each time the activity stops.
        FlurryAgent.onEndSession(this);
    }

    /**
     * Array replies are ignored. All reply handling is in the JSONObject overload.
     */
    public void requestCompleted(final JSONArray response, final String tag) {
    }

    /*
       Handler
     **/
    private Handler handler = new Handler() {

        // Created on the main thread with the activity, so messages posted from saveUserInfo's
        // worker thread run here on the UI thread. Codes: 0 login ok, 1 bad credentials, 10 to 13
        // sign-up outcomes, and anything else, including 2, goes to the default network message.
        public void handleMessage(android.os.Message msg) {
            Toast tip = null;

            switch (msg.what) {

                case 0:
                    // 登录成功
                    Editor editor = DailyLearnApp.storePrefs.edit();
                    // The encrypted form of the password is stored, never the typed text.
                    editor.putBoolean("isLogin", true);
                    editor.putString("userEmail", email);
                    editor.putString("userPwd", encryptedPassword);
                    editor.commit();

                    // Null and "drawer" just close. "loginBySocial" opens the main drawer without
                    // finishing. Every other action falls into the final branch, which always ends
                    // with finish.
                    if (action == null)         //普通登录
                        finish();
                    else if (action.equals("drawer"))
                        finish();
                    else if (action.equals("loginBySocial")) {
                        Intent mainDrawer = new Intent(LoginActivity.this, MainDrawerActivity.class);
                        startActivity(mainDrawer);
                    } else {

                        if (action.equals("buy")) {
                        }

                        DailyLearnApp.storePrefs = getSharedPreferences("dailylearn_store", MODE_PRIVATE);

                        // For example, action "login" returns result code 2 with result=1 to the
                        // caller, unlike the code 1 from onBackPressed.
                        if (action.equals("login")) {

                            Intent intent = new Intent();
                            intent.putExtra("result", 1);
                            LoginActivity.this.setResult(2, intent);

                        } else if (action.equals("studyplan")) {

                            // With action "studyplan" and study_plan_enabled not 1, the flag stays
                            // false and the exam chooser opens before this screen finishes.
                            if (!studyPlanInitialized) {

                                Intent intent = new Intent();
                                intent.setClass(LoginActivity.this, ChooseExamActivity.class);
                                startActivity(intent);
                            }
                        } else if (action.equals("shenlun"))
                            DailyLearnApp.isDebugMode = true;
                        else if (action.equals("zhiboke")) {

                        } else if (action.equals("zhibokePay")) {

                            // Codes 11 and RESULT_OK are the only other results set. The remaining
                            // named actions set no result and just finish.
                            setResult(11);
                        } else if (action.equals("course")) {

                        } else if (action.equals("interview")) {

                            setResult(RESULT_OK);
                        }
                        finish();
                    }

                    break;
                // The progress dialog is closed here so the user can retry.
                case 1:
                    tip = Toast.makeText(LoginActivity.this, "账户名或登录密码不正确，请重新输入。", Toast.LENGTH_SHORT);
                    DateUtils.dismissProgress();
                    break;
                case 10:
                    // 注册成功

                    Editor firstEditor = DailyLearnApp.storePrefs.edit();
                    firstEditor.putBoolean("isLogin", true);
                    firstEditor.putString("userEmail", email);
                    firstEditor.putString("userPwd", encryptedPassword);
                    firstEditor.commit();
                    // The progress dialog stays up here and is closed by the delayed task below.
                    DailyLearnApp.storePrefs = getSharedPreferences("dailylearn_store", MODE_PRIVATE);

                    if (action != null && action.equals("shenlun"))
                        DailyLearnApp.isDebugMode = true;

                    tip = Toast.makeText(LoginActivity.this, "注册成功！", Toast.LENGTH_SHORT);
                    break;
                case 11:
                    DateUtils.dismissProgress();
                    tip = Toast.makeText(LoginActivity.this, "注册失败！", Toast.LENGTH_SHORT);
                    break;
                case 12:
                    DateUtils.dismissProgress();
                    tip = Toast.makeText(LoginActivity.this, "该用户名已存在！", Toast.LENGTH_SHORT);
                    break;
                case 13:
                    DateUtils.dismissProgress();
                    tip = Toast.makeText(LoginActivity.this, "网络异常，请重新尝试！", Toast.LENGTH_SHORT);
                    break;
                // Message 2 from requestEndedWithError and from saveUserInfo ends up here.
                default:
                    tip = Toast.makeText(LoginActivity.this, "网络异常，请重新尝试！", Toast.LENGTH_SHORT);
                    DateUtils.dismissProgress();
                    break;
            }

            if (tip != null) {
                tip.setGravity(Gravity.CENTER, 0, 0);
                tip.show();
            }

            // Navigation after sign-up waits one second, so the success toast shows before the
            // screen closes.
            if (msg.what == 10) {

                // 注册成功后,延迟1秒
                Timer timer = new Timer();
                try {
                    timer.schedule(new TimerTask() {

                        public void run() {
                            DateUtils.dismissProgress();
                            if (action == null)         //普通登录
                                finish();
                            else {
                                // 通过学习计划登录或当前处于学习计划页时，进入选择考试页

                                if ((action.equals("studyplan"))
                                        || DailyLearnApp.mainDrawerActivity.
                                        selectedTab == DailyLearnApp.mainDrawerActivity.studyPlanTab) {
                                    // The exam chooser opens when entered from the study plan or
                                    // when the main drawer is on its study plan tab. The screen
                                    // finishes in either case.
                                    Intent intent = new Intent();
                                    intent.setClass(LoginActivity.this, ChooseExamActivity.class);
                                    startActivity(intent);
                                }
                                finish();
                            }
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void requestCompleted(final JSONObject response, final String tag) {
        // A null reply is dropped with no message, so any progress dialog stays until onPause.
        if (response != null) {
            try {

                if (tag.equals("login"))
                    saveUserInfo(response);

                // Switching action to "loginBySocial" makes handler case 0 open the main drawer
                // instead of returning a result.
                if (tag.equals("loginBySocial")) {

                    action = "loginBySocial";
                    saveUserInfo(response);
                }

                if (tag.equals("signup")) {

                    // Registration stores fixed profile defaults in place of server data. A JSON
                    // error here sends message 13.
                    if (response.getString("result").equals("success")) {

                        Editor editor = DailyLearnApp.storePrefs.edit();
                        editor.putString("userId", response.getString("userid"));
                        editor.putString("uinfo_birth", "1990-1-1");
                        editor.putString("uinfo_nickname", "");
                        editor.putString("uinfo_job", "work");
                        editor.putString("uinfo_area", "BJ");
                        editor.putString("uinfo_avatar", "");
                        editor.putString("unique_user_id", response.getString("unique_user_id"));
                        editor.commit();

                        // Only "userid" and "unique_user_id" come from the reply. The profile
                        // fields get fixed defaults until a later login fills them.
                        handler.sendEmptyMessage(10);
                    } else if (response.getString("result").equals("failed")) {

                        handler.sendEmptyMessage(11);
                    } else if (response.getString("result").equals("exists")) {

                        handler.sendEmptyMessage(12);
                    } else {

                        handler.sendEmptyMessage(13);
                    }
                }
            } catch (Exception ignored) {
                // Only sign-up failures are reported here. An exception on a login tag sends
                // nothing.
                if ("signup".equals(tag))
                    handler.sendEmptyMessage(13);
            }
        }
    }

    /**
     * Request errors send 2, which closes the progress dialog and shows the network message.
     */
    @Override
    public void requestEndedWithError(final VolleyError error) {
        handler.sendEmptyMessage(2);
    }

    private void saveUserInfo(final JSONObject response) {
        // Runs on its own thread because the user-info and plan calls below block until their JSON
        // returns. All results reach the UI only through the handler.
        new Thread() {

            public void run() {

                try {

                    // "success" sends 0 and "failed" sends 1. Any other result sends 2, which the
                    // handler shows through its default branch. A JSONException also sends 2.
                    if (response.getString("result").equals("success")) {

                        // 登录成功
                        Editor editor = DailyLearnApp.storePrefs.edit();
                        // A missing "info" object or field throws JSONException, which sends
                        // message 2 before anything is committed.
                        editor.putString("userId", response.getJSONObject("info").getString("userid"));
                        editor.putString("uinfo_birth", response.getJSONObject("info").getString("birth"));
                        editor.putString("uinfo_nickname", response.getJSONObject("info").getString("nickname"));
                        editor.putString("uinfo_job", response.getJSONObject("info").getString("job"));
                        editor.putString("uinfo_area", response.getJSONObject("info").getString("area"));
                        editor.putString("uinfo_avatar", response.getJSONObject("info").getString("avatar"));
                        editor.putString("unique_user_id", response.getJSONObject("info").getString("unique_user_id"));
                        // A social id is written only when non-empty, so an empty field leaves any
                        // id already stored for that network unchanged.
                        if (!response.getJSONObject("info").getString("weibo").equals(""))
                            editor.putString("socialLogin_weibo_id", response.getJSONObject("info").getString("weibo"));
                        if (!response.getJSONObject("info").getString("weixin").equals(""))
                            editor.putString("socialLogin_weixin_id", response.getJSONObject("info").getString("weixin"));
                        if (!response.getJSONObject("info").getString("renren").equals(""))
                            editor.putString("socialLogin_renren_id", response.getJSONObject("info").getString("renren"));

                        editor.commit();

                        // Download avatar
                        if (!response.getJSONObject("info").getString("avatar").equals(""))
                            if (Build.VERSION.SDK_INT > 10) {
                                // Saves the avatar to the app's files directory as avatar.png. It
                                // runs only when the avatar field is non-empty and on SDK levels
                                // above 10.
                                new DownloadTask(response.getJSONObject("info").getString("avatar"),
                                        getApplicationContext().getFilesDir().getAbsolutePath() + "/avatar.png",
                                        null, null).execute();
                            }

                        // This local client hides the apiClient field and is built without a
                        // listener; its calls return their JSON directly.
                        DailyLearnApi apiClient = new DailyLearnApi(LoginActivity.this);
                        JSONObject userInfoResponse = apiClient.getUserInfo(
                                response.getJSONObject("info").getString("unique_user_id"));

                        // 相应功能初始化
                        if (userInfoResponse.getInt("study_plan_enabled") == 1) {
                            // Set before the handler runs, so case 0 sees it and skips the exam
                            // chooser for the "studyplan" action.
                            studyPlanInitialized = true;
                            DailyLearnApp.isHistorySynced = true;
                            DailyLearnApp.studyPlan = apiClient.loadPlan(
                                    userInfoResponse.getString("id")).getJSONObject(0);
                            // Only the first element of the loaded plan array is kept as the app's
                            // current plan.
                            editor.putBoolean("finishPlanInit", studyPlanInitialized);
                            editor.commit();
                        }
                        if (userInfoResponse.getInt("interview_enabled") == 1) {

                            editor.putBoolean("interviewOpened", true);
                            editor.commit();
                        }

                        // The exam is stored only when "exam" is an object with at least one key.
                        // For example, {"id":"3",...} stores exam_id 3 after parsing the string
                        // id.
                        if (userInfoResponse.get("exam") instanceof JSONObject) {
                            JSONObject examJSON = userInfoResponse.getJSONObject("exam");
                            if (examJSON.length() > 0) {
                                editor.putInt("exam_id", Integer.parseInt(examJSON.getString("id")));
                                editor.putString("name", examJSON.getString("name"));
                                editor.putString("date", examJSON.getString("date"));
                                editor.putString("type", examJSON.getString("type"));
                                editor.putString("code", examJSON.getString("code"));
                                editor.commit();
                            }
                        }

                        // uid迁移
                        UserRecordsDao.updateUid(Integer.parseInt(DailyLearnApp.storePrefs.
                                getString("unique_user_id", "")));

                        // 成功
                        handler.sendEmptyMessage(0);

                    } else if (response.getString("result").equals("failed")) {

                        // 账户或密码错误
                        handler.sendEmptyMessage(1);
                    } else {

                        // 网络异常
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                    // Any JSON error in this thread is reported as message 2, the handler's
                    // default network message.
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }
}
