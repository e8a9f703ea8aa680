/*
 * An AppCompatActivity with no screen content or behaviour of its own. Its only members are four
 * lifecycle hooks, each reporting the class's simple name to the tracing agent and then calling
 * the superclass.
 */
package com.mitevan.dailylearn.activity.wbapi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class WBShareActivity extends AppCompatActivity implements TraceFieldInterface {

    /**
     * The report comes before super, so the event is recorded before the default post-create work
     * runs.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getSimpleName());
        super.onPostCreate(savedInstanceState);
    }

    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getSimpleName());
        super.onPostResume();
    }

    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getSimpleName());
        super.onStart();
    }

    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getSimpleName());
        super.onStop();
    }

}
