/*
 * Performs one upload on a pool thread. startUpload validates the file with VideoUploadApi, adds
 * its name, size and MD5, and then falls into resumeUpload. resumeUpload asks CheckUploadRequest
 * for the server's offset, seeks the file there, and transferData streams the rest as a chunked
 * POST to servlet/resumereceive. Progress, finish, failures and status go to the listener, and
 * status is mirrored into the owning CCVideoUploader. pause and cancel come from other threads and
 * only set volatile flags, which the send loop checks between 1024-byte blocks.
 */
package com.quasator.upload;

import android.util.Log;

import com.quasator.exception.DWErrorCode;
import com.quasator.exception.DWException;
import com.mitevan.lib_basic.volley.ServerSetting;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

final class UploadWorker {

    /** 数据读取流 */
    private RandomAccessFile file;
    /** HTTP连接 */
    private HttpURLConnection connection;
    /**
     * Kept as a field so that the finally block in transferData can close it.
     */
    private OutputStream outputStream = null;

    private UploadListenner listener;
    private VideoInfo videoInfo;
    private UploadInfo uploadInfo;
    private CCVideoUploader uploader;
    /** 标识已传送字节数 */
    private long bytesSent = 0;

    /** 是否删除目标 */
    private volatile boolean deleteRequested = false;

    /** 是否停止上传 */
    private volatile boolean cancelled;

    // 裁切
    private boolean crop = false;

    /**
     * Used for a resume, where videoInfo already holds the server-issued fields. The other
     * constructor leaves videoInfo null until startUpload fills it.
     */
    public UploadWorker(UploadListenner listener, UploadInfo uploadInfo, CCVideoUploader uploader, VideoInfo videoInfo,boolean crop) {
        this.listener = listener;
        this.uploadInfo = uploadInfo;
        this.uploader = uploader;
        this.videoInfo = videoInfo;
        this.crop = crop;
    }

    public UploadWorker(UploadListenner listener, UploadInfo uploadInfo, CCVideoUploader uploader,boolean crop) {
        this.listener = listener;
        this.uploadInfo = uploadInfo;
        this.uploader = uploader;
        this.crop = crop;
    }

    /**
     * 创建Connection
     *
     * @param urlStr  地址
     * @return  Connection
     */
    private HttpURLConnection createConnection(String urlStr) {

        // Returns null after reporting a network error, and transferData then stops.
        HttpURLConnection cn = null;
        try {
            cn = (HttpURLConnection) NBSInstrumentation.openConnection(new URL(ServerSetting.apply(urlStr)).openConnection());
            cn.setRequestMethod("POST");
            cn.setConnectTimeout(5000);
            // Chunked mode streams the body without a known length, so the file is not buffered
            // whole.
            cn.setChunkedStreamingMode(1024);
            cn.setDoOutput(true);
            cn.setDoInput(true);
            cn.setUseCaches(false);
        } catch (MalformedURLException e) {
            Log.i("HttpUploader", e.getMessage());
            notifyNetworkError();
        } catch (ProtocolException e) {
            Log.i("HttpUploader", e.getMessage());
            notifyNetworkError();
        } catch (IOException e) {
            Log.i("HttpUploader", e.getMessage());
            notifyNetworkError();
        }
        return cn;
    }

    /**
     * 传输数据
     *
     * @param urlStr   地址
     * @param listener 监听
     */
    private void transferData(String urlStr, UploadListenner listener) {
        int count;
        byte[] buffer = new byte[1024];
        try {
            connection = createConnection(urlStr);
            if (connection == null) {
                return;
            }
            outputStream = connection.getOutputStream();
            // Starts from the seek offset, so progress includes the bytes the server already had.
            bytesSent = file.getFilePointer();
            // cancelled is checked after each read, so a pause or cancel stops the loop within one
            // block. The block just read is not written.
            while ((count = file.read(buffer)) != -1 && !this.cancelled) {
                outputStream.write(buffer, 0, count);
                bytesSent = file.getFilePointer();
                listener.handleProcess(bytesSent, file.length(), videoInfo.getVideoId(), uploadInfo);
            }
            outputStream.flush();

            // 检查是否已完成上传
            if (bytesSent == file.length()) {
                // Only a complete send reads the reply. "1" means finished; any other non-empty
                // result means failure; an empty result means readResponseCode has already
                // reported the failure. A paused transfer skips this step.
                String result = readResponseCode();
                if (result.equals("1")) {
                    Log.i("result", "" + Integer.valueOf(result));
                    listener.handleFinish(videoInfo.getVideoId(), uploadInfo);
                    uploader.setStatus(CCVideoUploader.FINISH);
                } else if (!result.isEmpty()) {
                    notifyUploadFailed();
                }
            }
            // 删除任务
            if (deleteRequested) {
                // Set by cancel. The delete is reported here, after the stream work, and the flag
                // is cleared.
                listener.handleDelete( uploadInfo);
                deleteRequested = false;
            }
        } catch (IOException e) {
            Log.i("HttpUploader", e.getMessage());
            notifyUploadFailed();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                file.close();
            } catch (IOException e) {
                Log.i("HttpUploader", e.getMessage());
                notifyUploadFailed();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sets PAUSE before notifying, so a listener that reads getStatus sees the new value.
     */
    private void notifyNetworkError() {
        uploader.setStatus(CCVideoUploader.PAUSE);
        listener.handleException(
                new DWException(DWErrorCode.NETWORK_ERROR), uploadInfo
        );
        listener.handleStatus( uploadInfo,CCVideoUploader.PAUSE);
    }

    private void notifyUploadFailed() {
        uploader.setStatus(CCVideoUploader.PAUSE);
        listener.handleException(
                new DWException(DWErrorCode.PROCESS_FAIL, "上传失败，请检查网络后重试"), uploadInfo
        );
        listener.handleStatus(uploadInfo,CCVideoUploader.PAUSE);
    }

    /**
     * Reads one byte of the reply and decodes it as GBK. On error it reports the failure itself
     * and returns the empty string, which transferData then ignores.
     */
    private String readResponseCode() {
        String code = "";
        try {
            InputStream str = connection.getInputStream();
            byte[] stateByte = new byte[1];
            str.read(stateByte);
            str.close();
            code = new String(stateByte, "GBK");
        } catch (IOException e) {
            Log.i("HttpUploader", e.getMessage());
            notifyUploadFailed();
        }
        return code;
    }

    /**
     * The validation request runs on the pool thread. A VideoInfo carrying a server error is
     * reported as a failure, and a null one, from a failed fetch or parse, as a network error.
     */
    public final void startUpload() {
        uploader.setStatus(CCVideoUploader.UPLOADING);
        listener.handleStatus(uploadInfo,CCVideoUploader.UPLOADING);
        File videoFile = new File(uploadInfo.getPath());
        VideoInfo info = VideoUploadApi.uploadValidate(videoFile.getName(), String.valueOf(videoFile.length()),
                uploadInfo.getUserId(), uploadInfo.getTitle(), uploadInfo.getDescription(), uploadInfo.getTag(), uploadInfo.getApiKey(),
                uploadInfo.getNotifyUrl());
        if (info != null) {
            info.setFilePath(uploadInfo.getPath());
            String md5 = Md5Utils.md5OfFile(new File(info.getFilePath()));
            info.setFileName(videoFile.getName());
            info.setFileByteSize(String.valueOf(videoFile.length()));
            info.setMd5(md5);
            info.setTitle(uploadInfo.getTitle());
            info.setFirstOrResume("1");
        }
        videoInfo = info;
        if (videoInfo == null) {
            notifyNetworkError();
        } else if (videoInfo.getError() != null) {
            notifyUploadFailed();
        }else{
            // Stored on the uploader so that a later upload call can resume with this VideoInfo
            // instead of validating again.
            uploader.setVideoInfo(videoInfo);
            listener.handleVideoInfo(videoInfo);
            resumeUpload();
        }
    }

    public final void resumeUpload() {
        uploader.setStatus(CCVideoUploader.UPLOADING);
        listener.handleStatus(uploadInfo,CCVideoUploader.UPLOADING);

        long range = new CheckUploadRequest(videoInfo, uploadInfo.getUserId()).queryResumeOffset(crop);
        // Only -6 and -5 count as failure; any other value becomes the seek offset. A negative
        // seek throws IOException, which is handled below.
        if (range == -6 || range == -5) {
            Log.i("httpUploader-----", range + "");
            notifyUploadFailed();
        } else {
            videoInfo.setRange(range);
            Log.i("range", "---" + range + "----");
            try {
                file = new RandomAccessFile(uploadInfo.getPath(), "r");
                file.seek(videoInfo.getRange());

            } catch (FileNotFoundException e) {
                Log.i("HttpUploader", e.getMessage());
                notifyUploadFailed();
                return;
            } catch (IOException e) {
                Log.i("HttpUploader", e.getMessage());
                try {
                    if (file != null) {
                        file.close();
                    }
                } catch (IOException closeException) {
                    Log.i("HttpUploader", closeException.getMessage());
                }
                notifyUploadFailed();
                return;
            }

            // For a server offset of 1048576 the query ends with range=1048576, which matches
            // where the file was seeked.
            String url = videoInfo.getServer() + "servlet/resumereceive" + "?ccvid=" + videoInfo.getVideoId() + "&range=" + videoInfo.getRange();
            transferData(url, listener);
        }

    }

    /**
     * Sets PAUSE at once, while the loop may still be writing its current block; the listener is
     * not told here.
     */
    public final void pause() {
        this.cancelled = true;
        uploader.setStatus(CCVideoUploader.PAUSE);
    }

    /**
     * Status is left as it is. The send loop stops, and transferData then reports the delete.
     */
    public final void cancel() {
        this.deleteRequested = true;
        this.cancelled = true;
    }
}
