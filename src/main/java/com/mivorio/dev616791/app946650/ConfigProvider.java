package com.mivorio.dev616791.app946650;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads the screens' settings from the theme.
 */
public final class ConfigProvider {
    private ConfigProvider() {
    }

    /**
     * The primary colour of the context's theme.
     */
    public static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
