/*
 * Exercises the set-as-wallpaper flow from the grids' long-press menus and the viewers' menus
 * under Robolectric. The flow first needs WRITE_EXTERNAL_STORAGE. Without it, a rationale dialog
 * or an immediate request with code 2 follows, and the chosen photo is held until
 * onRequestPermissionsResult. Once the permission is held, the photo is copied as wallpaper.jpg,
 * or a numbered name, into a Pictures subfolder, a media scan is broadcast, and an
 * ACTION_ATTACH_DATA chooser starts with a MediaStore URI. With activity checks on, the app
 * instead starts a system picker or sets the wallpaper itself and shows a toast. Two AssetManager
 * shadows feed it unreadable or blank assets, and the static helpers are shared with ShareTest.
 */
package com.mivorio.dev616791.app946650;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Setting a photo as the wallpaper from the grids' long-press menu and the viewers' menus.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * The one permission the flow asks for before writing its copy.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Group id of the wallpaper entry in the long-press menus.
     */
    private static final int WALLPAPER_GROUP = 1;

    private Application app;
    private File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Copies are expected in this named subfolder of the public Pictures directory, and the
        // tests read the files there directly.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Amistad y amor con ositos");
        // Registers DeviceMediaStore under the MediaStore authority, so inserts and queries on
        // MediaStore URIs, by the app and by the tests, reach it; this runs before every test
        // because each test gets a fresh application.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @Test
    public void rationaleDialogOkRequestsThePermissionAndCancelDoesNothing() {
        // With the rationale flag set, choosing the entry shows a dialog first instead of
        // requesting at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        Gallery197181 index = Robolectric.buildActivity(Gallery197181.class).setup().get();
        View thumbnail = grid(index).getChildAt(1);

        assertTrue(LongPress.choose(index, thumbnail, WALLPAPER_GROUP));
        // The negative button only dismisses the dialog, so no permission request may be recorded.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(index).getLastRequestedPermission());

        // The entry is chosen again because the first dialog is gone; this time the positive
        // button must request the permission.
        LongPress.choose(index, thumbnail, WALLPAPER_GROUP);
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
        // Code 2 is the request code that the grant test later passes back to
        // onRequestPermissionsResult.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
    }

    @Test
    public void withoutARationaleThePermissionIsRequestedAtOnce() {
        Gallery197182_Content viewer = Robolectric.buildActivity(Gallery197182_Content.class).setup().get();

        assertTrue(shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));

        // No rationale flag is set, so no dialog may appear and the request must follow at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantSetsTheWallpaperForThePhotoChosenBeforeAndADenialDoesNothing() throws Exception {
        Gallery197184 index = Robolectric.buildActivity(Gallery197184.class).setup().get();
        // The third thumbnail is chosen, and the activity must remember it until the permission
        // result arrives, as the brown_triangle check below shows.
        LongPress.choose(index, grid(index).getChildAt(2), WALLPAPER_GROUP);
        String[] permissions = shadowOf(index).getLastRequestedPermission().requestedPermissions;
        // Takes any intent started so far off the queue, so the null check below sees only what
        // the results start.
        shadowOf(index).getNextStartedActivity();

        // A denial and an empty results array must both leave nothing started and no file written.
        index.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        index.onRequestPermissionsResult(2, permissions, new int[0]);
        assertNull(shadowOf(index).getNextStartedActivity());
        assertFalse(new File(folder, "wallpaper.jpg").exists());

        // The permission is granted in the shadow application as well, so any later check the app
        // makes also passes, and only then is a granted result delivered.
        shadowOf(app).grantPermissions(STORAGE);
        index.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The photo chosen before the request is acted on now: the chooser starts, and the copy
        // holds brown_triangle's bytes.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(index).getNextStartedActivity().getAction());
        assertArrayEquals(asset("Gallery197184/gallery_946650_616791_197184/brown_triangle.jpg"),
                bytes(new FileInputStream(new File(folder, "wallpaper.jpg"))));
    }

    @Test
    public void photoIsCopiedScannedAndOfferedInAnAttachDataChooser() throws Exception {
        // The permission is granted up front, so the click goes straight to copying.
        shadowOf(app).grantPermissions(STORAGE);
        Intent start = new Intent().putExtra("index_position", 1);
        // index_position 1 selects the second page, lime_diamond.jpg.
        Gallery197185_Content viewer = Robolectric.buildActivity(Gallery197185_Content.class, start).setup().get();

        assertTrue(shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));

        File copy = new File(folder, "wallpaper.jpg");
        assertArrayEquals(asset("Gallery197185/gallery_946650_616791_197185/lime_diamond.jpg"),
                bytes(new FileInputStream(copy)));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast is taken so that earlier broadcasts from setup do not matter; it must
        // be a scan of exactly the copy's path.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getPath(), scan.getData().getPath());
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The attached URI must belong to the MediaStore authority, which DeviceMediaStore answers
        // since setUp.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(), attach.getData().getAuthority());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Both the read and the write grant must be set, and the mask ignores any other flags.
        assertEquals(grants, attach.getFlags() & grants);
    }

    @Test
    public void takenNameGetsANumberAndAnIndexedCopyIsFoundInTheMediaStore() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Creating wallpaper.jpg first makes that name taken, so the copy is expected under
        // wallpaper1.jpg.
        assertTrue(folder.mkdirs() && new File(folder, "wallpaper.jpg").createNewFile());
        ContentValues row = new ContentValues();
        // A MediaStore row for wallpaper1.jpg is inserted before the copy exists, and the attach
        // intent must carry that row's URI, so the app has to look the file up rather than add a
        // second row.
        row.put(MediaStore.Images.Media.DATA, new File(folder, "wallpaper1.jpg").getPath());
        Uri indexed = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Gallery197181_Content viewer = Robolectric.buildActivity(Gallery197181_Content.class).setup().get();

        assertTrue(LongPress.choose(viewer, LongPress.photo(viewer), WALLPAPER_GROUP));

        assertTrue(new File(folder, "wallpaper1.jpg").length() > 0);
        Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(indexed, attach.getData());
    }

    @Test
    public void withoutAnAppForTheImageTheSystemPickerIsLaunched() {
        shadowOf(app).grantPermissions(STORAGE);
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents that
        // no registered activity resolves, which sends the app down its fallback path.
        shadowOf(app).checkActivities(true);
        // Registers an activity with an ACTION_SET_WALLPAPER filter in the default category, so
        // that picker is the fallback the app must start.
        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        Gallery197182 index = Robolectric.buildActivity(Gallery197182.class).setup().get();

        // The first thumbnail is chosen; only the kind of intent started matters here.
        LongPress.choose(index, grid(index).getChildAt(0), WALLPAPER_GROUP);

        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(index).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutAPickerThePhotoIsSetDirectlyAndToastedOnce() {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        // No picker is registered, so the app has to set the wallpaper itself through
        // WallpaperManager.
        Gallery197184_Content viewer = Robolectric.buildActivity(Gallery197184_Content.class).setup().get();

        assertTrue(shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));

        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Two WALLPAPER_CHANGED broadcasts are sent, and idling the main looper delivers them;
        // exactly one toast must result, so the second broadcast must not show another.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = UnreadableAssets.class)
    public void photoThatCannotBeReadShowsTheFailureToast() {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        Gallery197185 index = Robolectric.buildActivity(Gallery197185.class).setup().get();

        LongPress.choose(index, grid(index).getChildAt(0), WALLPAPER_GROUP);

        // With unreadable assets no bitmap may reach WallpaperManager and the failure toast shows;
        // a later WALLPAPER_CHANGED must not add a success toast, so the count stays at 1.
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Assets whose streams cannot be opened; their file descriptors still can. */
    @Implements(AssetManager.class)
    public static class UnreadableAssets extends ShadowArscAssetManager14 {
        @Implementation
        protected static long nativeOpenAsset(long ptr, String fileName, int accessMode)
                throws FileNotFoundException {
            // Every stream open of an asset fails, with the asset's name as the message.
            throw new FileNotFoundException(fileName);
        }
    }

    @Test
    @Config(shadows = BlankFirstPhoto.class)
    public void blankPhotoEntryOffersNothingToSetOrShare() {
        shadowOf(app).grantPermissions(STORAGE);
        Gallery197185 index = Robolectric.buildActivity(Gallery197185.class).setup().get();

        // Both the wallpaper entry and the share entry are chosen on the blank first item.
        LongPress.choose(index, grid(index).getChildAt(0), WALLPAPER_GROUP);
        LongPress.choose(index, grid(index).getChildAt(0), ShareTest.SHARE_GROUP);

        // Neither may start an activity, and folder.list() returns null because the folder was
        // never created.
        assertNull(shadowOf(index).getNextStartedActivity());
        assertNull(folder.list());
    }

    /** The first full-size photo entry of Gallery197185 reads as empty, as a blank item does. */
    @Implements(AssetManager.class)
    public static class BlankFirstPhoto extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeGetResourceStringArray(long ptr, int id) {
            // The real array is read through the ShadowArscAssetManager10 implementation, and only
            // Gallery197185's photo list is then altered.
            String[] entries = ShadowArscAssetManager10.nativeGetResourceStringArray(ptr, id);
            // Every other array passes through unchanged, and only the first entry of this list is
            // replaced.
            if (id == R.array.Gallery197185_photo_files) {
                entries[0] = new String();
            }
            return entries;
        }
    }

    @Test
    public void wallpaperIsNotOfferedWhereTheDeviceDoesNotSupportOrAllowIt() {
        // Wallpaper is unsupported here, so both the options menu item and the long-press entry
        // must be absent.
        shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
        Gallery197181_Content viewer = Robolectric.buildActivity(Gallery197181_Content.class).setup().get();
        assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        assertNull(LongPress.item(LongPress.photo(viewer), WALLPAPER_GROUP));

        shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(true);
        // Now it is supported but not allowed; a fresh viewer is built because its menu is made
        // during setup, and the item must still be absent.
        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
        viewer = Robolectric.buildActivity(Gallery197181_Content.class).setup().get();
        assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.set_as_wallpaper));
    }

    static RecyclerView grid(FragmentActivity index) {
        // getChildAt on this view counts laid-out children, so child 0 is the first thumbnail on
        // screen.
        return (RecyclerView) index.findViewById(R.id.recycler);
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the work the click posted, so the checks that follow see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] asset(String path) throws Exception {
        // Reads the asset afresh from the application's AssetManager, giving the bytes that copies
        // and streams are compared with.
        return bytes(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    static byte[] bytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end, and a read may fill fewer than 8192 bytes, so only the first
        // n bytes are written each time.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // The stream is closed after a full read, so callers pass in freshly opened streams and do
        // not close them.
        in.close();
        return out.toByteArray();
    }
}
