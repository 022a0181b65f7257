/*
 * Shows bundled asset photos in a swipeable pager, one PhotoViewerFragment per page, and lets the
 * user toggle captions, share the current photo or set it as wallpaper. Page count and asset paths
 * come from a string array of file names, all placed under one asset folder, with parallel arrays
 * for titles and captions. Sharing copies the asset into app-private storage and hands out a
 * file-provider URI. Setting a wallpaper first checks the storage permission, then copies the
 * asset to a public Pictures subfolder, finds or inserts its MediaStore row and opens an
 * attach-data chooser, setting the wallpaper directly only as a fallback. Caption visibility lives
 * in captionsShown and is saved under "CaptionState".
 */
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

public class Gallery197181_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares it; only isParentReachable uses it.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate. It shows a toast only when this
     * activity set the wallpaper itself through WallpaperManager.setStream, which is the only
     * place wallpaperPending becomes true. The flag is then cleared, so later wallpaper changes
     * made by other apps stay silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (Gallery197181_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery197181_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter destroys and recreates fragments as pages scroll away.
     * fragmentRefs keeps a weak reference per position, so the caption toggle can reach the
     * fragments that are alive without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Reads the array on every call. The page count equals the number of file names, so the
         * title and caption arrays must be at least as long, or getItem throws for the extra
         * indexes.
         */
        public final int getCount() {
            return Gallery197181_Content.this.getResources().getStringArray(R.array.Gallery197181_photo_files).length;
        }

        /**
         * Returns null when the resources or one of the arrays is missing. A new page takes the
         * current captionsShown value, so pages created after a toggle already match it.
         */
        public final Fragment getItem(int i) {
            Fragment fragment = null;
            Resources resources = Gallery197181_Content.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery197181_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery197181_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery197181_photo_captions);
                if (photoFiles != null && photoTitles != null) {
                    if (photoCaptions != null) {
                        fragment = PhotoViewerFragment.newInstance("Gallery197181/gallery_946650_616791_197181/" + photoFiles[i], photoTitles[i], photoCaptions[i], Gallery197181_Content.this.captionsShown, Gallery197181_Content.this.imageCache);
                    }
                }
            }
            return fragment;
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only clears the reference and leaves the map entry in place; later lookups then get
            // null from get() and skip that position.
            WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        /**
         * The superclass returns the fragment already attached at this position, or creates and
         * adds one. The old reference is cleared and replaced on every call. The cast assumes
         * getItem only ever builds PhotoViewerFragment pages.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<>(photoViewerFragment));
            }
            return item;
        }
    }

    PhotoPagerAdapter pagerAdapter;
    /**
     * Set to 2 before asking for permission and read back by the dialog listener.
     * onRequestPermissionsResult compares against the literal 2, so the two must stay equal.
     */
    private int permissionRequestCode;
    /**
     * Never changed after construction in this class; it gates both the share menu entries and
     * createShareIntent.
     */
    private boolean shareEnabled = true;
    /**
     * Evaluated once, when the activity object is built. It hides the wallpaper menu entries and
     * makes applyWallpaper do nothing when false.
     */
    private boolean wallpaperEnabled = (!DeviceCapabilities.isWallpaperUnsupported());
    PhotoViewPager viewPager;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set true just before a direct setStream and back to false when that fails or when the
     * receiver has shown its toast.
     */
    private boolean wallpaperPending = false;
    private boolean captionsShown = true;
    private boolean useIntentIndex = true;
    /**
     * Decides both the caption state on a fresh start and whether the captions menu item is kept.
     */
    private boolean captionsDefault = true;
    private ImageCache imageCache = null;
    int selectedIndex = -1;

    /**
     * The items are told apart by group id (1 wallpaper, 3 share), not by item id, which is 0 for
     * both. onContextItemSelected switches on the same group numbers.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * A handled group returns true even when nothing was launched, for example when building the
     * share intent failed. Group 2 is consumed without any action.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int index = this.viewPager.getCurrentItem();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    checkPermissionAndSetWallpaper();
                    break;
                }
                break;
            case 2:
                break;
            case 3:
                if (this.shareEnabled) {
                    Intent shareIntent = createShareChooser(index);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        break;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery197181_activity_title);
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery197181_activity_title);
        // A saved bundle without the key falls back to true. This runs before the adapter exists,
        // so the first fragments are created with the restored value.
        this.captionsShown = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsDefault;
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy. Unregistering a receiver that was never
        // registered throws, so the two calls must stay in these lifecycle methods.
        registerReceiver(this.wallpaperReceiver, intentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // 16dp becomes 32px at density 2.0.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            // The launching intent may choose the first page through "index_position". A missing
            // extra or -1 keeps page 0, and ViewPager clamps an index that is too large to the
            // last page.
            int selectedIndex = extras == null ? -1 : extras.getInt("index_position", -1);
            if (selectedIndex != -1) {
                this.viewPager.setCurrentItem(selectedIndex, false);
            }
        }
        // Fills contentAdLayout; onDelayedAdLoad makes the same call again when the base activity
        // signals a delayed load.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * The inflated menu loses the captions item when captionsDefault is false and the wallpaper
     * item when wallpapers are unsupported. The share item is added in code with R.id.share so
     * that onOptionsItemSelected matches it.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                // Keeps the share item always in the app bar.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Caption toggle: the current page is animated and the other live fragments change without
     * animation. For example, with 5 photos, current page 2 and fragments alive at 1–3, page 2
     * animates, pages 1 and 3 switch at once, and pages 0 and 4 pick up the flag in getItem when
     * they are created.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                this.captionsShown = !this.captionsShown;
                int currentItem = this.viewPager.getCurrentItem();
                refreshFragment(currentItem, this.captionsShown, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionVisible(this.captionsShown, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
                return true;
            case R.id.share:
                Intent shareIntent = createShareChooser(this.viewPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rereads the same key that onCreate already applied, so both paths agree on the restored
     * value.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionsShown);
        }
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts and passes every other
     * style id through unchanged.
     */
    protected int getDetailOverridesResId() {
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        return result == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : result;
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the one used by checkPermissionAndSetWallpaper. A denial or an empty result
        // does nothing.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Uses the page that is current when the result arrives, not a page remembered from
            // the request.
            applyWallpaper(this.viewPager.getCurrentItem());
        }
    }

    // Page change callbacks of the pager listener.
    public final void onPageScrollStateChanged(int state) {
    }

    // Keeps the captions of the current and the next page in sync while scrolling.
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The last page's position + 1 equals getCount and is dropped by the bounds check in
        // refreshFragment. This runs on every scroll callback, so it must stay cheap.
        refreshFragment(position, this.captionsShown, false);
        refreshFragment(position + 1, this.captionsShown, false);
    }

    public final void onPageSelected(int position) {
        this.viewPager.activePage = null;
        // Resets the pager's activePage field before the newly selected page is brought in line
        // with captionsShown.
        refreshFragment(position, this.captionsShown, false);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Does nothing for indexes outside 0..getCount-1. Going through instantiateItem returns the
     * live fragment; when none exists, it creates one and records it in fragmentRefs.
     */
    private void refreshFragment(int index, boolean showCaption, boolean animate) {
        if (index >= 0 && index < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(showCaption, animate);
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Failures are printed and rethrown so
     * saveToPictures can delete the partial file, and both streams are closed in the finally
     * block.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File outFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
            while (true) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * Copies the asset into getFilesDir under the current time in milliseconds plus the original
     * extension; for example, ".../bear.png" becomes "<millis>.png". Any exception from the copy
     * or the URI lookup returns null, so callers skip startActivity. The authority
     * "<package>.provider" must match a provider declared for this app.
     */
    private Intent createShareIntent(int photoIndex) {
        if (!this.shareEnabled) {
            return null;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        String photoPath = getPhotoPath(photoIndex);
        if (photoPath != "") {
            String shareFileExtension = photoPath.substring(photoPath.lastIndexOf("."));
            String shareFileName = System.currentTimeMillis() + shareFileExtension;
            File cacheFile = new File(getFilesDir(), shareFileName);
            try {
                InputStream is = getAssets().open(photoPath);
                byte[] data = new byte[1024];
                try {
                    FileOutputStream fout = new FileOutputStream(cacheFile);
                    try {
                        while (true) {
                            // The copy uses 1 KB reads and stops on a read of 0 or less.
                            int length = is.read(data, 0, 1024);
                            if (length <= 0) {
                                break;
                            }
                            fout.write(data, 0, length);
                        }
                    } finally {
                        fout.close();
                    }
                } finally {
                    is.close();
                }
                Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", cacheFile);
                // Grants read access to the shared URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                return shareIntent;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using and passes null through when no
     * intent could be built.
     */
    private Intent createShareChooser(int photoIndex) {
        if (!this.shareEnabled) {
            return null;
        }
        Intent shareIntent = createShareIntent(photoIndex);
        if (shareIntent != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Returns "" for an index out of range or a blank entry; every caller treats "" as no photo.
     */
    private String getPhotoPath(int index) {
        String[] photoFileNames = getResources().getStringArray(R.array.Gallery197181_photo_files);
        if (index >= 0 && index < photoFileNames.length && !"".equals(photoFileNames[index])) {
            return "Gallery197181/gallery_946650_616791_197181/" + photoFileNames[index];
        }
        return "";
    }

    private void applyWallpaper(int photoIndex) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= 9 || WallpaperFallback.isChooserPreferred()) {
                String photoPath = getPhotoPath(photoIndex);
                if (this.wallpaperEnabled && photoPath != "") {
                    Uri contentUri;
                    Uri imageFileUri = saveToPictures(photoIndex, this.wallpaperEnabled);
                    File imageFile = new File(imageFileUri.getPath());
                    String filePath = imageFile.getAbsolutePath();
                    // Finds an existing MediaStore row by file path; a row with id 57 gives
                    // EXTERNAL_CONTENT_URI plus "/57".
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
                    // A new row is inserted only when the copied file exists. After a failed copy,
                    // contentUri stays null and no chooser is shown.
                    if (cursor == null || !cursor.moveToFirst()) {
                        contentUri = null;
                        if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put("_data", filePath);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    } else {
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (contentUri != null) {
                        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAsIntent.setDataAndType(contentUri, "image/*");
                        setAsIntent.putExtra("mimeType", "image/*");
                        // Grants both read and write access to the content URI.
                        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // With no handler for the chooser, the wallpaper is set straight from
                            // the asset when WallpaperFallback is unavailable; otherwise
                            // WallpaperFallback.launch takes over.
                            if (!WallpaperFallback.isAvailable()) {
                                try {
                                    if (photoPath != "") {
                                        try {
                                            // Set before setStream so the receiver shows its
                                            // success toast when the wallpaper-changed broadcast
                                            // arrives.
                                            this.wallpaperPending = true;
                                            InputStream wallpaperStream = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                            } finally {
                                                wallpaperStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                            return;
                                        } catch (IOException e2) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                    return;
                                } catch (NullPointerException e3) {
                                    // Do nothing
                                    return;
                                }
                            }
                            WallpaperFallback.launch(this);
                        }
                    }
                }
            } else if (this.wallpaperEnabled) {
                String path = getPhotoPath(photoIndex);
                if (path != "") {
                    try {
                        this.wallpaperPending = true;
                        InputStream wallpaperStream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        } finally {
                            wallpaperStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e4) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private Uri saveToPictures(int photoIndex, boolean isWallpaper) {
        File outFile;
        String photoPath = getPhotoPath(photoIndex);
        if (photoPath == "") {
            return null;
        }
        Uri targetUri = Uri.parse(photoPath);
        if (targetUri == null) {
            return null;
        }
        String name = targetUri.getLastPathSegment();
        String extension = name.substring(name.lastIndexOf("."));
        if (isWallpaper) {
            if (name == null || "".equals(name)) {
                extension = ".jpg";
                name = "wallpaper";
            } else {
                extension = name.substring(name.lastIndexOf("."));
                name = "wallpaper";
            }
        } else if (name == null || "".equals(name)) {
            extension = ".jpg";
            name = "image";
        }
        // The target is a fixed subfolder of the public Pictures directory, created when it is
        // missing.
        File picturesDir = Build.VERSION.SDK_INT >= 8 ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Amistad y amor con ositos") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Amistad y amor con ositos");
        if (!picturesDir.exists()) {
            picturesDir.mkdirs();
        }
        String dirPath = picturesDir.getAbsolutePath();
        if (dirPath != null) {
            dirPath = uniqueFilePath(dirPath, name, extension);
        }
        Uri contentUri = null;
        if (dirPath != null) {
            contentUri = Uri.parse(dirPath);
        }
        if (contentUri != null) {
            outFile = new File(contentUri.getPath());
        } else {
            outFile = null;
        }
        if (outFile != null) {
            try {
                // openFd only works on assets stored uncompressed in the package. A failed copy is
                // deleted and reported, and the returned URI then points at no file.
                copyAssetToFile(getResources().getAssets().openFd(photoPath), outFile);
                // Asks the media scanner to index the new file so it appears in galleries.
                Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                sendBroadcast(mediaScannerIntent);
            } catch (IOException e) {
                e.printStackTrace();
                outFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        return contentUri;
    }

    private static String uniqueFilePath(String pathPrefix, String fileName, String fileSuffix) {
        String target = fileName + fileSuffix;
        File file = new File(pathPrefix, target);
        int count = 0;
        while (file.exists()) {
            count++;
            target = fileName + count + fileSuffix;
            file = new File(pathPrefix, target);
        }
        return "file://" + pathPrefix + File.separator + target;
    }

    /**
     * With the permission already granted, the wallpaper is applied at once. Otherwise a request
     * is made with code 2 and the result comes back through onRequestPermissionsResult.
     */
    private void checkPermissionAndSetWallpaper() {
        this.permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            DialogInterface.OnClickListener requestPermissionOnClick = new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int i) {
                    // Both buttons share this listener, so only the positive one triggers the
                    // request.
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        ActivityCompat.requestPermissions(Gallery197181_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery197181_Content.this.permissionRequestCode);
                    }
                }
            };
            // True after the user has denied the permission before, so an explanation dialog with
            // OK and Cancel is shown first; otherwise the system prompt appears directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, requestPermissionOnClick).setNegativeButton(android.R.string.cancel, requestPermissionOnClick).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            applyWallpaper(this.viewPager.getCurrentItem());
        }
    }
}
