package com.mitevan.dailylearn.newgen;

import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_login.model.business.LoginModel;
import com.mitevan.lib_login.model.netdata.LoginResponseModel;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the newer generation's tests: the local server and a signed-in user. */
class NewGen {

    static JSONObject post(String path, String body) throws Exception {
        return new JSONObject(LocalRun.http(path, body));
    }

    /** Starts the server; signs a new user in (a social login on the server) when asked. */
    static void start(boolean login) throws Exception {
        LocalRun.start();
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
}
