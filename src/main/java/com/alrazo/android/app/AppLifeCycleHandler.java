package com.alrazo.android.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the activities that are created and not yet destroyed, and remembers the order in which
 * they were last resumed.
 */
public class AppLifeCycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * Rises on each create and falls on each destroy, so it counts the activities alive since the
     * handler was registered.
     */
    private int activityCount;
    /**
     * Ordered from the oldest resume to the newest. Each activity appears at most once.
     */
    private final List<Activity> resumedActivities = new ArrayList<>();

    public int getActivityCount() {
        return activityCount;
    }

    /** The activity most recently resumed that is not destroyed yet, or null. */
    public Activity lastVisibleActivity() {
        return resumedActivities.isEmpty() ? null : resumedActivities.get(resumedActivities.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Removing first keeps each activity in the list once and moves one that resumes again to
        // the end.
        resumedActivities.remove(activity);
        resumedActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;
        // A destroyed activity leaves the list even if it was never paused, so lastVisibleActivity
        // never returns it.
        resumedActivities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
