package com.mitevan.dailylearn.view.calendar;

import java.util.Calendar;

/**
 * One cell of a CalendarCard: its day number, whether it belongs to the shown month, and its date
 * (null for the leading and trailing cells).
 */
public class CardGridItem {

    private Integer dayOfMonth;
    private boolean enabled;
    private Calendar date;

    public CardGridItem(Integer dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public CardGridItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public CardGridItem setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public Integer getDayOfMonth() {
        return dayOfMonth;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Calendar getDate() {
        return date;
    }
}
