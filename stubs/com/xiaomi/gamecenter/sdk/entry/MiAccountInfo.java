// Stands in for the Xiaomi game-center SDK's MiAccountInfo (not served).
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
}
