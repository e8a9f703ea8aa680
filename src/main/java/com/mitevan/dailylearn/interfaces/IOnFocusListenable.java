/*
 * Contract for objects that want window focus gain or loss events.
 */
package com.mitevan.dailylearn.interfaces;

public interface IOnFocusListenable {
    void onWindowFocusChanged(boolean hasFocus);
}
