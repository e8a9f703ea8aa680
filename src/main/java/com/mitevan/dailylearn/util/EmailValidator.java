/*
 * Validates an address by regex after trimming; null fails, and the domain needs a letters-only
 * suffix of two or more.
 */
package com.mitevan.dailylearn.util;

import java.util.regex.Pattern;

public class EmailValidator {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isValid(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
