/*
 * ActiveAndroid table row for one question or interview item: its date, title and type, whether
 * and when the user did it, the chosen answer and whether it was right, and when and whether it
 * was collected. Each public field maps to the column named in its annotation.
 */
package com.mitevan.dailylearn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.util.Date;

public class DailyData extends Model {

    @Column(name = "item_id")
    public int item_id; //问题id

    @Column(name = "question_id")
    public int question_id; //时政面试id

    @Column(name = "item_date")
    public Date item_date; //问题和时政的日期

    @Column(name = "item_title")
    public String item_title; //时政的标题

    @Column(name = "item_type") // question interview politic
    public String item_type; //问题的种类是时政面试还是题库

    @Column(name = "done")
    public int done; //是否做过

    @Column(name = "done_time")
    public Date done_time; //做过的时间

    @Column(name = "user_answer")
    public String user_answer; //用户选择的答案

    @Column(name = "is_right")
    public int is_right; //用户答案是否正确

    @Column(name = "collect_time")
    public Date collect_time; //收藏的时间

    @Column(name = "collection")
    public int collection; //收藏的状态

}
