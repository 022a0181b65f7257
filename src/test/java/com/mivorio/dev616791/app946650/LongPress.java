package com.mivorio.dev616791.app946650;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.android.internal.view.menu.ContextMenuBuilder;

/**
 * The long-press menus as the system builds them, and the choice of one of their entries.
 */
final class LongPress {
    private LongPress() {
    }

    /** The entry of the view's long-press menu in that group, or null when it offers none. */
    static MenuItem item(View view, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** The photo of a viewer's page, the view that has the viewer's long-press menu. */
    static View photo(FragmentActivity viewer) {
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.photo);
            }
        }
        throw new AssertionError("no page is shown");
    }

    static boolean choose(Activity activity, View view, int group) {
        return activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item(view, group));
    }
}
