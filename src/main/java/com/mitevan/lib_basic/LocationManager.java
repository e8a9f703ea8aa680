/*
 * Gets a single AMap location fix through a new client built on the application context and set to
 * locate once. A failed fix (null or a non-zero error code) never reaches the caller's listener,
 * which then hears nothing.
 */
package com.mitevan.lib_basic;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德单次定位
 */
public class LocationManager {

    /**
     * Locates once; only a successful fix (error code 0) reaches the listener.
     */
    public static void getLocation(Context context, final AMapLocationListener listener) {
        final AMapLocationClient client = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The client is freed before the result is checked, so it is released on failure
                // as well.
                client.onDestroy();
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    listener.onLocationChanged(aMapLocation);
                }
            }
        });
        client.startLocation();
    }
}
