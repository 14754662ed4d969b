package com.h916904335.mvh;

import android.app.Application;

/**
 * The application object, kept in a static field so that code without a Context of its own can
 * reach preferences and resources.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
