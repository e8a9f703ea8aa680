/*
 * ActiveAndroid table "User" with two text columns, user and exam, each stored as a plain string.
 */
package com.mitevan.lib_login.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 存取用户数据到数据库
 */
@Table(name = "User")
public class User extends Model {

    @Column(name = "user")
    public String user;

    @Column(name = "exam")
    public String exam;
}
