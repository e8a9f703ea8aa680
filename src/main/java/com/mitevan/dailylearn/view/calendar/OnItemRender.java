/*
 * Draws one calendar cell from its CardGridItem, replacing the default rendering.
 */
package com.mitevan.dailylearn.view.calendar;

public interface OnItemRender {
    void onRender(CheckableLayout cell, CardGridItem item);
}
