/*
 * Drives the login, registration, password-reset, binding, profile, exam and logout screens
 * against the local server. Users are created and changed directly through post() and LocalServer,
 * and the screens are then checked against them. setUp gives each test a guest database and a zero
 * wrong-password count. Each test makes its own mobile numbers with newMobile(), so users stored
 * on the server do not clash. Screens are started with the intent a caller actually produced
 * wherever possible, so the extras they rely on are the real ones. Polling through LocalRun.await
 * covers the asynchronous replies.
 */
package com.mitevan.lib_login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.activity.MainActivity;
import com.mitevan.dailylearn.activity.OpenInterviewActivity;
import com.mitevan.dailylearn.activity.SettingActivity;
import com.mitevan.lib_basic.ActiveAndroidManager;
import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_login.R;
import com.mitevan.lib_login.model.business.LoginModel;
import com.mitevan.lib_login.model.netdata.LoginResponseModel;
import com.mitevan.lib_login.volley.LoginParamBuilder;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;

/**
 * The account screens against the local server, each started the way its callers start it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Key passed to LoginModel.encrypt when the tests post passwords directly.
     * registerMobileWithSmsCode shows that a password set through the screens logs in when posted
     * this way.
     */
    private static final String KEY = "ENCRYPT_KEY_PLACEHOLDER";
    /**
     * Counter added to each new number, so two numbers made in the same test differ.
     */
    private static int sMobile = 0;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        LocalRun.start();
        mApp = RuntimeEnvironment.getApplication();
        ActiveAndroidManager.setDatabase("guest", mApp);
        // The count is static, so it is reset here; the reset-password offer depends on it
        // counting from zero.
        LoginModel.mPwdErrorCount = 0;
    }

    private static String newMobile() {
        // Builds 139 followed by eight digits. nanoTime modulo 90,000,000 plus the counter stays
        // below 100,000,000, and the value is zero-padded, so 1234 with counter 0 gives
        // 13900001234.
        return "139" + String.format("%08d", (int) (System.nanoTime() % 90000000) + sMobile++);
    }

    /**
     * Sends arguments as key, value pairs in order. Only values are URL-encoded, an odd count
     * fails on kv[i + 1], and the parsed JSON reply is returned.
     */
    private JSONObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return new JSONObject(LocalRun.http("/api.service.example/" + path, body.toString()));
    }

    /** Registers a user on the server with the SMS code it keeps; returns the login reply. */
    private JSONObject register(String mobile, String pwd) throws Exception {
        // The steps must run in this order: ask for a code, confirm the code the server keeps for
        // this number, then register with the encrypted password.
        post("common/gen_mobile_token", "mobile_num", mobile, "action", "reg");
        post("common/validate_mobile_token", "mobile_num", mobile, "mobile_token", LocalServer.lastSmsCode(mobile));
        return post("common/user_register", "mobile_num", mobile, "password", LoginModel.encrypt(pwd, KEY));
    }

    /** A registered user saved as the logged-in one. */
    private JSONObject loggedIn(String mobile) throws Exception {
        // Saves the user the same way a login does: the per-user database is chosen first, and
        // then the user and exam info are saved into it. Later reads through LoginModel see this
        // user.
        JSONObject reply = register(mobile, "secret1");
        LoginResponseModel lrm = GsonManager.getModel(reply.toString(), LoginResponseModel.class);
        LoginModel.setDatabase(lrm.getUser().getUser_id(), mApp);
        LoginModel.executeSave(lrm.getUser(), lrm.getExam_info());
        return reply.getJSONObject("user");
    }

    private static void waitForFinish(final Activity activity) throws Exception {
        // Finishing is the sign that a screen's request succeeded. The poll gives the reply time
        // to arrive.
        LocalRun.await(() -> activity.isFinishing());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a view of the host and starts the screen it opens. */
    private static <T extends Activity> T open(Activity host, int id, Class<T> type) throws Exception {
        click(host, id);
        return LocalRun.next(host, type);
    }

    /**
     * Logged in or not decides where the account row of settings leads: to LoginActivity or to
     * UserInfoActivity.
     */
    private static Activity settings() {
        return start(SettingActivity.class, null);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void waitForDialog(final String message) throws Exception {
        LocalRun.await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Matches the message of the newest dialog that is still showing, because earlier
            // dialogs stay on record.
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
    }

    @Test
    public void passwordLoginWrongTwiceOffersResetThenSucceeds() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret1");
        LoginActivity login = open(settings(), com.mitevan.dailylearn.R.id.setting_account, LoginActivity.class);
        LocalRun.type(login, R.id.login_username, mobile);
        LocalRun.type(login, R.id.login_password, "wrong1");
        click(login, R.id.login_submit);
        // The first wrong password gives only a toast.
        LocalRun.await(() -> "密码不正确".equals(ShadowToast.getTextOfLatestToast()));

        click(login, R.id.login_submit);
        // The second wrong attempt offers a password reset instead.
        waitForDialog("想不起密码了？");
        LocalRun.confirm();
        Intent reset = shadowOf(login).getNextStartedActivity();
        assertEquals(MobileResetPwdActivity.class.getName(), reset.getComponent().getClassName());
        // The reset screen gets the typed number, and an SMS code is requested for it.
        assertEquals(mobile, reset.getStringExtra("user_phone"));
        LocalRun.await(() -> LocalServer.lastSmsCode(mobile) != null);

        LocalRun.type(login, R.id.login_password, "secret1");
        click(login, R.id.login_submit);
        waitForFinish(login);
        assertTrue(LoginModel.isLogin());
        assertEquals(mobile, LoginModel.getUserMobile());
    }

    @Test
    public void emailLoginAndUnknownMobileGoesToRegistration() throws Exception {
        String mobile = newMobile();
        JSONObject user = register(mobile, "secret1").getJSONObject("user");
        String mail = "u" + mobile + "@mail.example";
        String auth = "?user_id=" + user.getString("user_id") + "&user_token=" + user.getString("user_token");
        LocalServer.storedUser(user.getString("user_id")).put("mail", mail);
        // Sets exam 2 on the server, so the login reply brings its exam name.
        post("dailylearn/set_exam" + auth, "exam_id", "2");

        // Login is opened from the open-interview button, one of its callers.
        LoginActivity login = open(start(OpenInterviewActivity.class, null),
                com.mitevan.dailylearn.R.id.btn_open_interview, LoginActivity.class);
        LocalRun.type(login, R.id.login_username, mail);
        LocalRun.type(login, R.id.login_password, "secret1");
        click(login, R.id.login_submit);
        waitForFinish(login);
        assertEquals(user.getString("user_id"), LoginModel.getUserId());
        // The exam of the login reply is kept.
        assertEquals("北京市公务员考试", LoginModel.getUserExamName());

        String unknown = newMobile();
        login = start(LoginActivity.class, null);
        LocalRun.type(login, R.id.login_username, unknown);
        LocalRun.type(login, R.id.login_password, "secret2");
        click(login, R.id.login_submit);
        // A number the server does not know moves to registration with the reg action, and a code
        // is sent.
        Intent next = LocalRun.started(login);
        assertEquals(RegisterSmsCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("reg", next.getStringExtra("sms_code_action"));
        LocalRun.await(() -> LocalServer.lastSmsCode(unknown) != null);
    }

    @Test
    public void drawerAccountLogsInAndIsAskedForAMobile() throws Exception {
        String mail = "d" + newMobile() + "@mail.example";
        // Registers through the drawer's separate user API, which takes a password encrypted by
        // Login.encrypt with its own key.
        LocalRun.http("/edu.studyapp.example/api/user.php", "action=register&username=" + mail + "&password=" + URLEncoder.encode(
                com.mitevan.dailylearn.model.Login.encrypt("secret1", "ENCRYPTION_KEY_PLACEHOLDER"), "UTF-8")); // the drawer's sign-up
        LoginActivity login = start(LoginActivity.class, null);
        LocalRun.type(login, R.id.login_username, mail);
        LocalRun.type(login, R.id.login_password, "secret1");
        click(login, R.id.login_submit);
        // An account with no mobile is sent to bind one.
        assertEquals(BindingMobileActivity.class.getName(), LocalRun.started(login).getComponent().getClassName());
    }

    @Test
    public void registerMobileWithSmsCode() throws Exception {
        String mobile = newMobile();
        MobileRegisterActivity reg = open(start(LoginActivity.class, null), R.id.login_switch,
                MobileRegisterActivity.class);
        LocalRun.type(reg, R.id.login_username, mobile);
        LocalRun.type(reg, R.id.login_password, "secret1");
        click(reg, R.id.login_submit);
        // The SMS screen is started with the intent the register screen produced, so it gets the
        // number and password.
        RegisterSmsCodeActivity sms = start(RegisterSmsCodeActivity.class, LocalRun.started(reg));
        LocalRun.type(sms, R.id.login_sms_code, LocalServer.lastSmsCode(mobile));
        click(sms, R.id.login_submit);
        waitForFinish(sms);
        assertTrue(LoginModel.isLogin());
        assertEquals(mobile, LoginModel.getUserMobile());
        // A new user is asked to choose an exam next.
        assertEquals(ExamChangeActivity.class.getName(), LocalRun.started(sms).getComponent().getClassName());
        // The password typed at registration is the one that logs in.
        assertEquals(1, post("common/user_login", "login_type", "0", "login_id", mobile,
                "password", LoginModel.encrypt("secret1", KEY)).getInt("response_code"));
    }

    @Test
    public void resetForgottenPasswordByMobileAndByEmail() throws Exception {
        String mobile = newMobile();
        JSONObject user = register(mobile, "secret1").getJSONObject("user");
        String mail = "r" + mobile + "@mail.example";
        LocalServer.storedUser(user.getString("user_id")).put("mail", mail);
        // Forgot-password sends a mobile to the SMS reset screen and an email to the mail-sent
        // screen.
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, null);
        LocalRun.type(forget, R.id.login_username, mobile);
        click(forget, R.id.login_submit);
        Intent intent = shadowOf(forget).getNextStartedActivity();
        LocalRun.await(() -> LocalServer.lastSmsCode(mobile) != null);
        MobileResetPwdActivity reset = start(MobileResetPwdActivity.class, intent);
        LocalRun.type(reset, R.id.login_sms_code, LocalServer.lastSmsCode(mobile));
        LocalRun.type(reset, R.id.login_password, "newpass1");
        click(reset, R.id.login_submit);
        waitForFinish(reset);
        // response_code 1 means the new password logs in.
        assertEquals(1, post("common/user_login", "login_type", "0", "login_id", mobile,
                "password", LoginModel.encrypt("newpass1", KEY)).getInt("response_code"));

        forget = start(ForgetPwdActivity.class, null);
        LocalRun.type(forget, R.id.login_username, mail);
        click(forget, R.id.login_submit);
        EmailResetPwdActivity sent = start(EmailResetPwdActivity.class,
                shadowOf(forget).getNextStartedActivity());
        assertTrue(((TextView) sent.findViewById(R.id.login_title)).getText().toString().contains(mail));
        LocalRun.await(() -> LocalServer.lastSmsCode(mail) != null);
    }

    @Test
    public void socialLoginWithoutMobileBindsOne() throws Exception {
        MobileRegisterActivity reg = start(MobileRegisterActivity.class, null);
        // The reply a Weibo sign-in would bring (the stand-in itself only cancels).
        reg.mLoginRequest.weiboLogin(LoginParamBuilder.socialLoginParams("1", "wb" + newMobile(), "微博用户", "", "", ""));
        Intent intent = LocalRun.started(reg);
        // A social account without a mobile goes to binding, tagged with its origin.
        assertEquals("register_wb", intent.getStringExtra("zg_from"));
        BindingMobileActivity bind = start(BindingMobileActivity.class, intent);
        String mobile = newMobile();
        LocalRun.type(bind, R.id.login_username, mobile);
        click(bind, R.id.login_submit);
        BindingSmsCodeActivity sms = start(BindingSmsCodeActivity.class, LocalRun.started(bind));
        LocalRun.type(sms, R.id.login_sms_code, LocalServer.lastSmsCode(mobile));
        click(sms, R.id.login_submit);
        waitForFinish(sms);
        assertEquals(mobile, LoginModel.getUserMobile());

        // A cancelled result from the binding SMS screen finishes binding and moves on to exam
        // choice.
        shadowOf(bind).receiveResult(new Intent(bind, BindingSmsCodeActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(bind.isFinishing());
        assertEquals(ExamChangeActivity.class.getName(), LocalRun.started(bind).getComponent().getClassName());
    }

    @Test
    public void socialButtonsComeBackCancelled() throws Exception {
        MobileRegisterActivity reg = start(MobileRegisterActivity.class, null);
        // The button's flow comes back cancelled, so no one is logged in and its dialog is closed.
        click(reg, R.id.login_weibo);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoginModel.isLogin());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The real WeChat SDK finds no genuine WeChat client here.
        click(reg, R.id.login_weixin);
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());

        // Binding on the user-info screen checks for the package alone and reaches the stand-in.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Installing the package name is enough for the user-info screen's check, which only looks
        // for the package.
        shadowOf(mApp.getPackageManager()).installPackage(wx);
        UserInfoActivity info = start(UserInfoActivity.class, null);
        click(info, R.id.login_weixin);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // mType stays null because the binding came back cancelled.
        assertEquals(null, info.mType);
    }

    @Test
    public void nicknameChangeShowsInUserInfo() throws Exception {
        loggedIn(newMobile());
        Activity settings = settings();
        click(settings, com.mitevan.dailylearn.R.id.setting_account);
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        UserInfoActivity info = controller.get();
        click(info, R.id.login_nickname);
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginModel.getNickName(), intent.getStringExtra("nickname"));
        NicknameChangeActivity nick = start(NicknameChangeActivity.class, intent);
        LocalRun.type(nick, R.id.login_username, "新昵称");
        click(nick, R.id.login_submit);
        // The submit shows a dialog while the request runs; the screen finishes when it ends.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        waitForFinish(nick);

        // Pausing and resuming makes the screen read the nickname again.
        controller.pause().resume();
        final TextView tv = (TextView) info.findViewById(R.id.login_nickname);
        LocalRun.await(() -> "昵称：新昵称".equals(tv.getText().toString()));
    }

    @Test
    public void logoutFromUserInfoWipesLoginPrefs() throws Exception {
        loggedIn(newMobile());
        UserInfoActivity info = open(settings(), com.mitevan.dailylearn.R.id.setting_account, UserInfoActivity.class);
        click(info, R.id.login_logout);
        LocalRun.confirm();
        assertFalse(LoginModel.isLogin());
        // Logout clears the user id to an empty string, not just the login flag.
        assertEquals("", LoginModel.getUserId());
        assertTrue(info.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chooseExamFromBothListsAndSwitchStage() throws Exception {
        loggedIn(newMobile());
        final ExamChangeActivity exam = open(settings(), com.mitevan.dailylearn.R.id.setting_myexam,
                ExamChangeActivity.class);
        final GridView grid = (GridView) exam.findViewById(R.id.exam_grid);
        // Three written exams in the list, sorted by Chinese collation.
        LocalRun.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // in Chinese collation order: 北京, 广东, 国家
        assertEquals("国家公务员考试", ((TextView) grid.getAdapter().getView(2, null, grid)).getText().toString());
        // Back does not close the exam screen here.
        exam.onBackPressed();
        assertFalse(exam.isFinishing());

        click(exam, R.id.exam_stage_interview);
        // Switching to the interview stage reloads the grid, and the first item ends in 面试 once
        // the reload is done.
        LocalRun.await(() -> ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString().endsWith("面试"));
        TextView item = (TextView) grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(item, 0, 0);
        click(exam, R.id.login_submit);
        waitForFinish(exam);
        assertTrue(LoginModel.isInterviewStage());
        final String code = LoginModel.getUserExamCode();

        // The stage switch of the settings screen takes the written exam with the same code.
        click(settings(), com.mitevan.dailylearn.R.id.setting_current_myexam);
        LocalRun.confirm();
        LocalRun.await(() -> !LoginModel.isInterviewStage());
        assertEquals(code, LoginModel.getUserExamCode());
    }

    @Test
    public void loginCheckRefreshesUserInfoAndCatchesMergedAccount() throws Exception {
        JSONObject user = loggedIn(newMobile());
        String auth = "?user_id=" + user.getString("user_id") + "&user_token=" + user.getString("user_token");
        post("dailylearn/set_exam" + auth, "exam_id", "1");
        post("common/user_info_update" + auth, "info_type", "nickname", "info_value", "服务器昵称");
        // The local exam info is set to exam 1 to match what the server now holds for this user.
        LoginModel.updateExamInfo("{\"exam_id\":1,\"code\":\"guojia\"}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] done = new boolean[1];
        // The check finishes with a success flag, and a true flag ends the wait.
        new LoginModel(host).commonCheck(success -> done[0] = success);
        LocalRun.await(() -> done[0]);
        assertEquals("服务器昵称", LoginModel.getNickName());

        // A merged account's login: back on the main screen, its check shows the notice and logs out.
        Globals.sharedPreferences.edit().putBoolean("isGrade", true).commit(); // no rating prompt
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = start(LoginActivity.class, null);
        // Logs in with the fixed number the server treats as a merged account.
        LocalRun.type(login, R.id.login_username, "13800000001");
        LocalRun.type(login, R.id.login_password, "secret1");
        click(login, R.id.login_submit);
        waitForFinish(login);
        // MainActivity runs its login check when it resumes.
        main.pause().resume();
        waitForDialog("您的账号已被合并，请重新登录");
        // Gives the user-info request that starts with the check time to be refused before the
        // dialog is confirmed.
        Thread.sleep(300); // the user info asked for with it is refused
        LocalRun.confirm();
        assertFalse(LoginModel.isLogin());
    }

    @Test
    public void siblingAppAccountIsOfferedAndAdopted() throws Exception {
        String mobile = newMobile();
        JSONObject user = register(mobile, "secret1").getJSONObject("user");
        // The preferences XML that the provider stream returns, with user_id, user_token, the user
        // JSON and a nickname.
        String xml = "<map><string name=\"user_id\">" + user.getString("user_id") + "</string>"
                + "<string name=\"user_token\">" + user.getString("user_token") + "</string>"
                + "<string name=\"user\">" + user + "</string>"
                + "<string name=\"user_nickname\">题库用户</string></map>";
        InputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        shadowOf(mApp.getContentResolver()).registerInputStream(
                Uri.parse("content://com.mitevan.quizbank.login.provider"), in);
        LoginActivity login = start(LoginActivity.class, null);
        // Running the main looper lets LoginActivity read the provider and show the account-choice
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.ca_rg);
        // The radio button shows the sibling app's user_nickname.
        assertEquals("题库用户", ((RadioButton) rg.getChildAt(0)).getText().toString());
        ((RadioButton) rg.getChildAt(0)).setChecked(true);
        dialog.findViewById(R.id.ca_confirm).performClick();
        waitForFinish(login);
        assertEquals(user.getString("user_id"), LoginModel.getUserId());
        // The mobile is filled in after the adopted login, so the test waits for it.
        LocalRun.await(() -> mobile.equals(LoginModel.getUserMobile()));
    }

    @Test
    public void migratedSocialIdShowsItsSignInButton() {
        // These are the stored values after migration, with only the weixin social id set.
        mApp.getSharedPreferences("dailylearn_store", 0).edit().putString("unique_user_id", "u1")
                .putBoolean("V2.16.1_migration", true).putString("socialLogin_weixin_id", "wx1").commit();
        // init reads the migrated id before the screen starts, so the screen shows only the
        // sign-in button that matches it.
        LoginModel.init(mApp);
        LoginActivity login = start(LoginActivity.class, null);
        assertEquals(View.VISIBLE, login.mWexinBtn.getVisibility());
        assertEquals(View.GONE, login.mWeiboBtn.getVisibility());
    }
}
