/*
 * Stand-in for the ad network, which is not part of this program: no ad is loaded, and the ad
 * container is hidden so that the screen's content takes its place.
 */
package com.mivorio.dev616791.app946650;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.mivorio.dev616791.app946650.ads.AdPlacement;

public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout container) {
        container.setVisibility(View.GONE);
    }

    public static void loadAd(Activity activity, LinearLayout container, AdPlacement placement) {
        loadAd(activity, container);
    }
}
