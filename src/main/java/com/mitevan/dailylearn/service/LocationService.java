/*
 * Resolves the device's network location into a province and city through a geocode request,
 * records them in the "dailylearn_store" preferences, and pushes them to the current Parse
 * installation as a province, a city and an area-code channel. onHandleIntent takes the last known
 * location, or waits on a HandlerThread for the first update, and hands it to resolveLocation. The
 * first resolution syncs everything at once; on later days a differing province or city is
 * counted, and the stored one is replaced only when the count and its start date line up. The
 * fields are shared scratch state that the save methods write out, so each save must come after
 * its field is assigned.
 */
package com.mitevan.dailylearn.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.node.DictNode;
import com.mitevan.dailylearn.node.Node;
import com.mitevan.dailylearn.node.StringNode;
import com.mitevan.dailylearn.plist.PlistDictHandler;
import com.mitevan.dailylearn.plist.PlistParser;
import com.parse.ParseInstallation;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends IntentService {

    String province=null;
    String city=null;
    /**
     * Filled from the location.plist lookup just before saveAreaCode writes it; it stays empty
     * when no prefix of the province matches.
     */
    String areaCode="";
    /**
     * Today's midnight on the day a differing province is first counted; it reaches preferences
     * only through saveFirstProvinceDate.
     */
    long firstProvinceDate=0;
    long firstCityDate=0;
    int provinceCount=0;
    int cityCount=0;
    /**
     * Set from the geocode reply's result.addressComponent and read again by updateCity and
     * syncLocationProfile for the city. It is never cleared, so a reply without "result" leaves
     * any value from an earlier call on the same instance in place.
     */
    JSONObject addressComponent=null;

    public LocationService(){
        super("LocationService");
    }

    /**
     * Does nothing for a null location. JSON errors in either stage are printed and end that stage
     * without rethrowing.
     */
    private void resolveLocation(Location location) {
        if (location != null) {

            // 根据经纬度获取省份信息
            DailyLearnApi dailyLearnApi = new DailyLearnApi(this);
            try {
                // Longitude is passed before latitude.
                JSONObject locationInfo = dailyLearnApi.geocode(location.getLongitude(), location.getLatitude());
                if (locationInfo != null && locationInfo.length() != 0) {

                    if (locationInfo.has("result")) {
                        JSONObject result = locationInfo.getJSONObject("result");
                        // getJSONObject throws JSONException when the key is absent; the catch
                        // below absorbs it and addressComponent keeps its previous value.
                        addressComponent = result.getJSONObject("addressComponent");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (addressComponent != null) {
                try {
                    // A missing "province" or "city" key throws here, so nothing is saved for this
                    // call.
                    province = addressComponent.getString("province");
                    city = addressComponent.getString("city");

                    if (getProvinceInstalled() == null && getCityInstalled() == null) { //首次

                        // syncLocationProfile reads province and city from the fields, so it runs
                        // before the saves and does not depend on them.
                        syncLocationProfile();
                        saveProvinceInstalled();
                        saveCityInstalled();

                    } else { // 后续

                        // Both values are local midnights whose millisecond field keeps the
                        // current clock value, so dividing each by 1000 first drops that noise.
                        // Example: today's midnight minus yesterday's is 86400 s, which gives day
                        // = 1. With no stored date the value is 0, so day equals the days since
                        // the epoch and is always positive.
                        long day = (getTodayMillis() / 1000 - getLocationLastDate() / 1000) / (60 * 60 * 24);

                        // saveLocationLastDate runs only inside this branch, so counting happens
                        // at most once per calendar day and later calls on the same day skip it.
                        if (day > 0) {
                            // 省份
                            if (province != null && !province.equals(getProvinceInstalled())) {
                                // The count is reloaded from preferences because the field does
                                // not survive from one service instance to the next.
                                provinceCount = getProvinceCount();

                                if (provinceCount == 0) {
                                    firstProvinceDate = getTodayMillis();
                                    saveFirstProvinceDate();
                                }
                                // With at most one increment per day, a count of 5 inside a 4-day
                                // span means five consecutive days on which the province differed
                                // from the stored one.
                                provinceCount++;
                                saveProvinceCount();
                                // Example: first counted on Monday's midnight and reached count 5
                                // on Friday gives (4 × 86400) / 86400 = 4.
                                long provinceDay = (getTodayMillis() / 1000 - getFirstProvinceDate() / 1000) / (60 * 60 * 24);

                                // The province is replaced only when the count is exactly 5 and
                                // the stored start date is exactly 4 days back. The count then
                                // restarts at 0.
                                if (provinceCount == 5 && provinceDay == 4) {
                                    // updateChannelsAndProvince reads the province field, and
                                    // saveProvinceInstalled then stores the same value.
                                    updateChannelsAndProvince();
                                    saveProvinceInstalled();
                                    provinceCount = 0;
                                    saveProvinceCount();
                                }

                            }
                            // 城市
                            if (city != null && !city.equals(getCityInstalled())) {
                                // Same scheme as the province, on separate keys. Example: counted
                                // on Monday, Tuesday and Wednesday gives cityCount 3 and cityDay
                                // 2.
                                cityCount = getCityCount();

                                if (cityCount == 0) {
                                    firstCityDate = getTodayMillis();
                                    saveFirstCityDate();
                                }
                                cityCount++;
                                saveCityCount();
                                long cityDay = (getTodayMillis() / 1000 - getFirstCityDate() / 1000) / (60 * 60 * 24);

                                // The city is replaced only when the count is exactly 3 and the
                                // stored start date is exactly 2 days back.
                                if (cityCount == 3 && cityDay == 2) {
                                    updateCity();
                                    saveCityInstalled();
                                    cityCount = 0;
                                    saveCityCount();
                                }
                            }
                            // Marks today as handled, which closes the once-per-day gate checked
                            // above.
                            saveLocationLastDate();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns 0 when no date was ever saved, which makes the day difference large and positive.
     */
    private long getLocationLastDate() {
        SharedPreferences prefs = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
        return prefs.getLong("locationLastDate", 0);
    }

    /**
     * Stores today's midnight in the same form as getTodayMillis. commit writes synchronously
     * before returning.
     */
    private void saveLocationLastDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        SharedPreferences prefs = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("locationLastDate", c.getTimeInMillis());
        editor.commit();
    }

    /**
     * Returns null until the first resolution; resolveLocation treats null for both province and
     * city as the first run.
     */
    public String getProvinceInstalled() {
        return getSharedPreferences("dailylearn_store", MODE_PRIVATE).getString("provinceInstalled", null);
    }

    public void saveProvinceInstalled() {
        SharedPreferences prefs = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("provinceInstalled", province);
        editor.commit();
    }

    public String getCityInstalled() {
        return getSharedPreferences("dailylearn_store", MODE_PRIVATE).getString("cityInstalled", null);
    }

    public void saveCityInstalled() {
        SharedPreferences prefs = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cityInstalled", city);
        editor.commit();
    }

    public void saveAreaCode () {
        SharedPreferences prefs = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("areaCode", areaCode);
        editor.commit();
    }

    public void saveFirstProvinceDate() {
        SharedPreferences prefs = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("FirstProvinceDate", firstProvinceDate);
        editor.commit();
    }

    public long getFirstProvinceDate() {
        return getSharedPreferences("dailylearn_store", MODE_PRIVATE).getLong("FirstProvinceDate", 0);
    }

    public int getProvinceCount() {
        return getSharedPreferences("dailylearn_store", MODE_PRIVATE).getInt("countProvince", 0);
    }

    public void saveProvinceCount() {
        SharedPreferences prefs = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("countProvince", provinceCount);
        editor.commit();
    }

    public int getCityCount() {
        return getSharedPreferences("dailylearn_store", MODE_PRIVATE).getInt("countCity", 0);
    }

    public void saveCityCount() {
        SharedPreferences prefs = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("countCity", cityCount);
        editor.commit();
    }

    public void saveFirstCityDate() {
        SharedPreferences prefs = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("firstCityDate", firstCityDate);
        editor.commit();
    }

    public long getFirstCityDate() {
        return getSharedPreferences("dailylearn_store", MODE_PRIVATE).getLong("firstCityDate", 0);
    }

    /**
     * Parses the bundled location.plist into a dictionary of keys to area-code nodes and tries
     * growing prefixes of the province. Example: for "ABC" it checks "A", then "AB", then "ABC",
     * and the first key found wins. With no match the channel stays "X_QT".
     */
    public void updateChannelsAndProvince() {
        try {
            final PlistParser p = new PlistParser();
            p.setHandler(new PlistDictHandler());
            p.parse(getAssets().open("location.plist"));
            final DictNode dict = (DictNode) ((PlistDictHandler) p.getHandler()).getPlist().getRootNode();
            final Map<String, Node> c = dict.getChildren();

            String channel = "X_QT";
            String key = "";
            for (int i = 0; i < province.length(); i++) {
                key += province.charAt(i);
                if (c.get(key) != null) {
                    // The matched node is read as a StringNode whose text is the area code.
                    StringNode codeNode = (StringNode) c.get(key);
                    areaCode = codeNode.getText();
                    channel = "X_" + areaCode;
                    saveAreaCode();
                    break;
                }
            }
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            JSONArray channels = installation.getJSONArray("channels");
            try {
                // A missing array becomes [""]. That entry holds no "X_", so the loop below
                // appends the channel, giving ["", "X_code"].
                if (channels == null) {
                    channels = new JSONArray();
                    channels.put(0, "");
                }

                if (channels != null) {
                    int index;
                    for (index = 0; index < channels.length(); index++) {
                        // Only the first entry containing "X_" is overwritten, which keeps the
                        // installation's other channels.
                        if (channels.get(index).toString().contains("X_")) {
                            channels.put(index, channel);
                            break;
                        }
                    }
                    // The loop ends at length only when no entry matched, and put at that index
                    // appends.
                    if (index == channels.length()) {
                        channels.put(index, channel);
                    }
                    installation.put("channels", channels);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            installation.put("province", province);
            // saveInBackground returns without waiting for the upload.
            installation.saveInBackground();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the city as a one-element array, read from addressComponent rather than from the city
     * field. If the key is missing, the installation is still saved without a city.
     */
    public void updateCity() {
        JSONArray cityArr = new JSONArray();
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        try {
            cityArr.put(0,addressComponent.getString("city"));
            installation.put("city", cityArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        installation.saveInBackground();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final LocationManager locationManager;
        String context = LOCATION_SERVICE;
        locationManager = (LocationManager) getSystemService(context);
        try {
            // May be null when the network provider has no cached fix.
            final Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // The first update from the listener runs resolveLocation, then the listener is
            // removed. The 0 ms and 0 m thresholds below ask for every update.
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    locationManager.removeUpdates(this);
                    resolveLocation(location);
                    // Inside the callback, myLooper is the HandlerThread's looper passed to
                    // requestLocationUpdates, so quitting it ends that thread after the single
                    // update.
                    Looper.myLooper().quit();
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            };

            if (location == null) {
                // The dedicated looper thread receives the listener callbacks, so onHandleIntent
                // does not block waiting for a fix.
                HandlerThread thread = new HandlerThread("LocationService");
                thread.start();
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, thread.getLooper());
            } else {
                resolveLocation(location);
            }
            // Runs right after updates are requested, without waiting for them. The listener keeps
            // running on its own thread.
            stopService(new Intent(DailyLearnApp.mainDrawerActivity, LocationService.class));

        } catch (Exception e) {
            // Exceptions such as a SecurityException from the location manager are printed and
            // swallowed here.
            e.printStackTrace();
        }
    }

    /**
     * Local midnight today. The millisecond field is left at the current clock value, so two calls
     * can differ by under a second.
     */
    public long getTodayMillis() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Does the same channel work as updateChannelsAndProvince but skips it when the province is
     * null, and it also writes the city, all in one background save. channel stays null until a
     * key matches and then falls back to "X_QT".
     */
    public void syncLocationProfile() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        final PlistParser p = new PlistParser();
        p.setHandler(new PlistDictHandler());
        try {
            p.parse(getAssets().open("location.plist"));
            final DictNode dict = (DictNode) ((PlistDictHandler) p.getHandler()).getPlist().getRootNode();
            final Map<String, Node> c = dict.getChildren();
            String channel = null;

            String key = "";
            if (province != null) {
                for (int i = 0; i < province.length(); i++) {
                    key += province.charAt(i);
                    if (c.get(key) != null) {
                        StringNode codeNode = (StringNode) c.get(key);
                        areaCode = codeNode.getText();
                        channel = "X_" + areaCode;
                        saveAreaCode();
                        break;
                    }
                }
                if (channel == null) {
                    channel = "X_QT";
                }
                JSONArray channels = installation.getJSONArray("channels");
                try {
                    if (channels == null) {
                        channels = new JSONArray();
                        channels.put(0, "");
                    }

                    if (channels != null) {
                        int index;
                        for (index = 0; index < channels.length(); index++) {
                            if (channels.get(index).toString().contains("X_")) {
                                channels.put(index, channel);
                                break;
                            }
                        }
                        if (index == channels.length()) {
                            channels.put(index, channel);
                        }

                        installation.put("channels", channels);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The province is written only when it is known, and this happens even if the plist could
        // not be read.
        if (province != null) {
            installation.put("province", province);
        }

        try {
            JSONArray cityArr = new JSONArray();
            // A missing city key skips only the city, and the installation is still saved.
            cityArr.put(0,addressComponent.getString("city"));
            installation.put("city", cityArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        installation.saveInBackground();
    }
}
