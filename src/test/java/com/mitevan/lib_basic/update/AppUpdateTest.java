/*
 * Checks AppUpdate's version prompt. setUp fetches the global settings from the local server
 * through DailyRequest and waits for them. check() then edits the new_version part of those
 * settings, stores them where AppUpdate reads them, and compares them with Globals.appVersion. The
 * tests cover an optional update, whose positive button downloads the APK and starts the
 * installer. They also cover a forced update with no way out, and an equal version that shows no
 * prompt at all.
 */
package com.mitevan.lib_basic.update;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.network.DailyRequest;
import com.mitevan.lib_basic.AppDownload;
import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_basic.volley.RequestCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the request callback on the main looper. It stays null until the reply arrives, and
     * the await in setUp polls for that.
     */
    private JSONObject settings;

    @Before
    public void setUp() throws Exception {
        LocalRun.start();
        // the global settings as the app fetches them (DailyRequest tag "global_setting")
        new DailyRequest(app, new RequestCallback() {
            public void requestEndedWithError(VolleyError error, String name) { }
            public void requestCompleted(JSONObject response, String name) { settings = response; }
            public void requestCompleted(JSONArray response, String name) { }
        }).getGlobalSetting();
        LocalRun.await(new Callable<Boolean>() {
            public Boolean call() { return settings != null; }
        });
    }

    @After
    public void tearDown() {
        LocalRun.stop();
    }

    /** As the settings screen checks: against Globals.appVersion (3.2.3, the manifest's). */
    private boolean check(boolean force, String newVersion) throws Exception {
        // Overwrites only the two fields under test; the rest of the fetched settings stay as the
        // server sent them.
        settings.getJSONObject("new_version").put("force_update", force).put("app_version", newVersion);
        Globals.sharedPreferences.edit().putString("global_setting", settings.toString()).commit();
        return AppUpdate.checkNewAppVersion(app, Globals.appVersion);
    }

    @Test
    public void optionalUpdateDownloadsTheApkFromTheServer() throws Exception {
        assertTrue(check(false, "3.3.0"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本 3.3.0", shadowOf(dialog).getTitle().toString());
        // 0 is View.VISIBLE, so an optional update lets the user dismiss the prompt.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == 0);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The installer is started from the application context once the download finishes, so the
        // test polls the application shadow.
        LocalRun.await(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(app).peekNextStartedActivity() != null; }
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        File file = new File(install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(file.getName().startsWith("示例应用_") && file.getName().equals(AppDownload.DOWNLOAD_FILE_NAME));
        // Compares the downloaded size with the server's seed APK, read from a path relative to
        // the working directory.
        assertEquals(new File("stubs/localserver/seed/files/dailylearn-3.3.0.apk").length(), file.length());
    }

    @Test
    public void forcedUpdateCannotBePutOffAndCurrentVersionShowsNothing() throws Exception {
        assertTrue(check(true, "3.3.0"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A forced update hides the dismiss button and blocks cancel.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == 0);
        assertFalse(shadowOf(dialog).isCancelable());

        // Clears the latest-dialog record, so a null below means no new dialog and not the old one
        // left over.
        ShadowAlertDialog.reset();
        assertFalse(check(false, "3.2.3"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
