// Stands in for the Tingyun (networkbench) APM agent's NBSApplicationStateMonitor (not served):
// counts the started activities in memory; nothing is sent.
package com.networkbench.agent.impl.background;

public class NBSApplicationStateMonitor {

    private static final NBSApplicationStateMonitor instance = new NBSApplicationStateMonitor();

    int startedActivities;
    String lastActivity;

    public static NBSApplicationStateMonitor getInstance() {
        return instance;
    }

    public void activityStarted() {
        activityStarted(null);
    }

    public synchronized void activityStarted(String activityName) {
        startedActivities++;
        lastActivity = activityName;
    }

    public void activityStopped() {
        activityStopped(null);
    }

    public synchronized void activityStopped(String activityName) {
        startedActivities--;
    }
}
