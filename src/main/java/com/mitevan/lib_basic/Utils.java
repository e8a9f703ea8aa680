/*
 * Static helpers with no shared state, covering hashing, screen metrics, version and input checks,
 * package lookup, rounding, dates and random picks. The date helpers work together: StringToDate
 * tries the full timestamp before the day-only form, and getBetweenDays builds on it.
 */
package com.mitevan.lib_basic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class Utils {

    private static final String FULL_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY = "yyyy-MM-dd";

    /**
     * 32 位小写 MD5
     */
    public static String getMD5(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking gives 0 to 255, so each byte becomes exactly two hex digits, e.g. -1
                // gives ff; 16 bytes make 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getWindowWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 is 4.5 pixels, and
        // adding 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 比较版本号，如 "3.10.0" 与 "3.9.2"
     *
     * @return 1 表示 version1 较新，-1 表示 version2 较新，0 表示相同
     */
    public static int compareVersion(String version1, String version2) {
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");
        for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
            // Missing parts count as 0, so "3.10" equals "3.10.0". Parts compare as numbers, so
            // "3.10.0" wins over "3.9.2" at the second part because 10 > 9. A non-numeric part
            // throws NumberFormatException.
            int n1 = i < v1.length ? Integer.parseInt(v1[i].trim()) : 0;
            int n2 = i < v2.length ? Integer.parseInt(v2[i].trim()) : 0;
            if (n1 != n2) {
                return n1 > n2 ? 1 : -1;
            }
        }
        return 0;
    }

    public static boolean isMobile(String str) {
        return str != null && Pattern.matches("^1\\d{10}$", str);
    }

    public static boolean isEmail(String str) {
        // The domain needs at least one dot, so user@localhost fails.
        return str != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", str);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 保留 scale 位小数（四舍五入）
     */
    public static double setDecimalPoint(float value, int scale) {
        // Going through Float.toString keeps the decimal form: 2.675f rounds to 2.68 at scale 2,
        // whereas new BigDecimal(2.675f) would give 2.67.
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static Date getCurDateFullTime() {
        return new Date();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd" 转为 Date，无法解析时为 null
     */
    public static Date StringToDate(String str) {
        if (str == null) return null;
        try {
            // The full pattern is tried first because the day pattern would read a timestamp's
            // date and drop its time. A date-only string fails here and is retried below.
            return new SimpleDateFormat(FULL_TIME, Locale.CHINA).parse(str);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(DAY, Locale.CHINA).parse(str);
            } catch (ParseException e1) {
                return null;
            }
        }
    }

    public static String dateToString(Date date, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /**
     * 今天到 date（yyyy-MM-dd）相隔的天数，已过去为负数
     */
    public static int getBetweenDays(String date) {
        Date target = StringToDate(date);
        // today is midnight of the current day, built by formatting and reparsing. Rounding
        // absorbs an hour's shift, e.g. 23 hours counts as 1 day.
        Date today = StringToDate(dateToString(new Date(), DAY));
        if (target == null) return 0;
        return (int) Math.round((target.getTime() - today.getTime()) / 86400000d);
    }

    /**
     * 在 [min, max] 中随机取 n 个不重复的数（以 String 存入 set），不足 n 个时取全部
     */
    public static HashSet randomSet(int min, int max, int n, HashSet set) {
        // Capping n at the range size keeps the loop finite, e.g. min 1, max 3 and n 5 stops at 3.
        // Entries already in set count toward n.
        n = Math.min(n, max - min + 1);
        while (set.size() < n) {
            set.add(String.valueOf((int) (Math.random() * (max - min + 1)) + min));
        }
        return set;
    }
}
