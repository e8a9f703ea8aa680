package probe;

import android.app.Activity;
import android.os.Looper;
import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_basic.UmengManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import java.io.IOException;
import java.net.*;
import java.util.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UmengProbeTest {
    @Test
    public void probe() throws Exception {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        final ProxySelector def = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) { seen.add(uri.toString()); return def.select(uri); }
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) { seen.add("FAIL " + uri); }
        });
        LocalRun.start();
        for (int i = 0; i < 20; i++) UmengManager.onEvent(RuntimeEnvironment.getApplication(), "Probe" + i);
        org.robolectric.android.controller.ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        com.umeng.analytics.MobclickAgent.onResume(c.get());
        com.umeng.analytics.MobclickAgent.onPause(c.get());
        c.pause().stop().destroy();
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("PROBE SEEN: " + seen);
        for (Thread t : Thread.getAllStackTraces().keySet()) System.out.println("PROBE THREAD " + t.getName());
        LocalRun.stop();
    }
}
