/*
 * Stores favorites in the Favorites table through ActiveAndroid, with at most one row per unique
 * noteId.
 */
package com.mitevan.dailylearn.model.DB;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Favorites")
public class Favorite extends Model {

    @Column(name = "name", length = 100)
    public String name;

    /**
     * The column name differs from the field, so raw SQL queries must use dictionary, not content.
     */
    @Column(name = "dictionary")
    public String content;

    @Column(name = "collection_date")
    public String date;

    @Column(name = "noteId", length = 20, unique = true, index = true)
    public int noteId;
}
