/*
 * Front end for one video upload. It keeps the upload's parameters, listener, status and worker,
 * and queues a StartUploadTask or ResumeUploadTask on the shared UploadThreadPool. The worker runs
 * on a pool thread and writes status and the server's VideoInfo back through the package-private
 * setters. initUploadInfo must run before upload, pauseUpload or deleteUpload, since they use the
 * listener, UploadInfo and worker it sets.
 */
package com.quasator.upload;

/**
 * 用于上传视频
 */
public class CCVideoUploader {

    /** 正在上传 */
    public static int UPLOADING = 1;
    /** 暂停上传 */
    public static int PAUSE = 2;
    /** 等待上传 */
    public static int WAITING = 3;
    /** 上传完毕 */
    public static int FINISH = 4;

    /**
     * Read at run time by the task classes; each upload call replaces it.
     */
    UploadWorker uploader;
    private int status;
    /** 任务 */
    private Runnable task;
    /** 视频信息 */
    private VideoInfo videoInfo;
    /** 回调 */
    private UploadListenner listener;
    /** 上传信息 */
    private UploadInfo uploadInfo;
    /** 裁切 */
    private boolean crop;

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    final void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * 初始化UploadInfo（）
     *
     * @param apiKey     apikey
     * @param uid        用户ID
     * @param videoPath  视频文件路径
     * @param tags       视频标签
     * @param title      视频标题
     * @param desc       视频描述
     * @param notifyUrl  通知地址
     * @param uListener  回调监听
     */
    public void initUploadInfo(final String apiKey, final String uid, final String videoPath,
                               final String tags, final String title, final String desc, final String notifyUrl,
                               UploadListenner uListener) {
        uploadInfo = new UploadInfo(apiKey, uid, videoPath, tags, title, desc, notifyUrl);
        listener = uListener;
        // crop is captured when the worker is built, so setCrop must come first for it to take
        // effect here.
        uploader = new UploadWorker(listener, uploadInfo, CCVideoUploader.this,crop);
    }

    final void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only an uploading task is cancelled through the worker, which reports the delete when its
     * transfer returns. Paused, finished and waiting uploads report it at once. Any other status,
     * such as the initial 0, does nothing.
     */
    public void deleteUpload() {
        if(status ==UPLOADING){
            UploadThreadPool.getInstance().remove(task);
            uploader.cancel();
        } else if (status == PAUSE||status==FINISH) {
            listener.handleDelete(uploadInfo);
        }else if(status==WAITING){
            UploadThreadPool.getInstance().remove(task);
            listener.handleDelete(uploadInfo);
        }
    }

    public CCVideoUploader() {

    }

    public CCVideoUploader(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void upload() {
        // No VideoInfo, or one holding a server error, means a fresh validation. Otherwise the
        // saved VideoInfo is reused and only the resume offset is queried.
        if (videoInfo == null || videoInfo.getError() != null) {
            uploader = new UploadWorker(listener, uploadInfo, this,crop);
            task = new StartUploadTask(this);
            status = WAITING;
            listener.handleStatus(uploadInfo, status);
            UploadThreadPool.getInstance().execute(task);
        } else {
            videoInfo.setFirstOrResume("2");
            uploader = new UploadWorker(listener, uploadInfo, this, videoInfo,crop);
            task = new ResumeUploadTask(this);
            status = WAITING;
            listener.handleStatus(uploadInfo, status);
            UploadThreadPool.getInstance().execute(task);
        }
    }

    public void pauseUpload() {
        UploadThreadPool.getInstance().remove(task);
        uploader.pause();
    }
}
