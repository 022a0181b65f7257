/*
 * Checks three pieces of wiring under Robolectric, each in its own test. Glide, once built for the
 * application, must hold ARGB_8888 as its decode format. The grid's RecyclerView must let go of
 * its adapter when its activity is destroyed. The action bar must show Up only when a name in the
 * parent list can be loaded as a class. Each test builds its own activity and reads the outcome
 * from the objects it produced.
 */
package com.mivorio.dev616791.app946650;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The remaining parts of the app as it joins them: Glide's module, the grid, the parent check.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    @Test
    public void glideFindsTheModuleInTheManifestAndDecodesToArgb8888() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());

        // Glide offers no getter for this setting, so the private field is read by reflection; if
        // the field were renamed, getDeclaredField would throw NoSuchFieldException and the test
        // would fail.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(glide));
    }

    @Test
    public void gridDropsItsAdapterWhenTheScreenGoesAway() {
        // setup() takes the activity through create, start and resume, so the grid and its adapter
        // exist before the first checks.
        ActivityController<Gallery197184> controller = Robolectric.buildActivity(Gallery197184.class).setup();
        RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.recycler);
        assertTrue(grid instanceof DetachingRecyclerView);
        assertNotNull(grid.getAdapter());

        // The grid reference is taken before the teardown, so its adapter can still be checked
        // once the activity is gone.
        controller.pause().stop().destroy();

        assertNull(grid.getAdapter());
    }

    @Test
    public void upShowsOnlyWhenAParentScreenClassCanBeLoaded() {
        Gallery197182 screen = Robolectric.buildActivity(Gallery197182.class).setup().get();
        // Masking with DISPLAY_HOME_AS_UP isolates that one flag; 0 means the plain gallery shows
        // no Up arrow.
        assertEquals(0, screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // The subclass's first name does not load, so Up appears only if the lookup carries on
        // past that failure to the second name.
        Gallery197182 withParent = Robolectric.buildActivity(WithLoadableParent.class).setup().get();
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP,
                withParent.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    /** A gallery whose parent list names, after a missing class, one that this program holds. */
    public static class WithLoadableParent extends Gallery197182 {
        @Override
        public String[] getParentClassNamesArray() {
            // Gallery197181.class.getName() makes the second name one that this program surely
            // holds.
            return new String[] {"com.mivorio.dev616791.app946650.activity_000.MainActivity",
                    Gallery197181.class.getName()};
        }
    }
}
