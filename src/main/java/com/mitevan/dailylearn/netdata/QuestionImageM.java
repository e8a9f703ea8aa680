package com.mitevan.dailylearn.netdata;

/**
 * An image of a question. title names the section it belongs to, position is "front" or "end".
 */
public class QuestionImageM {

    String filename;
    String title;
    String position;

    public String getFilename() {
        return filename;
    }

    public String getTitle() {
        return title;
    }

    public String getPosition() {
        return position;
    }
}
