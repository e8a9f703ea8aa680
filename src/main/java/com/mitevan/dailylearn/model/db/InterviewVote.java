/*
 * ActiveAndroid model whose rows each store one record_id column.
 */
package com.mitevan.dailylearn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public class InterviewVote extends Model {

    @Column(name = "record_id")
    public int record_id;

}
