/*
 * Stores praise rows in the Praise table through ActiveAndroid; qid, uid and userId have no unique
 * constraint, so repeated combinations can be saved.
 */
package com.mitevan.dailylearn.model.DB;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Praise")
public class InterviewPraise extends Model {

    @Column(name = "qid")
    public int qid;

    @Column(name = "uid")
    public int uid;

    @Column(name = "userId")
    public int userId;

    @Column(name = "isPraise")
    public boolean isPraise;
}
