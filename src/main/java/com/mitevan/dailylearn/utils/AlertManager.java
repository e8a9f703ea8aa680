/*
 * Builds AlertDialogs for login, the microphone error, answer submission, the payment choice and
 * the rate-for-a-free-course flow. Each one goes through show(), which first dismisses the dialog
 * kept in the static mAlert, so at most one of these dialogs is visible. Answer submission zips
 * the recording on the main thread; a plain thread then PUTs the zip with upload() and posts the
 * outcome back through a main-looper Handler. The rating flow keeps its progress in
 * Globals.sharedPreferences under grade_status and unlogin_grade_success.
 */
package com.mitevan.dailylearn.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.activity.OpenInterviewActivity;
import com.mitevan.dailylearn.activity.WebViewActivity;
import com.mitevan.dailylearn.interfaces.ICommonCallback;
import com.mitevan.dailylearn.netdata.InterviewM;
import com.mitevan.lib_basic.FileManager;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_basic.volley.ServerSetting;
import com.mitevan.lib_login.activity.LoginActivity;
import com.mitevan.lib_pay.PayListener;
import com.mitevan.lib_pay.PayModel;
import com.mitevan.lib_pay.ProductEntity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The newer generation's dialogs: login prompt, rating prompt and its outcomes, interview answer
 * submission (zip and upload), choice of payment, and the recording error. One dialog is kept, so
 * closeAlert() can close it.
 */
public class AlertManager {

    /** Uploaded answers are stored here under "question_id.zip", the name do_interview is told. */
    public static final String ANSWER_HOST = "http://cdn.example/";

    /**
     * The dialog most recently shown through show(); closeAlert() nulls it.
     */
    private static AlertDialog mAlert;

    private static void show(AlertDialog.Builder builder) {
        // Closing first keeps a new dialog from stacking on an older one.
        closeAlert();
        mAlert = builder.show();
    }

    public static void closeAlert() {
        // Only a dialog still showing is dismissed, but the reference is cleared in every case.
        if (mAlert != null && mAlert.isShowing()) mAlert.dismiss();
        mAlert = null;
    }

    public static void showLoginAlert(final Context context) {
        show(new AlertDialog.Builder(context).setTitle("提示").setMessage("登录后才能使用此功能")
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }).setNegativeButton("取消", null));
    }

    public static void recordError(Context context) {
        show(new AlertDialog.Builder(context).setTitle("无法录音")
                .setMessage("请在系统设置中允许使用麦克风后再试").setPositiveButton("知道了", null));
    }

    /**
     * On confirm the recording is zipped (the zip holds question_id.amr) and uploaded; the callback
     * hears true once the server has stored it, false otherwise.
     */
    public static void showSubmitAnswerAlert(final Context context, final String filePath,
                                             final InterviewM interviewM, final ICommonCallback callback) {
        show(new AlertDialog.Builder(context).setTitle("提交答案").setMessage("提交后不能重录，确定提交吗？")
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog stays up until the background thread posts its
                        // result.
                        ProgressDialogManager.showProgressDialog(context);
                        // The zip path is the recording path with ".amr" replaced by ".zip", e.g.
                        // /x/12.amr gives /x/12.zip; a null return is treated as failure below and
                        // nothing is uploaded.
                        final String zip = FileManager.saveFilesZip(filePath, filePath.replace(".amr", ".zip"));
                        // The remote name is built from the question id, e.g. question 12 becomes
                        // 12.zip under ANSWER_HOST.
                        final String url = ANSWER_HOST + interviewM.getQuestion_id() + ".zip";
                        // Created here on the click's thread but bound to the main looper, so the
                        // dialog closes and the callback runs on the UI thread.
                        final Handler main = new Handler(Looper.getMainLooper());
                        // A plain thread keeps the blocking PUT off the main thread.
                        new Thread() {
                            @Override
                            public void run() {
                                // The null check short-circuits, so upload() never runs when
                                // zipping failed.
                                final boolean ok = zip != null && upload(zip, url);
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressDialogManager.closeProgressDialog();
                                        callback.callback(ok);
                                    }
                                });
                            }
                        }.start();
                    }
                }).setNegativeButton("取消", null));
    }

    /**
     * PUTs the file at path to url and reports whether the server answered 200; any exception,
     * including a failed connection or an unreadable file, gives false.
     */
    static boolean upload(String path, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ServerSetting.apply(url)).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            try (InputStream in = new FileInputStream(path);
                 OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[8192];
                // Copies the file in 8 KB chunks until read signals the end.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            // Only 200 counts as stored; other 2xx codes such as 201 give false here, while
            // util.UploadTask accepts any 2xx.
            return conn.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Alipay or WeChat for the product; a success tells OpenInterviewActivity (message 1).
     */
    public static void showChoicePay(final Activity activity, int productId) {
        // The ProductEntity is built by Gson from a small JSON string; the id goes in as a string,
        // e.g. 7 gives product_id "7".
        final ProductEntity product = GsonManager.getModel("{\"product_id\":\"" + productId
                + "\",\"product_type\":\"interview\"}", ProductEntity.class);
        final PayListener listener = new PayListener() {
            @Override
            public void isPaySuccess(boolean isSuccess, String orderID) {
                // From any other activity a success shows nothing; only a failure shows a toast.
                if (isSuccess && activity instanceof OpenInterviewActivity) {
                    ((OpenInterviewActivity) activity).handler.sendEmptyMessage(1);
                } else if (!isSuccess) {
                    ToastManager.showToast(activity, "支付未完成");
                }
            }
        };
        show(new AlertDialog.Builder(activity).setTitle("选择支付方式")
                .setItems(new String[]{"支付宝", "微信支付"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first list item calls aliPay and any other index calls wxPay, both
                        // with the same product and listener.
                        if (which == 0) new PayModel(activity).aliPay(product, listener);
                        else new PayModel(activity).wxPay(product, listener);
                    }
                }));
    }

    /** A visit to the market counts as rated (2); no market to open leaves it unrated (1). */
    private static void openMarket(Context context) {
        int status = 2;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            status = 1;
        }
        // commit() writes synchronously, so the status is stored before the click handler returns,
        // whichever branch ran.
        Globals.sharedPreferences.edit().putInt("grade_status", status).commit();
    }

    public static void showGradeAlert(final Context context, String from) {
        show(new AlertDialog.Builder(context).setTitle("给个好评吧").setMessage("去应用市场打分，免费领取一门课程")
                .setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMarket(context);
                    }
                }).setNegativeButton("以后再说", null));
    }

    public static void showGradeFailAlert(final Context context) {
        show(new AlertDialog.Builder(context).setTitle("评分未完成").setMessage("评分后才能免费领取课程")
                .setPositiveButton("再去评分", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMarket(context);
                    }
                }).setNegativeButton("取消", null));
    }

    public static void showGetCourseAlert(final Context context) {
        // The unlogin_grade_success flag is cleared as soon as this dialog shows, whether or not
        // the user then logs in.
        Globals.sharedPreferences.edit().putBoolean("unlogin_grade_success", false).commit();
        show(new AlertDialog.Builder(context).setTitle("评分成功").setMessage("登录后即可免费领取课程")
                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }).setNegativeButton("取消", null));
    }

    public static void showGradeSuccessAlert(final Context context, final String jumpUrl) {
        show(new AlertDialog.Builder(context).setTitle("领取成功").setMessage("免费课程已开通")
                .setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        // jumpUrl reaches WebViewActivity as the url extra, with bar_title set
                        // alongside it.
                        intent.putExtra("url", jumpUrl);
                        intent.putExtra("bar_title", "免费课程");
                        context.startActivity(intent);
                    }
                }).setNegativeButton("关闭", null));
    }
}
