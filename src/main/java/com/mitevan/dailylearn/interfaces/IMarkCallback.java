/*
 * Callback pair with no arguments: one method marks, one skips.
 */
package com.mitevan.dailylearn.interfaces;

public interface IMarkCallback {
    void mark();
    void skip();
}
