/*
 * Describes one quiz question: its id, its question text in name, a date string, topic statistics,
 * answer sections, images, and the user's collected, done and chosen-answer state. Getters return
 * fields as stored, so the lists are null until set.
 */
package com.mitevan.dailylearn.netdata;

import java.util.List;

public class QuestionM {
    /**
     * id : 929627
     * name : 系统评估的判断对象是什么？
     * date : 2016-04-14
     * topic : {"name":"基金从业-证券投资基金基础知识-选择","short_name":"基金","user_count":10632,"correct_count":8584}
     * sections : [{"name":"A","content":"组织规划"},{"name":"B","content":"组织目标"},{"name":"C","content":"组织人员"},{"name":"D","content":"组织的管理工作"}]
     * images : [{"id":1,"index":1,"option":"a","url":"测试链接1"},{"id":2,"index":2,"option":"b","url":"测试链接2"}]
     * is_collected : true
     * is_done : true
     * user_answer : B
     */

    private int id;
    private String name;
    /**
     * Kept as the raw string, for example 2016-04-14, without parsing.
     */
    private String date;
    private QuestionTopicM topic;
    /**
     * Each section pairs an option letter with its content, as A with its text in the sample.
     */
    private List<QuestionSectionM> sections;
    private List<QuestionImageM> images;

    private boolean is_collected;
    private boolean is_done;
    /**
     * Letter of the section the user chose, for example B; null until set.
     */
    private String user_answer;

    /**
     * Boolean getters here take the field's own name instead of the isIs_ form used in the record
     * classes.
     */
    public boolean is_collected() {
        return is_collected;
    }

    public void setIs_collected(boolean is_collected) {
        this.is_collected = is_collected;
    }

    public boolean is_done() {
        return is_done;
    }

    public void setIs_done(boolean is_done) {
        this.is_done = is_done;
    }

    public String getUser_answer() {
        return user_answer;
    }

    public void setUser_answer(String user_answer) {
        this.user_answer = user_answer;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTopic(QuestionTopicM topic) {
        this.topic = topic;
    }

    public void setSections(List<QuestionSectionM> sections) {
        this.sections = sections;
    }

    public void setImages(List<QuestionImageM> images) {
        this.images = images;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public QuestionTopicM getTopic() {
        return topic;
    }

    public List<QuestionSectionM> getSections() {
        return sections;
    }

    public List<QuestionImageM> getImages() {
        return images;
    }

}
