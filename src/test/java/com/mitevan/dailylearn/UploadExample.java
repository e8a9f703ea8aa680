/*
 * Uploads the file named by the file system property to the local server, which is started first
 * and stopped in a finally block even when the upload throws. The uploader gets a listener whose
 * callbacks print progress, status and errors and record the video id. After upload() the code
 * polls getStatus until it leaves WAITING and UPLOADING or about a minute passes. It then fetches
 * the stored bytes under the recorded id and compares them with the file.
 */
package com.mitevan.dailylearn;

import com.mitevan.lib_basic.LocalRun;
import com.quasator.exception.DWException;
import com.quasator.upload.CCVideoUploader;
import com.quasator.upload.UploadInfo;
import com.quasator.upload.UploadListenner;
import com.quasator.upload.VideoInfo;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Example (README "Examples"): uploads the file named by -Dfile=PATH to the local server with the
 * CC video uploader and prints the progress, the final status and the video id, and whether the
 * server holds the same bytes. Without -Dfile it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadExample {

    /**
     * Maps a status number to its printed name by index, so a status of 4 prints FINISH. Index 0
     * is the empty string, and a number outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] STATUS = {"", "UPLOADING", "PAUSE", "WAITING", "FINISH"};

    @Test
    public void run() throws Exception {
        // The path is made absolute, so a relative -Dfile resolves against the working directory
        // before it reaches the uploader.
        File file = System.getProperty("file") == null ? null : new File(System.getProperty("file")).getAbsoluteFile();
        if (file == null) {
            return;
        }
        LocalRun.start();
        try {
            // A one-element array lets the anonymous listener write the id, since it can only
            // capture effectively final locals.
            final String[] videoId = {null};
            CCVideoUploader uploader = new CCVideoUploader();
            uploader.initUploadInfo("apikey", "example", file.getPath(), "example", file.getName(), "", "http://notify.example/",
                    new UploadListenner() {
                        // Starting at -1, which no decile equals, makes the first callback always
                        // print.
                        private long tenth = -1; // progress is printed at each tenth

                        public void handleProcess(long sent, long total, String id, UploadInfo info) {
                            // The decile comes from integer division: 250 of 1000 gives 2. A line
                            // prints only when this differs from the last one, so a call at 190
                            // and then one at 250 both print.
                            if (sent * 10 / total != tenth) System.out.println("progress " + sent + "/" + total);
                            tenth = sent * 10 / total;
                        }

                        public void handleFinish(String id, UploadInfo info) { System.out.println("finished " + id); }
                        public void handleException(DWException e, UploadInfo info) { System.out.println("error " + e.getMessage()); }
                        public void handleStatus(UploadInfo info, int status) { System.out.println("status " + STATUS[status]); }
                        public void handleDelete(UploadInfo info) { }
                        // This is the only place the id is set. If it is never called, the id
                        // stays null and the server check reports nothing.
                        public void handleVideoInfo(VideoInfo info) { videoId[0] = info.getVideoId(); }
                    });
            uploader.upload();
            // Up to 600 waits of 100 ms, about 60 seconds. The loop stops early once the status is
            // neither WAITING nor UPLOADING.
            for (int i = 0; i < 600 && (uploader.getStatus() == CCVideoUploader.WAITING || uploader.getStatus() == CCVideoUploader.UPLOADING); i++) {
                Thread.sleep(100);
            }
            System.out.println("final status " + STATUS[uploader.getStatus()] + ", video id " + videoId[0]);
            byte[] held = videoId[0] == null ? null : LocalServer.storedFile(videoId[0]);
            // The && short-circuits, so a file that no longer exists yields false without being
            // read.
            System.out.println("the server holds " + (held == null ? "nothing" : held.length + " bytes, the same as the file: "
                    + (file.exists() && Arrays.equals(held, Files.readAllBytes(file.toPath())))));
        } finally {
            LocalRun.stop();
        }
    }
}
