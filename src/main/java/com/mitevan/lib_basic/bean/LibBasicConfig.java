/*
 * Holds service keys, secrets and a channel name as public static mutable strings that any code
 * can read or reassign at runtime; channel starts as "default".
 */
package com.mitevan.lib_basic.bean;

public class LibBasicConfig
{
    public static String weixinAppId = "";
    public static String weixinAppSecret = "";
    public static String weiboAppId = "";
    public static String weiboAppSecret = "";
    public static String qqzoneAppId = "";
    public static String qqzoneAppKey = "";
    public static String umAppKey = "";
    public static String tdAppId = "";
    public static String tyAppKey = "";
    public static String channel = "default";
    public static String zhugeAppKey = "";

}
