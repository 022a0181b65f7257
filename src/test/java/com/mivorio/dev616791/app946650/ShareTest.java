/*
 * Drives the share entries of the grid and viewer screens and checks the content URIs they hand
 * out. Each share starts a chooser, and sent() unwraps its ACTION_SEND intent, which carries the
 * URI in EXTRA_STREAM. Grid shares point into the asset provider, with the asset path appended.
 * Viewer shares point at a copy in the files folder, under a separate authority. The tests read
 * each URI back through the application's ContentResolver, as a receiving app would, and compare
 * its type, columns and bytes with the asset itself.
 */
package com.mivorio.dev616791.app946650;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import static com.mivorio.dev616791.app946650.WallpaperTest.asset;
import static com.mivorio.dev616791.app946650.WallpaperTest.bytes;
import static com.mivorio.dev616791.app946650.WallpaperTest.grid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing from the grids, through FileAssetProvider, and from the viewers, through
 * FileProviderWrapper.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Group id of the share entry in the long-press menus; WallpaperTest uses it too, so it is
     * package-visible.
     */
    static final int SHARE_GROUP = 3;
    /**
     * Base of the asset provider's URIs; a grid share is expected to send this base with the asset
     * path appended.
     */
    private static final String ASSETS = "content://com.mivorio.dev616791.app946650.provider.FileAssetProvider/";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Queries and opens made through this resolver reach the shared URI the way a receiving app
     * would.
     */
    private final ContentResolver receiver = app.getContentResolver();

    @Test
    public void gridSharesThePhotoStraightFromTheAssetProvider() throws Exception {
        Gallery197182 index = Robolectric.buildActivity(Gallery197182.class).setup().get();

        // getChildAt(1) is the second thumbnail laid out, which the checks below tie to
        // purple_square.jpg.
        assertTrue(LongPress.choose(index, grid(index).getChildAt(1), SHARE_GROUP));

        Intent send = sent(index);
        assertEquals("image/jpeg", send.getType());
        String path = "Gallery197182/gallery_946650_616791_197182/purple_square.jpg";
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse(ASSETS + path), stream);
        byte[] photo = asset(path);
        assertEquals("image/jpeg", receiver.getType(stream));
        // The query passes a null projection, so the cursor holds the provider's default columns;
        // DATA holds only the file name, not a path.
        Cursor cursor = receiver.query(stream, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("purple_square.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // The SIZE column must equal the byte count of the asset, which is read on its own through
        // the AssetManager.
        assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        assertEquals("purple_square.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
        assertArrayEquals(photo, bytes(receiver.openAssetFileDescriptor(stream, "r").createInputStream()));
        assertArrayEquals(photo, bytes(receiver.openTypedAssetFileDescriptor(stream, "image/*", null)
                .createInputStream()));
    }

    @Test
    public void assetProviderFailsOnAUriThatNamesNoAsset() {
        Uri missing = Uri.parse(ASSETS + "Gallery197182/none.jpg");
        // The expected message is the string resource formatted with the URI itself, and both
        // kinds of open must throw FileNotFoundException with exactly that text.
        String message = app.getString(R.string.unable_to_open_file, missing);
        try {
            receiver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
        try {
            receiver.openTypedAssetFileDescriptor(missing, "image/*", null);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
        // With no size to tell, the size column is left out.
        assertEquals(-1, receiver.query(missing, null, null, null, null).getColumnIndex(OpenableColumns.SIZE));
    }

    /**
     * One test for both menus: FileProvider keeps the files folder of the first application it
     * served for the rest of the run, and Robolectric gives every test an application of its own.
     */
    @Test
    public void viewerSharesACopyOfTheCurrentPhotoFromTheToolbarAndTheLongPressMenu() throws Exception {
        // index_position 2 selects the third page, which the checks below match to
        // brown_triangle.jpg.
        Intent start = new Intent().putExtra("index_position", 2);
        Gallery197184_Content viewer = Robolectric.buildActivity(Gallery197184_Content.class, start).setup().get();

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));

        Intent send = sent(viewer);
        // Without the read grant the receiving app could not open the FileProvider URI; the mask
        // checks that one flag alone.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev616791.app946650.provider", stream.getAuthority());
        // The copy is expected directly in getFilesDir(), named by the URI's last segment, and
        // that name must be digits followed by .jpg, for example 1234.jpg.
        File copy = new File(app.getFilesDir(), stream.getLastPathSegment());
        assertTrue(copy.getName().matches("[0-9]+\\.jpg"));
        byte[] photo = asset("Gallery197184/gallery_946650_616791_197184/brown_triangle.jpg");
        assertArrayEquals(photo, bytes(new FileInputStream(copy)));
        // Reading through the resolver as well as from the file checks that the provider maps the
        // URI back to that same copy.
        assertArrayEquals(photo, bytes(receiver.openInputStream(stream)));

        // Built with no extras; the check below expects its shown page to be red_circle.jpg.
        Gallery197181_Content other = Robolectric.buildActivity(Gallery197181_Content.class).setup().get();
        // LongPress.photo finds the shown page's photo view, the view that carries the viewer's
        // long-press menu.
        assertTrue(LongPress.choose(other, LongPress.photo(other), SHARE_GROUP));
        stream = sent(other).getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(asset("Gallery197181/gallery_946650_616791_197181/red_circle.jpg"),
                bytes(receiver.openInputStream(stream)));
    }

    @Test
    @Config(shadows = WallpaperTest.UnreadableAssets.class)
    public void toolbarShareStartsNothingWhenThePhotoCannotBeCopied() {
        // UnreadableAssets makes every asset stream fail to open, so no copy can be made; the
        // click still counts as handled, but no chooser may be started.
        Gallery197184_Content viewer = Robolectric.buildActivity(Gallery197184_Content.class).setup().get();
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
        assertNull(shadowOf(viewer).getNextStartedActivity());

        // A second viewer class must behave the same way.
        Gallery197185_Content other = Robolectric.buildActivity(Gallery197185_Content.class).setup().get();
        assertTrue(shadowOf(other).clickMenuItem(R.id.share));
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    /** The ACTION_SEND intent of the chooser the activity started. */
    private static Intent sent(Activity activity) {
        // getNextStartedActivity takes the intent off the queue, so a second call without a new
        // share returns null and the next line fails.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }
}
