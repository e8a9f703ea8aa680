/*
 * Checks Request's conditional GET cache. get() fires an asynchronous request, clears answer
 * first, and waits for the callback to fill it. The test makes a first GET, changes the cached
 * reply on disk, and makes the same GET again. It expects the changed value and the same etag, so
 * the second reply is built from the cache.
 */
package com.mitevan.lib_basic.volley;

import com.android.volley.VolleyError;
import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_basic.Utils;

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

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    private static final String API = "https://api.dailyhost.example/dailylearn/";
    /**
     * Query parameters the app adds to each API URL. The cache key below is built from the URL
     * without them.
     */
    private static final String COMMON = "?terminal_type=android_phone&user_id=&user_token=";

    private JSONObject answer;

    /**
     * JUnit makes a new test instance for each test, so each test gets its own Request with a
     * callback that writes into answer.
     */
    private final Request request = new Request(RuntimeEnvironment.getApplication(), new RequestCallback() {
        public void requestEndedWithError(VolleyError error, String name) { throw new AssertionError(error); }
        public void requestCompleted(JSONObject response, String name) { answer = response; }
        public void requestCompleted(JSONArray response, String name) { }
    });

    @Before
    public void setUp() throws Exception {
        LocalRun.start();
    }

    @After
    public void tearDown() {
        LocalRun.stop();
    }

    private JSONObject get(String url) throws Exception {
        // Without this reset, await would return at once with the previous reply.
        answer = null;
        request.asyncRequest(url, "name", Request.TYPE_OBJECT);
        LocalRun.await(() -> answer != null);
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
        // Plants a marker under data in the stored copy. If it shows up in the second reply, the
        // server was not asked for a fresh body.
        cached.getJSONObject("data").put("service_qq", "from the cache");
        Files.write(cache.toPath(), cached.toString().getBytes("UTF-8"));

        JSONObject second = get(API + "get_global_settings" + COMMON);

        assertEquals("from the cache", second.getString("service_qq"));
        assertEquals(first.getString("etag"), second.getString("etag"));
    }
}
