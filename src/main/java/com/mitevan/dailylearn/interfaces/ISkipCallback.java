/*
 * Callback carrying one int position to the implementer's skip handling.
 */
package com.mitevan.dailylearn.interfaces;

public interface ISkipCallback {
    void skip(int position);
}
