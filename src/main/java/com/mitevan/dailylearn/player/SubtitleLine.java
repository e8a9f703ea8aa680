/*
 * One subtitle cue: its start and end times in milliseconds, which findSubtitle treats as an
 * inclusive window, and its single line of text, all set through plain accessors.
 */
package com.mitevan.dailylearn.player;

public  class SubtitleLine {
    private int startTime;
    private int endTime;
    private String text;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getText() {
        return text;
    }
}
