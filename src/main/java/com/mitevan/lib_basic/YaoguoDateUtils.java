/*
 * Parses a date with a pattern the caller gives, in the China locale, using a new SimpleDateFormat
 * per call so callers share no parser state. A malformed pattern throws IllegalArgumentException,
 * which is not caught.
 */
package com.mitevan.lib_basic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class YaoguoDateUtils {

    /**
     * 按 format 解析日期，为空或无法解析时为 null
     */
    public static Date stringToDate(String date, String format) {
        if (date == null) return null;
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
