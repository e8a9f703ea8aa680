package com.mitevan.lib_basic;

/**
 * 上传管理
 */
public class YaoguoUploadManager {

    /**
     * Nothing in the app uploads through this manager yet, so there is nothing to set up; the call
     * keeps its place in LibBasicManager.init.
     */
    public static void init() {
    }
}
