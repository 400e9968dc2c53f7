/*
 * Records every activity from its create callback to its destroy callback, so closeAllActivity can
 * finish all of them. This works once the class is registered as lifecycle callbacks. The other
 * callbacks do nothing.
 */
package com.dorraria.wkimtiandroid.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理器: 记录存活的Activity, 退出APP时全部关闭
 */
public class ActivitiesManager implements Application.ActivityLifecycleCallbacks {
    private final List<Activity> mActivities = new ArrayList<>();

    public void closeAllActivity() {
        // Iterating over a copy keeps removals during finish() from disturbing the loop. Clearing
        // afterwards drops the references at once, so the later destroy callbacks find nothing to
        // remove.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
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
