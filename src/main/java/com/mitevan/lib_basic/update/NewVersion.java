/*
 * Holds the new_version block of the global settings in private fields filled by JSON mapping,
 * read only through getters. force_update keeps Java's default of false unless the data sets it.
 */
package com.mitevan.lib_basic.update;

/**
 * 全局设置中的 new_version（字段名与 JSON 键一致）
 */
public class NewVersion {

    private String app_version;
    private String target_url;
    private String size;
    private String notice_text;
    private boolean force_update;

    public String getApp_version() {
        return app_version;
    }

    public String getTarget_url() {
        return target_url;
    }

    public String getSize() {
        return size;
    }

    public String getNotice_text() {
        return notice_text;
    }

    public boolean getForce_update() {
        return force_update;
    }
}
