// Stands in for Umeng feedback's FeedbackAgent (not served): counts syncs and opened feedback
// screens in memory; there is no feedback screen and nothing is sent.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    static int syncs;
    static int opened;

    public FeedbackAgent(Context context) {
    }

    public void sync() {
        syncs++;
    }

    public void startFeedbackActivity() {
        opened++;
    }
}
