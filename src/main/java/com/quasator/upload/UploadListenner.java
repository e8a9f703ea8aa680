/*
 * Callbacks for an upload: progress with sent and total counts and the video id, finish, failure
 * as a DWException, status codes, deletion and the returned VideoInfo.
 */
package com.quasator.upload;

import com.quasator.exception.DWException;

/**
 * 上传回调
 */
public interface UploadListenner {

    void handleProcess(long sent, long total, String videoId, UploadInfo uploadInfo);

    void handleFinish(String videoId, UploadInfo uploadInfo);

    void handleException(DWException exception, UploadInfo uploadInfo);

    void handleStatus(UploadInfo uploadInfo, int status);

    void handleDelete(UploadInfo uploadInfo);

    void handleVideoInfo(VideoInfo videoInfo);
}
