package com.mitevan.dailylearn.newgen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_login.model.business.LoginModel;

import org.json.JSONObject;
import org.robolectric.Robolectric;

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
            JSONObject u = post("/api.service.example/common/user_login",
                    "login_type=1&nickname=n&login_id=w" + System.nanoTime()).getJSONObject("user");
            LoginModel.mSharedPreferences.edit().putBoolean("is_login", true)
                    .putString("user_id", u.getString("user_id")).putString("user_token", u.getString("user_token")).commit();
        }
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
