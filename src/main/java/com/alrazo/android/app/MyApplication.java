/*
 * Keeps the running application and its one lifecycle handler in static fields set during
 * onCreate, so any code can reach both through the static getters.
 */
package com.alrazo.android.app;

import android.app.Application;

public class MyApplication extends Application {
    private static MyApplication instance;
    private static AppLifeCycleHandler appLifeCycleHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appLifeCycleHandler = new AppLifeCycleHandler();
        registerActivityLifecycleCallbacks(appLifeCycleHandler);
    }

    public static MyApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    public static AppLifeCycleHandler getAppLifeCycleHandler() {
        return appLifeCycleHandler;
    }
}
