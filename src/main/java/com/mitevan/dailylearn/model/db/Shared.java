/*
 * Stores shared items in the Shares table through ActiveAndroid, with type and createAt as text;
 * itemId is unique, allowing one row per item.
 */
package com.mitevan.dailylearn.model.DB;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Shares")
public class Shared extends Model {

    @Column(name = "type", length = 100)
    public String type;

    @Column(name = "createAt")
    public String createAt;

    @Column(name = "itemId", length = 20, index = true, unique = true)
    public int itemId;
}
