/*
 * Checks whether any activity answers ACTION_SET_WALLPAPER and opens it, building a fresh intent
 * for each call. The lookup uses the application object, so MivorioApplication must already have
 * been created.
 */
package com.mivorio.dev616791.app946650;

import android.app.Activity;
import android.content.Intent;

/**
 * The system's own wallpaper picker, used when no app takes an ATTACH_DATA image.
 */
public final class WallpaperFallback {
    private WallpaperFallback() {
    }

    public static boolean isAvailable() {
        return pickerIntent().resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static boolean isChooserPreferred() {
        return isAvailable();
    }

    public static void launch(Activity activity) {
        activity.startActivity(pickerIntent());
    }

    private static Intent pickerIntent() {
        return new Intent(Intent.ACTION_SET_WALLPAPER);
    }
}
