/*
 * Runs once at startup with a Context. It opens the shared preferences into Globals and copies SDK
 * keys from string resources into LibBasicConfig. It then initialises the basic library and the
 * login library in that order. Last, it copies the login library's app version into Globals, which
 * is why that copy comes after LoginModel.init.
 */
package com.mitevan.dailylearn.utils;

import android.content.Context;

import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.R;
import com.mitevan.lib_basic.LibBasicManager;
import com.mitevan.lib_basic.OpenUDIDManager;
import com.mitevan.lib_basic.bean.LibBasicConfig;
import com.mitevan.lib_login.model.business.LoginModel;

/**
 * 启动时初始化各个库：先填好 LibBasicConfig，再初始化基础库（个推先于登录库取 clientid），
 * 最后初始化登录库。
 */
public class AppInitializer {

    public static void init(Context context) {
        // 全局设置与 GlobalSettingManager 读的是同一个文件
        Globals.sharedPreferences = context.getSharedPreferences("dailylearn", Context.MODE_PRIVATE);

        LibBasicConfig.weixinAppId = context.getString(R.string.config_weixin_appid);
        LibBasicConfig.umAppKey = context.getString(R.string.config_umeng_appkey);
        LibBasicConfig.tdAppId = context.getString(R.string.config_td_appid);
        LibBasicConfig.tyAppKey = context.getString(R.string.config_tingyun_appkey);
        LibBasicConfig.zhugeAppKey = context.getString(R.string.config_zhuge_appkey);

        LibBasicManager.init(context);
        LoginModel.init(context);
        // 设置页的版本号与检查更新读这里
        Globals.appVersion = LoginModel.mAppVersion;
    }

    /**
     * Returns whatever OpenUDIDManager last synced, or null if its sync has not run yet.
     */
    public static String getOpenUdid() {
        return OpenUDIDManager.getID();
    }
}
