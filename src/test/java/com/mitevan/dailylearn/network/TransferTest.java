package com.mitevan.dailylearn.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mitevan.dailylearn.util.UploadTask;
import com.mitevan.lib_basic.volley.ServerSetting;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    private String result;

    @Before
    public void setUp() throws Exception {
        System.setProperty(ServerSetting.PROPERTY, LocalServer.start());
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerSetting.PROPERTY);
        LocalServer.stop();
    }

    private void await() throws InterruptedException {
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void anAnswerGoesUpToTheFileHostAndComesBackDown() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File zip = new File(dir, "7.zip");
        byte[] bytes = "answer-archive".getBytes("UTF-8");
        Files.write(zip.toPath(), bytes);
        String remote = "/interview/user_answer/1001/7/7.zip";

        UploadTask up = new UploadTask(new UploadTask.UploadListener() {
            public void onUploadFinished(String r) { result = r; }
        }, null, null, zip.getPath(), remote);
        up.execute();
        await();
        assertEquals("Success", result);
        assertArrayEquals(bytes, LocalServer.storedFile("dl.cdn.studyapp.example" + remote));

        result = null;
        final File back = new File(dir, "back/7.zip");
        DownloadTask down = new DownloadTask(UploadTask.FILE_HOST + remote, back.getPath(), new DownloadTask.DownloadCallback() {
            public void onDownloadFinished() { result = "done"; }
        }, null);
        down.execute();
        await();
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void theEssayUploadClosesItsScreenWithTheOutcome() throws Exception {
        File essay = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shenlun.zip");
        Files.write(essay.toPath(), new byte[]{1, 2, 3});
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();

        new com.mitevan.dailylearn.task.UploadTask(screen, null, essay.getPath(), "/shenlun/1001/3_1/shenlun_1.zip").execute();
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertArrayEquals(new byte[]{1, 2, 3}, LocalServer.storedFile("dl.cdn.studyapp.example/shenlun/1001/3_1/shenlun_1.zip"));
    }
}
