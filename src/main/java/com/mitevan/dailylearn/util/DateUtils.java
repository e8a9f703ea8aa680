package com.mitevan.dailylearn.util;

import android.content.Context;

import com.mitevan.lib_basic.ProgressDialogManager;
import com.mitevan.lib_basic.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;

/**
 * Date, duration, file and loading-dialog helpers shared by the screens of the first generation.
 */
public class DateUtils {

    /** Moves an alarm's first trigger that is already past to the same time on the next day to come. */
    public static void skipPastDays(Calendar time) {
        while (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null when neither fits. */
    public static Date parseDate(String text) {
        return Utils.StringToDate(text);
    }

    public static String formatDate(Date date, String pattern) {
        return Utils.dateToString(date, pattern);
    }

    /** Whole days from today to the given day (negative when it is past); 0 when unparsable. */
    public static int daysFromNow(String date) {
        return Utils.getBetweenDays(date);
    }

    /** Seconds as 35" or 1'05". */
    public static String formatDuration(String seconds) {
        int s;
        try {
            s = Integer.parseInt(seconds.trim());
        } catch (Exception e) {
            return "";
        }
        return s < 60 ? s + "\"" : s / 60 + "'" + String.format("%02d", s % 60) + "\"";
    }

    /** The elements of first followed by those of second, as JSON text. */
    public static String mergeJsonArrays(JSONArray first, JSONArray second) {
        JSONArray merged = new JSONArray();
        for (int i = 0; i < first.length(); i++) merged.put(first.opt(i));
        for (int i = 0; i < second.length(); i++) merged.put(second.opt(i));
        return merged.toString();
    }

    /** Adds distinct random numbers in [min, max] to set until it holds n (or the whole range). */
    public static HashSet<String> randomSet(int min, int max, int n, HashSet<String> set) {
        return Utils.randomSet(min, max, n, set);
    }

    public static void deleteFile(String path) {
        if (path != null) new File(path).delete();
    }

    /** Hex MD5 of the file's bytes; null when it cannot be read. */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) digest.update(buffer, 0, len);
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return null;
        }
    }

    public static void showProgress(Context context) {
        ProgressDialogManager.showProgressDialog(context);
    }

    public static void dismissProgress() {
        ProgressDialogManager.closeProgressDialog();
    }

    public static void showLoading(Context context) {
        ProgressDialogManager.showProgressDialog(context);
    }

    public static void hideLoading() {
        ProgressDialogManager.closeProgressDialog();
    }

    public static void dismissLoading() {
        ProgressDialogManager.closeProgressDialog();
    }
}
