/*
 * Single-method callback carrying one boolean, used by CommonModel.skipToGrade.
 */
package com.mitevan.dailylearn.interfaces;

public interface ICommonCallback {
    void callback(boolean hasCallback);
}
