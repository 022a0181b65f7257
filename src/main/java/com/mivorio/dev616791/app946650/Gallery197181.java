/*
 * Shows the photos bundled as app assets in a grid, opens a detail screen when one is tapped, and
 * offers a long-press menu to share a photo or set it as wallpaper. PhotoAdapter binds asset
 * thumbnails through ImageCache and reports taps back to this activity through PhotoClickListener.
 * Its view holders build the context menu: each item's id carries the photo position and its group
 * id picks the action. Setting a wallpaper needs storage permission, so the position is kept in
 * selectedPosition while the request is pending and is used again in onRequestPermissionsResult.
 * The wallpaperPending flag ties the direct wallpaper calls to a broadcast receiver, which
 * onCreate registers and onDestroy unregisters.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery197181 extends MivorioActivity implements PhotoClickListener  {
    /**
     * Lists the names in the photo_index_files array. Each cell is an index_grid_entry layout
     * whose thumbnail is forced square at the size computed in onCreate.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public PhotoViewHolder(View v, int thumbnailSize, PhotoClickListener listener) {
                super(v);
                this.listener = listener;
                v.setOnClickListener(this);
                // canSetWallpaper and canShare are static fields of the activity. The long-press
                // listener is attached only if at least one menu entry would appear; otherwise a
                // long press shows no menu.
                if (canSetWallpaper || canShare) {
                    v.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Width and height both equal thumbnailSize, which onCreate derives so that
                    // columnCount cells exactly fill the display width.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time rather than bind time, so it reflects
                    // where the holder sits in the adapter now.
                    final int position = getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            /**
             * Creates a context menu based on whether "Set as Wallpaper" and "Share" are enabled.
             */
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // The item id carries the photo position and the group id the action (1 for
                // wallpaper, 3 for share). onContextItemSelected decodes both.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        private final LayoutInflater inflater;

        private ImageCache imageCache = null;

        Resources resources;
        /**
         * These names are what the grid shows, but getPhotoPath resolves positions against the
         * separate Gallery197181_photo_files array. The two arrays must therefore line up index by
         * index.
         */
        int photoFilesArrayId = R.array.Gallery197181_photo_index_files;
        String[] photoFiles;

        private int thumbnailSize;
        private PhotoClickListener listener;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            if (photoViewHolder == null || photoViewHolder.thumbnail == null) {
                return;
            }
            // The same asset path is used both as the view's tag and as the first argument to
            // loadDrawable.
            String assetPath = "Gallery197181/gallery_946650_616791_197181/" + photoFiles[position];
            ImageLoadTask loadTask = new ImageLoadTask(photoViewHolder.thumbnail, assetPath);
            photoViewHolder.thumbnail.setTag(assetPath);
            // The tag is set before the cache is asked. If loadDrawable returns a drawable, it is
            // shown at once and the tag cleared; otherwise the view keeps the path as its tag and
            // no image is set here.
            BitmapDrawable bitmapDrawable = imageCache.loadDrawable(assetPath, loadTask);
            if (bitmapDrawable != null) {
                photoViewHolder.thumbnail.setImageDrawable(bitmapDrawable);
                photoViewHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view is inflated with attachToRoot false because RecyclerView attaches item
            // views itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v, this.thumbnailSize, this.listener);
        }
    }


    PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * The photo position saved while a storage permission request is pending;
     * onRequestPermissionsResult reads it back.
     */
    private int selectedPosition;

    /**
     * Set to 2 before the permission check. The rationale dialog's OK button requests with this
     * code, which matches the case that onRequestPermissionsResult handles.
     */
    int pendingRequestCode;

    /**
     * Is this activity allowed to use the system share mechanism?
     */
    private static boolean canShare = true;

    /**
     * Is this gallery allowed to set images as the system wallpaper?
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * The saved theme color for the activity.
     */
    int themeColor = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver only reacts while wallpaperPending is set.
        registerReceiver(wallpaperReceiver, intentFilter);
        // -1 means the theme color has not been loaded yet, so the configured color is fetched
        // once.
        if (themeColor == -1) {
            themeColor = ConfigProvider.getThemeColor(this);
        }
        setToolbarTitle(R.string.Gallery197181_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter display side, then fits columns to the width.
            // Example: a 1000x1500 display gives min(333, 500) = 333, 1000/333 = 3 columns, and
            // since 3 < 3.003 the count is raised to 4.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }
            // Recomputes the size so the columns fill the width exactly. The 1000-wide example
            // gives 1000/4 = 250 pixels; a 1920x1080 landscape display gives 360, then 5 columns
            // raised to 6, then 320 pixels.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            // layoutType is initialized to 1 and not reassigned here, so the grid branch runs. 0
            // or any other value would give a single-column list.
            switch (layoutType) {
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);
            // The spacing decoration is added only for the grid.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        // The ad container is filled here and again in onDelayedAdLoad.
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * This field initializer runs when the activity is constructed, so the receiver exists before
     * onCreate registers it.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Set just before a wallpaper is applied directly through WallpaperManager. It is cleared on
     * failure or when the change broadcast arrives.
     */
    private boolean wallpaperPending = false;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Computed in onCreate and handed to PhotoAdapter; it is 0 until then.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int lastIndex = -1;

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the success toast once and resets the flag, so later wallpaper changes produce
            // no toast until another direct set begins.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Takes one of three routes. On API 9+, or when WallpaperFallback prefers a chooser, it copies
     * the asset to shared Pictures storage, finds or creates a MediaStore entry, and offers an
     * ACTION_ATTACH_DATA chooser. If no app handles that intent, it launches WallpaperFallback or,
     * when that is unavailable, streams the asset into WallpaperManager. On older releases without
     * that preference it streams the asset directly.
     */
    private void setPhotoAsWallpaper(int photoIndex) {
        if (!canSetWallpaper) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 9 || WallpaperFallback.isChooserPreferred()) {
            if (canSetWallpaper) {
                String assetPath = getPhotoPath(photoIndex);

                if (assetPath != "") {
                    // Copy it from our APK assets out to the filesystem
                    Uri uri = saveImageToGallery(photoIndex, canSetWallpaper);
                    File f = new File(uri.getPath());
                    String filePath = f.getAbsolutePath();
                    // We need the MediaStore Uri, which may not exist if the file was just created
                    Uri mediaUri = null;
                    // Looks up the copy's row by its absolute path in the DATA column. The scan
                    // broadcast sent while saving may not have indexed the file yet.
                    Cursor mediaCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{BaseColumns._ID},
                            MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                    if (mediaCursor != null && mediaCursor.moveToFirst()) {
                        int id = mediaCursor.getInt(mediaCursor.getColumnIndex(BaseColumns._ID));
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (f.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed after either branch has read from it.
                    if (mediaCursor != null) {
                        mediaCursor.close();
                    }

                    if (mediaUri != null) {
                        Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAs.setDataAndType(mediaUri, "image/*");
                        setAs.putExtra("mimeType", "image/*");
                        // Receiving apps read the image through the MediaStore Uri, and these
                        // flags grant them that access.
                        setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        this.getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // No activity accepts ACTION_ATTACH_DATA, so the code falls back to
                            // the helper or, failing that, applies the asset directly.
                            if (WallpaperFallback.isAvailable()) {
                                WallpaperFallback.launch(this);
                            } else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            // The flag goes up before setStream, so the
                                            // WALLPAPER_CHANGED broadcast caused by this call
                                            // finds it set.
                                            wallpaperPending = true;
                                            InputStream inputStream = getResources().getAssets().open(assetPath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            try {
                                                manager.setStream(inputStream);
                                            } finally {
                                                // Closed in finally, so the asset stream is released
                                                // even if setStream throws.
                                                inputStream.close();
                                            }
                                            this.getActivityTitleForAnalytics();
                                        } catch (IOException e2) {
                                            // Clearing the flag on failure keeps a later,
                                            // unrelated wallpaper change from showing the success
                                            // toast.
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }

                                } catch (NullPointerException e3) {
                                    // Swallow it.
                                }
                            }
                        }
                    }
                }
            }
            return;
        }
        // Older-release route: the asset is applied directly with the same steps as the fallback
        // above.
        String assetPath = getPhotoPath(photoIndex);
        if (assetPath != "") {
            try {
                wallpaperPending = true;
                InputStream inputStream = getResources().getAssets().open(assetPath);
                WallpaperManager manager = WallpaperManager.getInstance(this);
                try {
                    manager.setStream(inputStream);
                } finally {
                    inputStream.close();
                }
                this.getActivityTitleForAnalytics();
            } catch (IOException e2) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    private Uri saveImageToGallery(int position, boolean isWallPaper) {
        Uri localUri = null;
        String assetPath = getPhotoPath(position);
        String fileName = "";
        String fileExtension = "";

        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                fileName = assetUri.getLastPathSegment();
                // The extension includes the dot: beach.png gives .png.
                fileExtension = fileName.substring(fileName.lastIndexOf("."));
                if (isWallPaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        // use as is
                    } else {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File dir;
                // getExternalStoragePublicDirectory arrived in API 8, so older releases build the
                // Pictures path by hand under external storage.
                if (Build.VERSION.SDK_INT >= 8) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Amistad y amor con ositos");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
                            + "Amistad y amor con ositos");
                }

                if (!dir.exists()) {
                    // Creates the folder and any missing parents on first use.
                    dir.mkdirs();
                }
                String sdCard = dir.getAbsolutePath();
                String uri = null;
                if (sdCard != null) {
                    uri = uniqueFileUri(sdCard, fileName, fileExtension);
                }
                File file = null;
                if (uri != null) {
                    localUri = Uri.parse(uri);
                    if (localUri != null) {
                        file = new File(localUri.getPath());
                    }
                }

                AssetFileDescriptor fd = null;
                try {
                    if (file != null) {
                        // On any IOException from opening or copying, the target file is deleted
                        // and the failure toast shown, while localUri is still returned.
                        fd = getResources().getAssets().openFd(assetPath);
                        copyStream(fd, file);
                        // Asks the media scanner to index the new file so it shows up in
                        // MediaStore and gallery apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        return localUri;
    }

    /**
     * Maps a grid position to an asset path under the gallery folder. An empty array entry yields
     * an empty string, which callers treat as no photo.
     */
    private String getPhotoPath(int index) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery197181_photo_files);
        if (!"".equals(photoFiles[index])) {
            return "Gallery197181/gallery_946650_616791_197181/" + photoFiles[index];
        } else {
            return "";
        }
    }



    private static String uniqueFileUri(final String path, String name, final String extension) {
        String fileName = name + extension;
        File file = new File(path, fileName);

        int i = 0;
        while (file.exists()) {
            i++;
            fileName = name + i + extension;
            file = new File(path, fileName);
        }

        return "file://" + path + File.separator + fileName;
    }

    /**
     * Copies the whole asset through buffered streams in 8 KB chunks until read returns -1.
     * IOExceptions are printed and rethrown to the caller, and both streams are closed in finally.
     */
    private static void copyStream(final AssetFileDescriptor src, final File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        try {
            final byte[] buff = new byte[8192];

            is = new BufferedInputStream(src.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dest));

            int n;
            while ((n = is.read(buff)) != -1) {
                os.write(buff, 0, n);
            }
        } catch (final IOException e) {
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
            } catch (final IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the photo position set in onCreateContextMenu. An id of -1 is passed to
        // the superclass instead of being treated as a photo.
        int photoIndex = item.getItemId();
        if (photoIndex == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // Group 2 has no action and is simply consumed.
            case 2:
                break;
            case 1:
                if (canSetWallpaper) {
                    this.pendingRequestCode = 2;
                    // Set as wallpaper
                    this.selectedPosition = photoIndex;
                    // If write access is already granted, the wallpaper is set at once. Otherwise
                    // the flow stops here and resumes in onRequestPermissionsResult using
                    // selectedPosition.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        setPhotoAsWallpaper(selectedPosition);
                    } else {
                        // If the user has declined before, a rationale is shown first: OK triggers
                        // the request and Cancel does nothing.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String msg = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    switch (i) {
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            return;
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery197181.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
                                    }

                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(msg)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create()
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                        }
                        // The early return reports the item as handled; the wallpaper, if set at
                        // all, is set after the permission result.
                        return true;
                    }
                }
                break;
            case 3:
                if (canShare) {
                    Intent intent = null;
                    if (canShare) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String assetPath = getPhotoPath(photoIndex);
                        if (assetPath != "") {
                            // The Uri's path is the asset path. FileAssetProvider strips the
                            // leading slash and opens that asset, so recipients read the image
                            // straight from the APK with no copy.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev616791.app946650.provider.FileAssetProvider/" + assetPath));
                            String shareTitle = getString(R.string.share_using);
                            intent = Intent.createChooser(intent, shareTitle);
                        } else {
                            intent = null;
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                        return true;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Groups 1 to 3 end here and report the item as handled, even when no action ran.
        return true;

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery197181_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Read only in onCreate: 1 selects the spaced grid, 0 the list.
     */
    private int layoutType = 1;

    /**
     * Utility class for navigation checks.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty grantResults array means the request was interrupted; only an explicit
                // grant goes on to set the wallpaper.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAsWallpaper(selectedPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    public void onPhotoClick(int position) {
        // The detail activity is looked up by name at run time; if the class is absent, the tap is
        // ignored.
        String className = "com.mivorio.dev616791.app946650.Gallery197181_Content";
        try {
            Class activityClass = Class.forName(className);
            Intent intent = new Intent(this, activityClass);
            // If the detail activity is already in the task, CLEAR_TOP removes the activities
            // above it rather than adding a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the tapped grid position under index_position.
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
            return;
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads the ad into the same container that onCreate filled.
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }
}
