/*
 * Shows the photos stored in the app's assets as a grid of square thumbnails, opens a detail
 * screen when one is tapped, and offers a long-press menu to share a photo or set it as wallpaper.
 * Each menu item's id carries the adapter position and its group picks the action. The wallpaper
 * action first checks write permission for external storage, saving the position in pendingItemId
 * so onRequestPermissionsResult can resume it. Setting the wallpaper copies the asset into the
 * public pictures folder, finds or adds it in the media store and hands its content URI to an
 * "attach data" chooser, or writes the asset straight to WallpaperManager on old platforms or when
 * no app accepts the image. Before a direct write, wallpaperPending is set; the receiver
 * registered in onCreate clears it and shows a success toast when the system reports a wallpaper
 * change.
 */
package com.mivorio.dev616791.app946650;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

public class Gallery197184 extends MivorioActivity implements PhotoClickListener {

    // Global configuration.
    private static boolean shareEnabled = true;
    /**
     * Computed once when the class loads; both building the context menu and handling its choice
     * check it.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Shared by every instance; isParentReachable delegates to it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    PhotoAdapter adapter;

    /**
     * Set to 2 before a permission request; the rationale dialog passes it as the request code,
     * and onRequestPermissionsResult handles only code 2.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo whose wallpaper action waits on the permission result.
     */
    private int pendingItemId;

    /**
     * -1 means the color has not been read yet; onCreate loads it from ConfigProvider.
     */
    int themeColor = -1;
    private int savedPosition = -1;
    /**
     * True only between a direct WallpaperManager write and the next wallpaper-changed broadcast,
     * so the success toast appears just for writes made here.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    protected RecyclerView recycler;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Both are filled in by onCreate from the display size before the adapter is built.
     */
    private int itemWidth = 0;
    private int spanCount = 0;
    private static final int LAYOUT_LIST = 0;
    private static final int LAYOUT_GRID = 1;
    /**
     * Chooses the layout manager in onCreate; only the grid also gets the spacing decoration.
     */
    private int layoutType = LAYOUT_GRID;

    /**
     * Copies the asset at the given position into a subfolder of the public pictures folder under
     * a name not yet taken, asks the media scanner to index it and returns its file URI; returns
     * null when the position has no asset name. For wallpaper the base name is "wallpaper" with
     * the asset's extension, so "bear.png" becomes "wallpaper.png", or "wallpaper1.png" if that
     * exists.
     */
    private Uri exportPhotoToPictures(int position, boolean isWallpaper) {
        String assetName = getPhotoAssetPath(position);

        if ("" != assetName) {
            Uri assetUri = Uri.parse(assetName);
            if (assetUri != null) {
                String assetUriFileName = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. ".png" from "bear.png".
                String assetUriExt = assetUriFileName.substring(assetUriFileName.lastIndexOf("."));
                String name;
                String ext;

                if (isWallpaper) {
                    if (assetUriFileName != null && !"".equals(assetUriFileName)) {
                        name = "wallpaper";
                        ext = assetUriFileName.substring(assetUriFileName.lastIndexOf("."));
                    } else {
                        name = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (assetUriFileName != null && !"".equals(assetUriFileName)) {
                        name = assetUriFileName;
                        ext = assetUriExt;
                    } else {
                        name = "image";
                        ext = ".jpg";
                    }
                }

                File directory;
                // From API 8 the public pictures folder is asked of the platform; older builds put
                // together the same path under the external storage root, so both end in the same
                // subfolder.
                if (Build.VERSION.SDK_INT >= 8) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Amistad y amor con ositos");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Amistad y amor con ositos");
                }

                // The result of mkdirs is not checked; if the folder is missing, opening the
                // output file throws an IOException, which the catch below handles.
                if (!directory.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    directory.mkdirs();
                }

                String fileUri = directory.getAbsolutePath();

                if (fileUri != null) {
                    fileUri = uniqueFileUri(fileUri, name, ext);
                }

                Uri uri = null;
                File file = null;
                if (fileUri != null) {
                    uri = Uri.parse(fileUri);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                }
                if (file != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws an IOException, which lands in the catch below.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(assetName);
                        copyAssetToFile(fd, file);

                        // Other apps don't see the file until the media scanner knows about it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes a partly written copy so no broken image is left in the pictures
                        // folder.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // The URI is returned even when the copy failed; that copy is deleted and
                // reported, so the URI then names no file.
                return uri;
            }
        }

        return null;
    }

    private static String uniqueFileUri(String dir, String name, String ext) {
        String fileNameToTry = name + ext;
        File testFile = new File(dir, fileNameToTry);

        int tryId = 0;
        while (testFile.exists()) {
            tryId++;

            fileNameToTry = name + tryId + ext;
            testFile = new File(dir, fileNameToTry);
        }

        return "file://" + dir + File.separator + fileNameToTry;
    }

    /**
     * Streams the asset into the file in 8 KiB chunks, closes both streams in the finally block
     * and rethrows any IOException so the caller can delete the file and report the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        final int bufferSize = 8 * 1024;

        try {
            byte[] buffer = new byte[bufferSize];

            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int read;
            // read returns -1 at the end; only the bytes actually read are written, since the last
            // chunk is usually short.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the buffered output flushes its last bytes, so an error here also
                    // means an incomplete file and is rethrown.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position to the asset path inside the gallery folder, using the photo_files array; an
     * empty entry yields "". The position must be a valid index of that array. The adapter draws
     * thumbnails from a different array, so positions only match when both arrays list the same
     * photos in the same order.
     */
    private String getPhotoAssetPath(int position) {
        String assetName = "";

        String[] assetNames = getResources().getStringArray(R.array.Gallery197184_photo_files);
        if (!"".equals(assetNames[position])) {
            assetName = "Gallery197184/gallery_946650_616791_197184/" + assetNames[position];
        }

        return assetName;
    }

    /**
     * Sets the photo at the given position as wallpaper. Old platforms write the asset straight to
     * WallpaperManager; newer ones export it, look up or insert its media store row and offer an
     * "attach data" chooser, with WallpaperFallback or a direct write used when no app accepts it.
     */
    private void setPhotoAsWallpaper(int position) {
        String assetName;

        if (!wallpaperEnabled) {
            return;
        }

        // Old platform versions: set the wallpaper straight from the asset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.isChooserPreferred()) {
            try {
                assetName = getPhotoAssetPath(position);
                if ("" != assetName) {
                    AssetManager am = getResources().getAssets();
                    // Set before the write so the wallpaper-changed broadcast finds it true;
                    // cleared on failure so a later unrelated change shows no success toast.
                    wallpaperPending = true;
                    InputStream is = am.open(assetName);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    // The stream is closed whether setStream succeeds or throws.
                    try {
                        wallpaperManager.setStream(is);
                    } finally {
                        is.close();
                    }

                    getActivityTitleForAnalytics();
                }
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }

            // Ends here so old platforms never reach the chooser path.
            return;
        }

        assetName = getPhotoAssetPath(position);
        if ("" == assetName) {
            return;
        }
        if (!wallpaperEnabled) {
            return;
        }

        // Export the image to the pictures folder and use it from there.
        Uri fileUri = exportPhotoToPictures(position, wallpaperEnabled);

        // Get a real, on device file URI.
        File file = new File(fileUri.getPath());
        // The absolute path is what the media store's DATA column holds, so it is used as the
        // match key.
        String filePath = file.getAbsolutePath();

        String[] projection = new String[]{MediaStore.Images.Media._ID};

        // Match on the file path.
        String selection = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[]{filePath};

        // Query for the ID of the media matching the file path.
        ContentResolver contentResolver = getContentResolver();
        // Looks for an existing media store row for the exported file and asks only for its id.
        Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null);

        Uri imageUri = null;
        // moveToFirst is false when no row matches, which leads to the insert branch.
        if (c != null && c.moveToFirst()) {
            // The file already exists in our database.
            // Wrap the ID inside a URI.
            int imageId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        } else if (file.exists()) {
            // It's a valid file, but it's not in our media database.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filePath);

            // Add it to the media database and get the URI.
            imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Closed after both branches, since a cursor can be returned even when it has no rows.
        if (c != null) {
            c.close();
        }

        // Without a media URI nothing further happens.
        if (imageUri != null) {
            // ATTACH_DATA lets the user pick an app, such as a wallpaper picker, to use the image;
            // the grant flags let that app open the media URI.
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Fallback order: WallpaperFallback when available, otherwise the same direct
                // write as on old platforms.
                if (WallpaperFallback.isAvailable()) {
                    WallpaperFallback.launch(this);
                } else {
                    // No app takes the image: set the wallpaper straight from the asset.
                    try {
                        try {
                            assetName = getPhotoAssetPath(position);
                            if ("" != assetName) {
                                AssetManager am = getResources().getAssets();
                                // Same pending-flag handling as the old-platform path.
                                wallpaperPending = true;
                                InputStream is = am.open(assetName);
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                try {
                                    wallpaperManager.setStream(is);
                                } finally {
                                    is.close();
                                }

                                getActivityTitleForAnalytics();
                            }
                        } catch (IOException e1) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    } catch (NullPointerException e1) {
                        // Ignored.
                    }
                }
            }
        }
    }

    /**
     * Opens the detail screen, found by class name at run time, with the tapped position in
     * "index_position"; CLEAR_TOP brings back an existing instance in the task instead of stacking
     * another. If the class is absent the tap does nothing.
     */
    @Override
    public final void onPhotoClick(int position) {
        try {
            Class<?> theClass = Class.forName("com.mivorio.dev616791.app946650.Gallery197184_Content");

            Intent photoIntent = new Intent(this, theClass);
            photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            photoIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, photoIntent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery197184_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the fixed key "material".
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

    /**
     * The item id is the adapter position put there by onCreateContextMenu, and the group id picks
     * the action. An id of -1 is passed on to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();

        if (position != -1) {
            switch (item.getGroupId()) {
                // Shares the photo through a content URI built from the provider authority and the
                // asset path, shown in a chooser; an empty asset name shares nothing.
                case PhotoAdapter.PhotoViewHolder.MENU_GROUP_SHARE:
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String assetName = getPhotoAssetPath(position);
                        if ("" != assetName) {
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.mivorio.dev616791.app946650.provider.FileAssetProvider/"
                                            + assetName));
                            sendIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    return true;

                // Position and request code are stored before the permission check so the result
                // callback can carry on with the same photo.
                case PhotoAdapter.PhotoViewHolder.MENU_GROUP_WALLPAPER:
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        pendingItemId = position;
                        // With the permission already granted, control skips the request and sets
                        // the wallpaper at once.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // True when the user has turned the permission down before; a dialog
                            // explains the request and only its positive button asks again.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(android.content.DialogInterface dialog, int buttonClicked) {
                                        // Only the positive button goes on to request the
                                        // permission.
                                        if (buttonClicked != android.content.DialogInterface.BUTTON_POSITIVE) {
                                            return;
                                        }

                                        ActivityCompat.requestPermissions(Gallery197184.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // The literal 2 matches permissionRequestCode and the case handled
                                // in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }

                            // Stops here; the wallpaper is set later from
                            // onRequestPermissionsResult if the user grants the permission.
                            return true;
                        }

                        setPhotoAsWallpaper(pendingItemId);
                    }
                    return true;

                // Items in group 2 are taken as handled with no action.
                case 2:
                    return true;

                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Listens for wallpaper changes so a direct write can be confirmed with a toast.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // The field starts at -1, so the color is read from ConfigProvider at the first onCreate
        // of each instance.
        if (themeColor == -1) {
            themeColor = ConfigProvider.getThemeColor(this);
        }

        setToolbarTitle(R.string.Gallery197184_activity_title);

        recycler = (RecyclerView) findViewById(R.id.recycler);
        if (recycler != null) {
            // The cell size starts at a third of the smaller screen side; the span count is the
            // width divided by it, rounded up, and the size is then recomputed to fill the width.
            // At 1920x1080: min(640, 360) = 360, 1920/360 = 5 with 5.33 left, so 6 spans and a
            // cell of 1920/6 = 320. At 1080x1920 the division is exact: 3 spans of 360.
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemWidth;
            // Integer division rounds down; comparing with the double quotient adds one span
            // whenever there was a remainder.
            if (spanCount < (double) display.getWidth() / itemWidth) {
                spanCount++;
            }

            // With the rounded-up span count, the cells now share the full width exactly, up to
            // integer rounding.
            itemWidth = display.getWidth() / spanCount;

            recycler.setHasFixedSize(true);
            switch (layoutType) {
                case LAYOUT_LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case LAYOUT_GRID:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recycler.setLayoutManager(layoutManager);
            // The adapter makes each thumbnail a square of this size.
            adapter = new PhotoAdapter(this, itemWidth, this);
            if (layoutType == LAYOUT_GRID) {
                recycler.addItemDecoration(new ItemSpacingDecoration(this, 4.0f));
            }
            recycler.setAdapter(adapter);
        }

        // Loads an ad into the content ad container; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resumes the wallpaper action for the position saved in pendingItemId when the permission is
     * granted; an empty result array, as after an interrupted request, is treated as a refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAsWallpaper(pendingItemId);
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // onCreate looks up the recycler and ad container in this layout; without the recycler the
        // grid setup is skipped.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Supplies one cell per entry of the photo_index_files array, loading each thumbnail through
     * the shared ImageCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageCache imageCache = null;
        int arrayResId = R.array.Gallery197184_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        String[] files;
        private int itemSize;
        private PhotoClickListener listener;

        public PhotoAdapter(Context context, int size, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // The file list is read once here; getItemCount and binding both use it.
            files = resources.getStringArray(arrayResId);

            itemSize = size;
            listener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return files.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null && photoHolder.thumbnail != null) {
                // The view is tagged with the asset it now shows, replacing the tag a recycled
                // view had for its old position; the tag is cleared when a cached drawable can be
                // set at once.
                String assetName = "Gallery197184/gallery_946650_616791_197184/" + files[position];
                ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, assetName);
                photoHolder.thumbnail.setTag(assetName);

                // A non-null result is set right away; on null the thumbnail is not set here and
                // the task made for this view is passed to the cache instead.
                BitmapDrawable cached = imageCache.loadDrawable(assetName, task);
                if (cached != null) {
                    photoHolder.thumbnail.setImageDrawable(cached);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(v, itemSize, listener);
        }

        /**
         * Forwards taps to the listener and builds the long-press menu, whose items carry the
         * adapter position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            /**
             * The group ids are the values onContextItemSelected switches on.
             */
            private static final int MENU_GROUP_SHARE = 3;
            private static final int MENU_GROUP_WALLPAPER = 1;
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public PhotoViewHolder(View itemView, int size, PhotoClickListener clickListener) {
                super(itemView);
                listener = clickListener;
                itemView.setOnClickListener(this);
                // No menu listener is set when both actions are off, so a long press opens
                // nothing.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // LinearLayout params make the thumbnail a square of the computed size; the
                    // thumbnail's parent in the cell layout must be a LinearLayout for them to
                    // apply.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition returns -1 while the adapter has a layout pending, and
                    // that value is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, which is how onContextItemSelected
                // gets it back.
                int position = getAdapterPosition();

                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    contextMenu.add(MENU_GROUP_WALLPAPER, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    contextMenu.add(MENU_GROUP_SHARE, position, 0, R.string.photo_context_menu_share);
                }
            }

        }

    }

    /**
     * Shows the success toast only when wallpaperPending is set, i.e. after a direct write from
     * this activity, then clears the flag so later changes don't repeat it. The chooser path never
     * sets the flag, so it gets no toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
