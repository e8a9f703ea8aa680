/*
 * Holds one upload's seven settings as strings fixed at construction and read back only through
 * getters; it is the object the UploadListenner callbacks receive.
 */
package com.quasator.upload;

/**
 * 上传信息
 */
public class UploadInfo {

    private String apiKey;
    private String userId;
    private String path;
    private String tag;
    private String title;
    private String description;
    private String notifyUrl;

    /**
     * Arguments follow field order and none is checked, so nulls or empty strings are stored as
     * given.
     */
    public UploadInfo(String apiKey, String userId, String path, String tag, String title, String description,
                      String notifyUrl) {
        this.apiKey = apiKey;
        this.userId = userId;
        this.path = path;
        this.tag = tag;
        this.title = title;
        this.description = description;
        this.notifyUrl = notifyUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getPath() {
        return path;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }
}
