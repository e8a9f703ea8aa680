/*
 * Starts every helper manager from one context in a fixed order, beginning with the identifier
 * sync.
 */
package com.mitevan.lib_basic;

import android.content.Context;

/**
 * intro:控制类，初始化基础库的各个管理工具。
 */
public class LibBasicManager {

    public static void init(final Context context) {
        OpenUDIDManager.sync(context);
        UmengManager.init(context);
        GeTuiManager.init(context);
        TDManager.init(context);
        TingyunManager.init(context);
        YaoguoUploadManager.init();
        ZhugeManager.init(context);
    }

}
