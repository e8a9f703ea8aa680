// Stands in for the Xiaomi game-center SDK's OnPayProcessListener (not served).
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {

    void finishPayProcess(int code);
}
