/*
 * Starts the Gallery197184 screen and checks its toolbar title, and that the grid shows one
 * thumbnail per index photo file.
 */
package com.mivorio.dev616791.app946650;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GalleryStartTest {
    @Test
    public void launcherGalleryShowsItsTitleAndOneThumbnailPerPhoto() {
        AppCompatActivity activity = Robolectric.buildActivity(Gallery197184.class).setup().get();

        assertEquals("Gallery Three", activity.getSupportActionBar().getTitle());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        int photos = activity.getResources().getStringArray(R.array.Gallery197184_photo_index_files).length;
        // Counts child views, so every thumbnail must be laid out on the test screen at once.
        assertEquals(photos, grid.getChildCount());
    }
}
