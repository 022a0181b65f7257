package com.mivorio.dev616791.app946650;

import android.app.Application;

/**
 * The application object; gives code without a context of its own the running application.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
