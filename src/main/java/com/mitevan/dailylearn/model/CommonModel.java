/*
 * Static helpers shared across screens: building and opening a share dialog, sending collect
 * analytics, reading the cached global settings, storing per-key version-tip flags, opening the
 * app market rating page, and starting the feedback SDK. Settings and tip flags share
 * Globals.sharedPreferences, so they depend on it being set up first. initFeedback has to be
 * called before skipToFeedback. The public static fields hold screen and layout measurements that
 * other code writes and reads.
 */
package com.mitevan.dailylearn.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.interfaces.ICommonCallback;
import com.mitevan.dailylearn.netdata.GlobalSettingResp;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.UmengManager;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_login.model.business.LoginModel;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonModel {

    public static int ACTIONBAR_HEIGHT; //ActionBar 的高度
    public static int TITLE_HEIGHT; //title 的高度
    public static int WINDOW_WIDTH; //屏幕的宽度
    public static int[] MARK_LOCATION = new int[2]; //收藏栏的位置

    /**
     * 拉起分享 Dialog
     *
     * @param activity 上下文
     * @param type 拉起的哪种分享：Note Interview Hot
     * @param url 被分享页的链接
     * @param content 被分享的具体内容
     */
    public static void openShare(Activity activity, String type, String url, String content) {
        // An unrecognised type leaves shareContent empty, and the share still goes out with title,
        // link and image. Interview uses a fixed string and ignores content.
        String title = "";
        String shareContent = "";
        Resources resources = activity.getResources();
        if ("Note".equals(type)) {
            // Note and Hot wrap the content between a prefix and a suffix string resource.
            shareContent = resources.getString(R.string.share_question_font) + content + resources.getString(R.string.share_question_end);
        } else if ("Interview".equals(type)) {
            shareContent = resources.getString(R.string.share_interview);
        } else if ("Hot".equals(type)) {
            shareContent = resources.getString(R.string.share_hot_font) + content + resources.getString(R.string.share_hot_end);
        }

        title = resources.getString(R.string.share_title);

        UmengManager.UMShareEntity entity = new UmengManager.UMShareEntity()
                .setTitle(title)
                .setText(shareContent)
                .setTargetUrl(url)
                .setUmImage(
                        new UMImage(
                                activity,
                                NBSBitmapFactoryInstrumentation.decodeResource(
                                        activity.getResources(), R.drawable.share_default
                                )
                        )
                );

        UmengManager.shareAction(activity, entity, "dailylearn");
    }

    /**
     * 统计收藏
     * @param context 上下文
     * @param ItemType 收藏内容的 types
     * @param actionType 收藏操作的类型
     */
    public static void UMCollect(
            Context context, String ItemType, int actionType) {
        Map<String, String> params = new HashMap<>();

        params.put("Content", ItemType);
        // The action code is sent as text; for example 1 becomes "1".
        params.put("Action", String.valueOf(actionType));

        UmengManager.onEvent(context, "Collect", params);
    }

    /**
     * 获取 GlobalSetting 模型
     * @return GlobalSettingResp
     */
    public static GlobalSettingResp getGlobalSettingResp() {
        // An empty default marks a missing key, so the method returns null and callers must handle
        // that case.
        String dataJson = Globals.sharedPreferences.getString(
                "global_setting", ""
        );

        if (!"".equals(dataJson)) {
            return GsonManager.getModel(dataJson, GlobalSettingResp.class);
        }

        return null;
    }

    /**
     * 是否显示该版本提示
     * @param key 对应版本的 key
     * @return True or False
     */
    public static boolean getVersionTip(String key) {
        // A missing key reads as true, so a tip shows until setVersionTip(key, false) is called.
        return Globals.sharedPreferences.getBoolean(key, true);
    }

    /**
     * 置该版本的提示不再显示
     * @param key 对应版本的 key
     * @param showOrNot True or False
     */
    public static void setVersionTip(String key, boolean showOrNot) {
        SharedPreferences.Editor editor = Globals.sharedPreferences.edit();
        editor.putBoolean(key, showOrNot);
        // commit writes synchronously, so the flag is stored before the next read.
        editor.commit();
    }

    /**
     * 拉起应用市场的评分
     * 若存在市场，执行 callback 方法
     * @param context 上下文
     * @param packageName 当前应用的包名
     * @param callback 执行完成后的 callback 方法
     */
    public static void skipToGrade(Context context, String packageName,
                                   ICommonCallback callback) {
        // A null or empty package name returns early, and the callback is never invoked.
        if (packageName == null || packageName.length() == 0) {
            return;
        }

        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // resolveActivity checks that some installed app handles the market URI. The callback gets
        // true before the market opens, or false before the toast asking the user to install a
        // market.
        if (intent.resolveActivity(context.getPackageManager()) != null) {

            if (callback != null) callback.callback(true);

            context.startActivity(intent);
        } else {
            if (callback != null) callback.callback(false);
            ToastManager.showToast(context, "请安装应用市场，如应用宝、百度手机助手、360手机助手等……");
        }
    }

    /**
     * 初始化阿里百川反馈
     * @param activity 上下文
     */
    public static void initFeedback(Activity activity){
        FeedbackAPI.init(activity.getApplication(), activity.getString(R.string.ali_bc_appkey));
    }

    /**
     * 填充额外信息并拉起反馈 Activity
     * 在初始化阿里百川反馈后才可以调用
     */
    public static void skipToFeedback() {
        JSONObject appExtInfo = new JSONObject();
        // If any put throws, the remaining fields are skipped, but the partly filled object is
        // still passed to the SDK.
        try {
            appExtInfo.put("userId", LoginModel.getUserId());
            appExtInfo.put("sno", LoginModel.getSno());
            appExtInfo.put("userMobile", LoginModel.getUserMobile());
            appExtInfo.put("userName", LoginModel.getNickName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The user fields are attached before the feedback screen opens, so they go with that
        // feedback session.
        FeedbackAPI.setAppExtInfo(appExtInfo);

        FeedbackAPI.openFeedbackActivity();
    }
}
