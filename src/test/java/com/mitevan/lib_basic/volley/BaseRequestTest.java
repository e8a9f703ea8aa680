package com.mitevan.lib_basic.volley;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.mitevan.lib_basic.Utils;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    private static final String API = "https://api.dailyhost.example/dailylearn/";
    private static final String COMMON = "?terminal_type=android_phone&user_id=&user_token=";

    private JSONObject answer;

    private final Request request = new Request(RuntimeEnvironment.getApplication(), new RequestCallback() {
        public void requestEndedWithError(VolleyError error, String name) { throw new AssertionError(error); }
        public void requestCompleted(JSONObject response, String name) { answer = response; }
        public void requestCompleted(JSONArray response, String name) { }
    });

    @Before
    public void setUp() throws Exception {
        System.setProperty(ServerSetting.PROPERTY, LocalServer.start());
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerSetting.PROPERTY);
        LocalServer.stop();
    }

    private JSONObject get(String url) throws InterruptedException {
        answer = null;
        request.asyncRequest(url, "name", Request.TYPE_OBJECT);
        return await();
    }

    private JSONObject await() throws InterruptedException {
        for (int i = 0; i < 200 && answer == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    @Test
    public void aSecondGetAnsweredNotModifiedServesTheCachedData() throws Exception {
        JSONObject first = get(API + "get_global_settings" + COMMON);
        assertEquals(1, first.getInt("response_code"));
        // mark the cached copy: what the second GET shows must come from it
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(),
                "yaoguo/" + Utils.getMD5(API + "get_global_settings"));
        JSONObject cached = new JSONObject(new String(Files.readAllBytes(cache.toPath()), "UTF-8"));
        cached.getJSONObject("data").put("service_qq", "from the cache");
        Files.write(cache.toPath(), cached.toString().getBytes("UTF-8"));

        JSONObject second = get(API + "get_global_settings" + COMMON);

        assertEquals("from the cache", second.getString("service_qq"));
        assertEquals(first.getString("etag"), second.getString("etag"));
    }

    @Test
    public void anObjectPostSendsTheParamsAsUtf8Multipart() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("action_type", "do_topic");
        params.put("topic_id", "103");
        params.put("answer", "选A");
        params.put("is_right", "false");
        request.postRequest(API + "user_action" + COMMON, params, "submit_answer", Request.TYPE_OBJECT);
        assertEquals(1, await().getInt("response_code"));

        JSONObject topic = get(API + "get_topics" + COMMON + "&base_id=103&order=forward&count=1&category=")
                .getJSONArray("topics").getJSONObject(0);
        assertEquals(103, topic.getInt("id"));
        assertEquals("选A", topic.getString("user_answer"));
        assertTrue(topic.getBoolean("is_done"));
    }
}
