/*
 * Declares the two custom permission name strings of this application package as constants.
 */
package com.mitevan.dailylearn;

/**
 * 该类在编译阶段由工具自动产生，请勿修改
 */
public final class Manifest {
    public static final class permission {
        public static final String LOGIN_PROVIDER = "com.mitevan.dailylearn.permission.LOGIN_PROVIDER";
        public static final String dailylearn = "getui.permission.GetuiService.com.mitevan.dailylearn";
    }
}
