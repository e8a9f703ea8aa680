/*
 * Runs CCVideoUploader end to end under Robolectric, with LocalRun started before and stopped
 * after each test. Each test writes bytes to a temporary .mp4 file and starts an upload with the
 * shared listener. It waits until the finish or exception callback fires, then waits for a marker
 * task queued on the upload pool. Only then does it check the status, the progress counts and the
 * bytes the local server stored. The listener's fields are the state that the assertions read.
 */
package com.quasator.upload;

import com.mitevan.lib_basic.LocalRun;
import com.quasator.exception.DWErrorCode;
import com.quasator.exception.DWException;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CCVideoUploaderTest {

    /**
     * Either the finish callback or the exception callback releases this latch, so one wait covers
     * both success and failure. With a count of one, any later countDown does nothing, so it can
     * signal only the first upload of a test.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private long sent, total;
    private String finishedId;
    private DWException error;

    private final UploadListenner listener = new UploadListenner() {
        // Only the latest progress report is kept, so the assertions see the last sent and total
        // counts.
        public void handleProcess(long s, long t, String videoId, UploadInfo info) { sent = s; total = t; }
        public void handleFinish(String videoId, UploadInfo info) { finishedId = videoId; done.countDown(); }
        public void handleException(DWException e, UploadInfo info) { error = e; done.countDown(); }
        public void handleStatus(UploadInfo info, int status) { }
        public void handleDelete(UploadInfo info) { }
        public void handleVideoInfo(VideoInfo videoInfo) { }
    };

    @Before
    public void setUp() throws Exception {
        LocalRun.start();
    }

    @After
    public void tearDown() {
        LocalRun.stop();
    }

    /**
     * Returns only after a callback has released done and a marker task queued behind the worker
     * has run, so the caller reads getStatus once that worker has ended.
     */
    private CCVideoUploader upload(String userId, byte[] video) throws Exception {
        File file = File.createTempFile("video", ".mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(video);
        out.close();
        CCVideoUploader uploader = new CCVideoUploader();
        uploader.initUploadInfo("apikey", userId, file.getPath(), "面试", "my answer", "desc", "http://notify.example/", listener);
        uploader.upload();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        CountDownLatch ended = new CountDownLatch(1); // queued behind the worker on the pool's one thread
        UploadThreadPool.getInstance().execute(ended::countDown);
        assertTrue(ended.await(20, TimeUnit.SECONDS));
        return uploader;
    }

    @Test
    public void uploadsTheFileInChunksAndFinishes() throws Exception {
        byte[] video = new byte[5000];
        new Random(1).nextBytes(video);
        CCVideoUploader uploader = upload("user1", video);

        assertEquals(CCVideoUploader.FINISH, uploader.getStatus());
        assertNull(error);
        assertEquals(5000, sent);
        assertEquals(5000, total);
        // The bytes the local server kept under the reported video id must match the seeded random
        // input exactly.
        assertArrayEquals(video, LocalServer.storedFile(finishedId));
    }

    @Test
    public void resumingWithNothingLeftToSendFinishes() throws Exception {
        CCVideoUploader uploader = upload("user1", new byte[3000]);
        uploader.upload(); // the server already holds every byte
        // done is already at zero, so the second upload can only be awaited by queueing another
        // marker task behind its worker.
        CountDownLatch ended = new CountDownLatch(1);
        UploadThreadPool.getInstance().execute(ended::countDown);
        assertTrue(ended.await(20, TimeUnit.SECONDS));
        assertEquals(CCVideoUploader.FINISH, uploader.getStatus());
    }

    @Test
    public void aRefusedValidationReportsTheFailureAndPauses() throws Exception {
        // An empty user id must end in a PROCESS_FAIL exception callback and a paused uploader,
        // with no finish callback.
        CCVideoUploader uploader = upload("", new byte[10]);

        assertEquals(DWErrorCode.PROCESS_FAIL, error.getErrorCode());
        assertEquals(CCVideoUploader.PAUSE, uploader.getStatus());
        assertNull(finishedId);
    }
}
