package com.mitevan.dailylearn.db;

import android.annotation.SuppressLint;

import com.activeandroid.query.Select;
import com.mitevan.dailylearn.model.DB.Cuotiji;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CuotijiStore {

    /**
     * Find cuotiji record according to noteId
     */
    public static Cuotiji findByNoteId(String noteId) {

        Cuotiji cuotiji = null;

        try {

            // A null noteId returns null without a query. Query errors also yield null, so
            // "absent" and "failed" look the same to callers.
            if (noteId != null)
                cuotiji = new Select().from(Cuotiji.class).where("noteId = ?", noteId).executeSingle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cuotiji;
    }

    /**
     * Insert a cuotiji if the item does not exist in the database by specified content JSON
     *
     * @param noteId      note id
     * @param name        name
     * @param method      value stored as right
     * @param content     content
     * @param userAnswer  user answer
     * @param date        date saved
     */
    public static void insertIfAbsent(String noteId, String name, int method, JSONObject content, String userAnswer, String date) {

        // The default date is today in the device time zone, formatted "yyyy/MM/dd". This differs
        // from the pattern FavoriteStore uses.
        if (date == null) {
            SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd");
            Date datetime = new Date(System.currentTimeMillis());
            date = ft.format(datetime);
        }

        // An existing record with this noteId is left unchanged.
        if (CuotijiStore.findByNoteId(noteId) == null) {

            Cuotiji cuotiji = new Cuotiji();
            // noteId must parse as an int. A null or non-numeric value throws
            // NumberFormatException to the caller.
            cuotiji.noteId = Integer.parseInt(noteId);
            cuotiji.name = name;
            cuotiji.date = date;
            cuotiji.right = method;
            cuotiji.content = content.toString();
            cuotiji.user_answer = userAnswer;
            cuotiji.save();

        }

    }
}
