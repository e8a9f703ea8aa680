package com.mitevan.dailylearn.newgen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_login.model.business.LoginModel;
import com.mitevan.lib_login.model.netdata.LoginResponseModel;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Shared steps of the newer generation's tests: the local server, a signed-in user, the next screen. */
class NewGen {

    static String server;

    static JSONObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Starts the server; signs a new user in (a social login on the server) when asked. */
    static void start(boolean login) throws Exception {
        server = LocalRun.start();
        if (login) {
            LoginResponseModel reply = GsonManager.getModel(post("/api.service.example/common/user_login",
                    "login_type=1&nickname=n&login_id=w" + System.nanoTime()).toString(), LoginResponseModel.class);
            LoginModel.setDatabase(reply.getUser().getUser_id(), RuntimeEnvironment.getApplication());
            LoginModel.executeSave(reply.getUser(), reply.getExam_info());
        }
    }

    /** What the server keeps for the signed-in user (topics, politics, interviews). */
    static JSONObject synced() throws Exception {
        return post("/api.dailyhost.example/dailylearn/sync_user_data", "user_id=" + LoginModel.getUserId()
                + "&user_token=" + LoginModel.getUserToken());
    }

    /** Taps a button of the latest dialog and lets its handler run. */
    static void tap(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
