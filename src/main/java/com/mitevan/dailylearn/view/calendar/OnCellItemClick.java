/*
 * Receives a tapped calendar cell and the CardGridItem stored as its tag.
 */
package com.mitevan.dailylearn.view.calendar;

import android.view.View;

public interface OnCellItemClick {
    void onCellClick(View v, CardGridItem item);
}
