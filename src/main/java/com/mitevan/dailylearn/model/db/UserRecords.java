/*
 * Stores a user's record for a topic in the UserRecords table through ActiveAndroid: the answer,
 * collect and wrong markers, the dates done and collected, and two isPost flags.
 */
package com.mitevan.dailylearn.model.DB;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "UserRecords")
public class UserRecords extends Model {

    /**
     * uid and topicId have no unique constraint, so several rows may exist for one user and topic.
     */
    @Column(name = "uid")
    public int uid;

    @Column(name = "topicId")
    public int topicId;

    @Column(name = "isCollect")
    public boolean isCollect;

    @Column(name = "isWrong")
    public int isWrong;

    @Column(name = "answer")
    public String answer;

    @Column(name = "type")
    public String type;

    @Column(name = "doDate")
    public Date doDate;

    @Column(name = "collectDate")
    public Date collectDate;

    @Column(name = "isPostCollect")
    public boolean isPostCollect;

    @Column(name = "isPostWrong")
    public boolean isPostWrong;
}
