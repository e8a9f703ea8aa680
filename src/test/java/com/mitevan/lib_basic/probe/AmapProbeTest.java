package com.mitevan.lib_basic.probe;

import android.os.Looper;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.mitevan.lib_basic.LocationManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import java.io.IOException;
import java.net.*;
import java.util.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AmapProbeTest {
    @Test
    public void probe() throws Exception {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        final ProxySelector def = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) { seen.add(uri.toString()); return def.select(uri); }
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) { seen.add("FAIL " + uri); }
        });
        try {
        LocationManager.getLocation(RuntimeEnvironment.getApplication(), new AMapLocationListener() {
            public void onLocationChanged(AMapLocation l) { System.out.println("PROBE LOC " + l); }
        });
        } catch (Throwable t) { t.printStackTrace(System.out); }
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("PROBE SEEN: " + seen);
        for (Thread t : Thread.getAllStackTraces().keySet()) System.out.println("PROBE THREAD " + t.getName());
    }
}
