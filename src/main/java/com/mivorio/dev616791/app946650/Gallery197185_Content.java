package com.mivorio.dev616791.app946650;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev616791.app946650.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery197185_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    //region Fields
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    private boolean captionsVisible = true;
    // Permission to write to external storage helper fields
    private int permissionRequestCode;
    int selectedPosition = -1;

    private boolean restoreFromIntent = true;
    // Wallpaper functionality
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    // Share image functionality
    private boolean shareEnabled = true;
    // Captions functionality
    private boolean defaultCaptionsOn = true;
    // Helper column for determining when the wallpaper change is actually complete
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    private boolean wallpaperChangePending = false;
    // The decoded photos, shared by every page
    private ImageCache imageCache = null;
    //endregion

    //region Constructor and Related Members

    /***
     * Copies the image from the assets into the Pictures folder on external storage so that it is treated as a photo
     * on the device
     * We pass wallpaper in at true if we are copying for the purposes of setting the image as a wallpaper
     * @param index
     * @param wallpaper
     * @return - Uri of copied file
     */
    private Uri copyImageToPictures(int index, boolean wallpaper)
    {
        Uri dest = null;
        String fileName = null;

        // Get the path to the image in the asset
        String src = getPhotoPath(index);
        File out = null;
        if(src != "")
        {
            Uri uri = Uri.parse(src);
            if(uri != null)
            {
                fileName = uri.getLastPathSegment();
                // ext keeps the leading dot, e.g. "bear.png" gives ".png", so it can be appended
                // straight to a base name.
                String ext = fileName.substring(fileName.lastIndexOf("."));

                // In wallpaper mode the copy is always named "wallpaper" but keeps the source
                // extension, e.g. "bear.png" becomes "wallpaper.png". Other copies keep their
                // asset name. uniqueFileUrl never overwrites, so repeated sets give wallpaper.png,
                // wallpaper1.png, and so on.
                if(wallpaper)
                {
                    if(fileName == null || "".equals(fileName)){
                        fileName = "wallpaper";
                        ext = ".jpg";
                    }
                    else
                    {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }
                else
                {
                    if(fileName == null || "".equals(fileName))
                    {
                        fileName = "image";
                        ext = ".jpg";
                    }
                }

                // Find the Pictures folder
                File path = Build.VERSION.SDK_INT >= 8 ?
                        new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES), File.separator+"Amistad y amor con ositos")
                        : new File(Environment.getExternalStorageDirectory()
                        + File.separator + "Pictures"
                        + File.separator + "Amistad y amor con ositos");

                if (!path.exists()) {
                    path.mkdirs();
                }

                String filePath = path.getAbsolutePath();

                if(filePath != null)
                {
                    // Need to modify the file path so that file writing to device will happen correctly
                    filePath = uniqueFileUrl(filePath,fileName, ext);
                }

                if(filePath != null)
                {
                    // Now have a valid path for the file on the device
                    // Copy the file to the device
                    dest = Uri.parse(filePath);
                    if(dest != null)
                    {
                        out  = new File(dest.getPath());
                    }
                }

                // dest is returned whenever a path was built, even if the copy below throws. An
                // IOException here deletes the copy and is reported, so dest then names no file.
                if(out != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the APK. A
                        // compressed asset makes it throw an IOException, which the catch below
                        // absorbs.
                        AssetFileDescriptor in = getResources().getAssets().openFd(src);
                        copyStream(in, out);
                        // Need to tell the MediaScannerService that we've copied a file so it can do it's work
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        out.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }

        return dest;
    }

    /**
     * The wallpaper is set here only when the permission is already held. Otherwise it happens in
     * onRequestPermissionsResult, which must test for the same code 2.
     */
    private void ensureWallpaperPermission() {
        // Set the permission request code - used for reference in the onRequestPermissionsResult callback
        permissionRequestCode = 2;

        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation...
                android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(this.getString(R.string.file_save_permission_request))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog,
                                                      int which) {
                                switch (which) {
                                    // Only BUTTON_POSITIVE triggers the request; any other button
                                    // just dismisses the dialog.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Do the request
                                        ActivityCompat.requestPermissions(Gallery197185_Content.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog,
                                                      int which) {
                                // Same handler as above; it acts only when the reported button is
                                // BUTTON_POSITIVE.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Do the request
                                        ActivityCompat.requestPermissions(Gallery197185_Content.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                }
                            }
                        });

                alertDialogBuilder.create().show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        }
        else {
            // Uses whichever page is current at this moment. After a permission prompt the page is
            // read again, so swiping in between changes the image used.
            setAsWallpaper(photoPager.getCurrentItem());
        }
    }

    /***
     * Method to set the caption hidden state for the supplied fragment
     * @param position
     * @param visible
     * @param animate
     */
    private void setFragmentCaptions(int position, boolean visible, boolean animate) {
        // The bounds check lets callers pass position + 1 past the last page without effect.
        // instantiateItem returns the fragment already held for the position, or builds one
        // through getItem.
        if(position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, position);
            if(frag != null) {
                frag.setCaptionVisible(visible, animate);
            }
        }
    }

    //endregion

    //region Adapter
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references keyed by page position let caption changes reach loaded pages without
         * keeping destroyed fragments alive. Entries are cleared but never removed, so get() can
         * return null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = this.fragmentRefs.get(position);
            if (ref != null) {
                // Cleared, not removed; the toggle loop in onOptionsItemSelected treats a null
                // referent as "not loaded".
                ref.clear();
            }

        }

        /**
         * The page count is the length of photo_files. getItem assumes the titles and captions
         * arrays are at least that long.
         */
        public final int getCount() {
            Resources res = Gallery197185_Content.this.getResources();
            String[] fileNames = res.getStringArray(R.array.Gallery197185_photo_files);
            return fileNames.length;
        }

        public final Fragment getItem(int position) {
            Resources res = Gallery197185_Content.this.getResources();
            if (res != null) {
                String[] fileNames = res.getStringArray(R.array.Gallery197185_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery197185_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery197185_photo_captions);
                if(fileNames != null && photoTitles != null && photoCaptions != null) {
                    // The prefix must match the one in getPhotoPath, or share and wallpaper would
                    // read a different asset than the page shows.
                    String fileName = "Gallery197185/gallery_946650_616791_197185/" + fileNames[position];
                    String title = photoTitles[position];
                    String caption = photoCaptions[position];

                    // New pages take the current toggle state, so pages built after a toggle match
                    // the visible ones.
                    return PhotoViewerFragment.newInstance(fileName, title, caption, captionsVisible, imageCache);
                }
            }
            return null;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment)obj;
                WeakReference<Fragment> ref = this.fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }

                // Replaces any earlier reference for this position, so only the latest fragment
                // gets caption updates.
                this.fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return obj;
        }
    }

    //endregion

    //region Overridden Methods
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery197185_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /***
     * Switches the Unpinned DetailOverrides styles to their Pinned equivalents.
     * @return
     */
    @Override
    protected int getDetailOverridesResId() {
        // Only the two Unpinned styles are remapped; any other style id is returned unchanged.
        int resId = super.getDetailOverridesResId();
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if(resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        // This is true for Detail activities (photo gallery items being one such type) and false for Main activies
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = photoPager.getCurrentItem();

        if (position != -1) {
            // Group ids match the menu.add calls in onCreateContextMenu: 1 is wallpaper and 3 is
            // share. Group 2 is consumed with no action.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        this.ensureWallpaperPermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);

            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /***
     * Important - retrieve the captions setting and make tihs available to the pagerAdapter
     * @param savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery197185_activity_title);

        // "CaptionState" is written by onSaveInstanceState; if it is missing the default is true.
        // defaultCaptionsOn applies only on a fresh start.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = defaultCaptionsOn;
        }

        // Get the image cache that every page loads its photo through
        imageCache = ImageCache.getInstance(this);

        // Register our wallpaper receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy. Registering twice, or unregistering without
        // registering, throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver,filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = (PhotoViewPager)findViewById(R.id.pager);
        // Add margin to space photo pager a bit
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics());
        photoPager.setPageMargin(margin);
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);

        // restoreFromIntent is never set false in this class.
        if (restoreFromIntent) {
            // If there is an index passed, move to it
            Bundle b = getIntent().getExtras();
            int position = -1;
            if (b != null) {
                // Without an "index_position" extra the position stays -1 and the pager keeps its
                // default page.
                position = b.getInt("index_position", -1);
            }
            if (position != -1) {
                photoPager.setCurrentItem(position, false);
            }
        }

        // Fire off loading of Ad to content ad frame
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // If the captions are disabled, we need to remove the captions menu item
            if (!defaultCaptionsOn) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {

            // Share is added in code rather than inflated; R.id.share is handled in
            // onOptionsItemSelected.
            MenuItem shareMenu = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareMenu != null) {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenu != null) {
                    shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenu.setIcon(R.drawable.ic_share_black_24dp);
                }
            }

        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Fire off loading of Ad to content ad frame
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Remove the receiver from the register
        unregisterReceiver(wallpaperReceiver);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.captions:
                // The field is flipped first, so pages built later through getItem also get the
                // new state.
                captionsVisible = !captionsVisible;
                // Get the current position
                int currentPos = photoPager.getCurrentItem();
                // Update the current view's captions
                setFragmentCaptions(currentPos, captionsVisible, true);
                // Update the other views currently loaded
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // Walks every position, but only pages with a live weak reference are touched.
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment)fragment;
                    if (i != currentPos && frag != null) {
                        frag.setCaptionVisible(captionsVisible, false);
                    }
                }

                return true;

            case R.id.set_as_wallpaper:

                // Ensure permissions on Android 6 and higher are set before saving a wallpaper file
                this.ensureWallpaperPermission();

                return true;

            case R.id.share:
                Intent shareChooser = createShareChooser(photoPager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 2 matches permissionRequestCode. A cancelled request gives an empty grantResults and
            // nothing happens.
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    setAsWallpaper(photoPager.getCurrentItem());

                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Same key and default as onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Key must match the one read in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    //endregion

    //region View Pager event implementations
    public final void onPageScrollStateChanged(int state) {
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // This allows us to show or hide the captions while the user is scrolling left or right between pages
        // Covers the page at position and the one after it. position + 1 past the last page is
        // ignored by setFragmentCaptions.
        setFragmentCaptions(position, captionsVisible, false);
        setFragmentCaptions(position + 1, captionsVisible, false);
    }

    public final void onPageSelected(int position) {
        // Clear the page that took the last touch
        photoPager.activePage = null;
        // When a new page is selected, show or hide the captions for the view at the new position
        setFragmentCaptions(position, captionsVisible, false);
    }
    //endregion

    //region Protected Methods
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }
    //endregion

    //region Private Methods

    /***
     * Determines if the wallpaper fallback should be used and performs the appropriate actions
     * @param position - index of image chosen in gallery
     */
    private void setAsWallpaper(int position) {
        // If wallpaper is disabled - why are we here? :)
        if (!wallpaperEnabled) {
            return;
        }

        // Do wallpaper based on api
        if (Build.VERSION.SDK_INT < 9 && !WallpaperFallback.isChooserPreferred()) {

            String src = getPhotoPath(position);
            if (src != "") {
                // Do the wallpaper
                try {
                    // Set before setStream so the WALLPAPER_CHANGED broadcast finds it true and
                    // shows the success toast. It is reset on failure so a later outside change
                    // shows no toast.
                    wallpaperChangePending = true;

                    // Set the wallpaper with a stream
                    InputStream in = getResources().getAssets().open(src);
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    try {
                        wm.setStream(in);
                    } finally {
                        in.close();
                    }
                    getActivityTitleForAnalytics();

                } catch (IOException e) {
                    wallpaperChangePending = false;
                    // Display a message
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {

            if (!wallpaperEnabled) {
                return;
            }

            String src = getPhotoPath(position);
            if(src == "") {
                return;
            }

            // Using the new method where we copy the file to the pictures directory on external storage
            Uri dest = copyImageToPictures(position, wallpaperEnabled);
            File file = new File(dest.getPath());
            String filePath = file.getAbsolutePath();

            // Query media store for this path
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA+"=? ",
                    new String[] { filePath }, null);
            Uri media = null;
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                media = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                media = this.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (cursor != null) {
                cursor.close();
            }

            if (media != null) {
                // Launch an intent to bring up device image settings, opening to this new image
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(media, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The grant flags let whichever app handles the chooser open the media Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {

                    // If the stock image chooser is not available
                    // then the wallpaper fallback dialogs are shown when available
                    if (WallpaperFallback.isAvailable()) {
                        WallpaperFallback.launch(this);
                    } else {
                        try {
                            // Same pending-flag rule as the direct path above.
                            wallpaperChangePending = true;

                            // Set the wallpaper with a stream
                            InputStream in = getResources().getAssets().open(src);
                            WallpaperManager wm = WallpaperManager.getInstance(this);
                            try {
                                wm.setStream(in);
                            } finally {
                                in.close();
                            }
                            getActivityTitleForAnalytics();

                        } catch (IOException e1) {
                            wallpaperChangePending = false;
                            // Display a message
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException e2) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Given the index, retrieves the value of the photo_files array for the app
     * and returns the asset path of the string corresponding to the index supplied.
     *
     * @param index
     * @return
     */
    private String getPhotoPath(int index) {
        String path = "";
        String[] photos = getResources().getStringArray(R.array.Gallery197185_photo_files);

        // An out-of-range index returns "", and callers check for "" before touching assets.
        if (index >= 0 && index < photos.length) {
            if (!"".equals(photos[index])) {
                path = "Gallery197185/gallery_946650_616791_197185/" + photos[index];
            }
        }
        return path;
    }

    /***
     * Given a folder, filename and extension, this method returns a file URL that does not exist yet on disk
     * @param filePath - i.e. /mnt/sdcardlock
     * @param fileName - i.e. hades
     * @param ext - i.e. .jpg
     * @return
     */
    private static String uniqueFileUrl(String filePath, String fileName, String ext) {

        int i = 0;
        String name = fileName + ext;
        File file = new File(filePath,name);
        while(file.exists()) {
            name = fileName + (++i) + ext;
            file = new File(filePath,name);
        }

        return "file://" + filePath + File.separator + name;
    }

    //endregion

    //region Static Methods
    private static void copyStream(AssetFileDescriptor input,
                                   File output) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            // 8 KB chunks. The exception is logged and rethrown so copyImageToPictures' catch
            // handles it.
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(input.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(output));
            int r = 0;
            while ((r = is.read(buffer)) != -1) {
                os.write(buffer, 0, r);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    //endregion

    //region Share Methods
    private Intent createShareIntent(int position) {
        // Don't do anything if share is switched off
        if (!shareEnabled) {
            return null;
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        String src = getPhotoPath(position);
        if (src != "") {
            // A temp name looks like "123456789.jpg".
            String extension = src.substring(src.lastIndexOf("."));
            String tempFile = System.currentTimeMillis() + extension; // The temp file name

            // The millisecond timestamp gives each share its own file in the app's files
            // directory.
            File fp = new File(getFilesDir(), tempFile);

            try {
                InputStream in = getAssets().open(src);
                byte[] buff = new byte[1024];
                int read = 0;
                try {
                    FileOutputStream fout = new FileOutputStream(fp);

                    try {
                        // Stops on a read of 0 or -1.
                        while ((read = in.read(buff, 0, 1024)) > 0) {
                            fout.write(buff, 0, read);
                        }
                    } finally {
                        fout.close();
                    }
                } finally {
                    in.close();
                }

                // get the content provider URI for the temp file
                Uri photo = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", fp);

                // add the URI and the intent will handle the content URI mapping for us
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, photo);

                return intent;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private Intent createShareChooser(int position) {
        // Don't do anything if share is switched off
        if (!shareEnabled) {
            return null;
        }

        Intent shareIntent = createShareIntent(position);
        if (shareIntent != null) {

            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }
    //endregion

    //region Custom Receiver Classes

    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // If the wallpaper change is pending - that is we have started a wallpaper change and we are waiting for the device to fire a broadcast
            // that it's been changed
            if(wallpaperChangePending)
            {
                // Show a message
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // flag the change complete
                wallpaperChangePending = false;
            }
        }
    }
    //endregion
}
