/*
 * Starts an intent's screen from the given activity, through one static method on a class that is
 * never instantiated.
 */
package com.mivorio.dev616791.app946650;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens an activity opens.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
