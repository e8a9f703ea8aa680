package com.mitevan.dailylearn.utils;

import com.mitevan.dailylearn.Globals;

/**
 * Where the rating prompt stands, kept in Globals.sharedPreferences under "grade_status": 0 not
 * rated yet (show the prompt), 1 the market visit did not count as a rating, 2 rated (the free
 * course may be claimed). gradeSuccessAfter ends it: "isGrade" stops every later prompt.
 */
public class GradeUtil {

    private static int status() {
        return Globals.sharedPreferences.getInt("grade_status", 0);
    }

    public static boolean isGradeAlert() {
        return status() == 0;
    }

    public static boolean isShowGradeFail() {
        return status() == 1;
    }

    public static boolean isShowGradeSuccess() {
        return status() == 2;
    }

    public static void gradeSuccessAfter() {
        Globals.sharedPreferences.edit().putBoolean("isGrade", true).commit();
    }
}
