/*
 * Runs each test once per gallery, given as its name, its index activity and its viewer activity;
 * resources are found by the gallery name joined to a suffix. The tests cover the grid's
 * thumbnails and their reuse from the cache, the tap that opens the viewer, the pager's start page
 * and swipe, and the captions menu item across pages and recreation. GalleryLauncher.waitForImages
 * lets the image tasks finish where a test needs decoded pictures.
 */
package com.mivorio.dev616791.app946650;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collection;

import static com.mivorio.dev616791.app946650.WallpaperTest.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing each of the four galleries: grid, opening a photo, swiping, captions.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BrowsingTest {
    /**
     * The {0} pattern labels each run with the gallery name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> galleries() {
        return Arrays.asList(new Object[][] {
                {"Gallery197181", Gallery197181.class, Gallery197181_Content.class},
                {"Gallery197182", Gallery197182.class, Gallery197182_Content.class},
                {"Gallery197184", Gallery197184.class, Gallery197184_Content.class},
                {"Gallery197185", Gallery197185.class, Gallery197185_Content.class}});
    }

    /**
     * The gallery name, used as the prefix of its resource names.
     */
    private final String gallery;
    private final Class<? extends FragmentActivity> indexClass;
    private final Class<? extends FragmentActivity> viewerClass;

    public BrowsingTest(String gallery, Class<? extends FragmentActivity> indexClass,
                        Class<? extends FragmentActivity> viewerClass) {
        this.gallery = gallery;
        this.indexClass = indexClass;
        this.viewerClass = viewerClass;
    }

    @Test
    public void gridDecodesEachThumbnailAndBindsItAgainFromTheCache() throws Exception {
        // The first index screen decodes its thumbnails through image tasks, so the test waits
        // until no thumbnail's tag is left.
        RecyclerView grid = grid(Robolectric.buildActivity(indexClass).setup().get());
        GalleryLauncher.waitForImages(grid);
        BitmapDrawable first = (BitmapDrawable) thumbnail(grid, 0).getDrawable();
        assertNotNull(first);

        // The second index screen is not waited for. ImageCache is one per process, so every
        // thumbnail comes straight from the cache with its tag cleared, and the first thumbnail is
        // the very drawable decoded before.
        RecyclerView again = grid(Robolectric.buildActivity(indexClass).setup().get());
        assertEquals(array("photo_index_files").length, again.getChildCount());
        for (int i = 0; i < again.getChildCount(); i++) {
            assertNull(thumbnail(again, i).getTag());
            assertNotNull(thumbnail(again, i).getDrawable());
        }
        assertSame(first, thumbnail(again, 0).getDrawable());
    }

    @Test
    public void tappingAThumbnailOpensTheViewerAtThatPhoto() {
        FragmentActivity index = Robolectric.buildActivity(indexClass).setup().get();

        // Clicks the second grid child, position 1, which the index must pass on as the
        // index_position extra.
        grid(index).getChildAt(1).performClick();

        Intent opened = shadowOf(index).getNextStartedActivity();
        assertEquals(viewerClass.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));
    }

    @Test
    public void viewerShowsThePhotoItOpensAtAndSwipesToTheNext() throws Exception {
        // Opens the viewer at position 1, using the same extra that the index sends.
        Intent intent = new Intent().putExtra("index_position", 1);
        FragmentActivity viewer = Robolectric.buildActivity(viewerClass, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // The pager has one page per photo file, not per index thumbnail.
        assertEquals(array("photo_files").length, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        View page = page(viewer, 1);
        GalleryLauncher.waitForImages(page);
        assertNotNull(((ImageView) page.findViewById(R.id.photo)).getDrawable());
        assertEquals(array("photo_captions")[1], text(page, R.id.caption));

        // Swiping to 2 must build a page whose title is visible while captions have not been
        // turned off.
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, page(viewer, 2).findViewById(R.id.title).getVisibility());
    }

    @Test
    public void captionsTurnOffAndOnOnEveryPageAndSurviveRecreation() {
        // The controller is kept so that the same activity can be recreated later.
        ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(viewerClass).setup();
        FragmentActivity viewer = controller.get();
        Menu menu = shadowOf(viewer).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.share));

        // One click turns captions off. The current page fades, so it carries an animation, and
        // the neighbouring live page 1 hides its text too.
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.captions));
        View current = page(viewer, 0).findViewById(R.id.title);
        assertEquals(View.INVISIBLE, current.getVisibility());
        assertNotNull(current.getAnimation());
        assertEquals(View.INVISIBLE, page(viewer, 1).findViewById(R.id.caption).getVisibility());
        // Page 2 is made only now, and follows the state.
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals(View.INVISIBLE, page(viewer, 2).findViewById(R.id.title).getVisibility());

        // After recreation, page 2 is rebuilt from its saved arguments and still hides its text.
        viewer = controller.recreate().get();
        assertEquals(View.INVISIBLE, page(viewer, 2).findViewById(R.id.title).getVisibility());

        // A second click turns captions back on for every live page.
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, page(viewer, 2).findViewById(R.id.caption).getVisibility());
        assertEquals(View.VISIBLE, page(viewer, 1).findViewById(R.id.title).getVisibility());
    }

    /**
     * Looks up a string array named like Gallery197184_photo_titles for the run's gallery.
     */
    private String[] array(String name) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        return resources.getStringArray(resources.getIdentifier(gallery + "_" + name, "array",
                RuntimeEnvironment.getApplication().getPackageName()));
    }

    private static ImageView thumbnail(RecyclerView grid, int position) {
        return (ImageView) grid.getChildAt(position).findViewById(R.id.thumbnail);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The view of the live page that shows the photo at that position. */
    private View page(FragmentActivity viewer, int position) {
        // Pages are found by their title text rather than by list order, so titles must be
        // distinct within a gallery.
        String title = array("photo_titles")[position];
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && title.equals(text(fragment.getView(), R.id.title))) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no live page shows " + title);
    }
}
