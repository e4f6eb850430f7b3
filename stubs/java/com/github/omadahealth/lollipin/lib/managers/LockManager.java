// Stand-in for the lollipin library (not served): the singleton that holds the app's AppLock and
// the activity class that shows the PIN pad.
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;

public class LockManager<T extends AppLockActivity> {

    private static LockManager instance;

    private AppLock appLock;
    private Class<T> activityClass;

    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    public void enableAppLock(Context context, Class<T> activityClass) {
        if (appLock == null) {
            appLock = new AppLock();
        }
        this.activityClass = activityClass;
    }

    // Never null: an AppLock is made here too if enableAppLock was not called first.
    public AppLock getAppLock() {
        if (appLock == null) {
            appLock = new AppLock();
        }
        return appLock;
    }
}
