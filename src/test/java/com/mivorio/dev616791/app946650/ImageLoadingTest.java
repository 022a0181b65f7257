/*
 * Checks ImageCache and ImageLoadTask directly with 100 x 100 ImageViews: a cache miss starts the
 * task and a hit does not, and a finished task fills only a view whose tag still names its photo.
 * The load helper runs a task to its end and then idles the main looper, so onPostExecute has run.
 */
package com.mivorio.dev616791.app946650;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the grids and pages load their photos by.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {
    private static final String PHOTO = "Gallery197184/gallery_946650_616791_197184/pink_triangle.jpg";

    private final ImageCache cache = ImageCache.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void cacheGivesADecodedPhotoAndStartsTheTaskOnlyOnAMiss() throws Exception {
        String missing = "Gallery197184/gallery_946650_616791_197184/missing.jpg";
        ImageLoadTask missTask = new ImageLoadTask(thumbnail(missing), missing);
        assertNull(cache.loadDrawable(missing, missTask));
        // A task leaves PENDING once it is executed, and a missing asset makes it finish with
        // null.
        assertNotEquals(AsyncTask.Status.PENDING, missTask.getStatus());
        assertNull(missTask.get());

        BitmapDrawable decoded = load(thumbnail(PHOTO));
        ImageLoadTask hitTask = new ImageLoadTask(thumbnail(PHOTO), PHOTO);
        // On a hit the cache returns the stored drawable and never executes the task.
        assertSame(decoded, cache.loadDrawable(PHOTO, hitTask));
        assertEquals(AsyncTask.Status.PENDING, hitTask.getStatus());
    }

    @Test
    public void lateTaskFillsOnlyAThumbnailStillWaitingForItsPhoto() throws Exception {
        // The view's tag names another asset, as a recycled thumbnail's would, so the task for
        // PHOTO leaves it empty.
        ImageView recycled = thumbnail("another photo");
        load(recycled);
        assertNull(recycled.getDrawable());
        assertEquals("another photo", recycled.getTag());

        ImageView waiting = thumbnail(PHOTO);
        BitmapDrawable drawable = load(waiting);
        assertSame(drawable, waiting.getDrawable());
        assertNull(waiting.getTag());
        // 480 x 360 sampled by halves while both sides stay at least 100 pixels.
        assertEquals(240, drawable.getBitmap().getWidth());
    }

    private static ImageView thumbnail(String tag) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The 100 x 100 layout size becomes the task's target size.
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        view.setTag(tag);
        return view;
    }

    private BitmapDrawable load(ImageView view) throws Exception {
        ImageLoadTask task = new ImageLoadTask(view, PHOTO);
        task.execute(cache);
        // get blocks until the background decode ends; idling the main looper then delivers
        // onPostExecute.
        BitmapDrawable drawable = task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return drawable;
    }
}
