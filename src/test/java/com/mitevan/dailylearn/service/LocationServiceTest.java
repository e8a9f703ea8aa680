/*
 * Robolectric test of LocationService. It grants location permissions and sets a last known
 * network location, then runs the service's intent handler on a separate thread. It checks that
 * the resolved province, city and area code are stored in the app's preferences, and that the
 * area's channel is added to the Parse installation.
 */
package com.mitevan.dailylearn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.mitevan.lib_basic.LocalRun;
import com.parse.ParseInstallation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Stops the local server that the test starts, even when an assertion fails.
        LocalRun.stop();
    }

    @Test
    public void theLocationBecomesProvinceCityAndTheAreaChannel() throws Exception {
        LocalRun.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // These coordinates must resolve to the province, city and area code asserted below.
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        // the geocoder is asked synchronously, as on the service's worker thread
        final LocationService service = Robolectric.buildService(LocationService.class).create().get();
        // onHandleIntent blocks, so it runs off the main thread while the loop below keeps idling
        // the main looper for any work posted there; join with a 25 ms timeout alternates between
        // the two until the worker ends.
        Thread worker = new Thread() {
            public void run() {
                service.onHandleIntent(new Intent(app, LocationService.class));
            }
        };
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(25);
        }

        // The preference file name and keys must match what the service writes.
        SharedPreferences store = app.getSharedPreferences("dailylearn_store", 0);
        assertEquals("北京市", store.getString("provinceInstalled", null));
        assertEquals("北京市", store.getString("cityInstalled", null));
        assertEquals("BJ", store.getString("areaCode", null));
        assertTrue(ParseInstallation.getCurrentInstallation().getJSONArray("channels").toString().contains("X_BJ"));
    }
}
