package com.mitevan.dailylearn.db;

import android.annotation.SuppressLint;

import com.activeandroid.query.Select;
import com.mitevan.dailylearn.model.DB.Favorite;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FavoriteStore {

    /**
     * Find favorite record according to noteId
     */
    public static Favorite findByNoteId(String noteId) {

        Favorite favorite = null;

        try {

            // A null noteId returns null without a query. Query errors are logged and also return
            // null.
            if (noteId != null)
                favorite = new Select().from(Favorite.class).where("noteId = ?", noteId).executeSingle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return favorite;
    }

    /**
     * Insert a Favorite if the item does not exist in the database by specified content JSON
     *
     * @param noteId      note id
     * @param name        name
     * @param content     content
     * @param date        optional
     */
    public static void insertFavoriteIfAbsent(String noteId, String name, JSONObject content, String date) {

        // The default date is now, colon-separated as "yyyy:MM:dd HH:mm:ss". This differs from the
        // pattern CuotijiStore uses.
        if (date == null) {
            SimpleDateFormat ft = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            Date datetime = new Date(System.currentTimeMillis());
            date = ft.format(datetime);
        }

        // An existing favorite with this noteId is not updated.
        if (FavoriteStore.findByNoteId(noteId) == null) {

            Favorite favorite = new Favorite();
            // noteId must parse as an int, or NumberFormatException reaches the caller.
            favorite.noteId = Integer.parseInt(noteId);
            favorite.name = name;
            favorite.content = content.toString();
            favorite.date = date;
            favorite.save();
        }

    }
}
