package com.mitevan.lib_login;

/**
 * 登录模块常量
 */
public interface LoginConstants {
}
