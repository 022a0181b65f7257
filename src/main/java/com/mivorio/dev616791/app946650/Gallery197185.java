/*
 * Shows a grid of bundled photo assets and lets the user open one, share it or set it as wallpaper
 * from a long-press context menu. onCreate registers a receiver for wallpaper-change broadcasts,
 * sizes square thumbnails from the display and fills a RecyclerView through PhotoAdapter. The
 * adapter's view holders pass taps to onPhotoClick and build a context menu whose item id is the
 * adapter position. The wallpaper action in onContextItemSelected first gets
 * write-external-storage permission (request code 2, resumed in onRequestPermissionsResult) and
 * then calls setAsWallpaper. setAsWallpaper either streams the asset to WallpaperManager or copies
 * it to the public pictures folder with copyAssetToPictures and offers it to other apps. The
 * wallpaperPending flag ties a direct wallpaper write to the success toast shown when the change
 * broadcast arrives.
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
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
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

/**
 * Implements PhotoClickListener so the adapter's view holders can hand a tapped position back to
 * this activity.
 */
public class Gallery197185 extends MivorioActivity implements PhotoClickListener {
    /**
     * -1 means the color has not been read yet; onCreate fills it from ConfigProvider once.
     */
    int themeColor = -1;

    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;

    // Track the last position when a context menu is activated so we can determine which item
    // we're working with if the user selects an item from the menu.
    private int selectedPosition;
    // Whether images can be shared.
    private static boolean canShare = true;
    /**
     * Static, so it is computed once when the class loads; it gates the wallpaper menu item and,
     * together with canShare, whether view holders register for a context menu at all.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();

    private int pendingIndex = -1;

    /** Track when we've got a pending wallpaper change so we can show a toast when done. */
    private boolean wallpaperPending = false;
    /**
     * If we're using the wallpaper, we need this to setup the toast upon completion of setting
     * the wallpaper.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Both are set in onCreate from the display size and stay 0 until then.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with item spacing; 0 and any other value select a vertical linear list.
     */
    private int layoutType = 1;

    /**
     * Shared by every instance; isParentReachable asks it whether the "material" parent can be
     * reached.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Request code the rationale dialog's OK button passes to requestPermissions; it is set to 2
     * just before, which is the case onRequestPermissionsResult handles.
     */
    int permissionRequestCode;

    /**
     * Sets the photo at index as wallpaper and does nothing when wallpaper is unsupported. Before
     * Gingerbread, unless the chooser is preferred, it streams the asset straight to
     * WallpaperManager. Otherwise it copies the asset to shared storage and starts an
     * ACTION_ATTACH_DATA chooser, falling back to a direct write or WallpaperFallback when no
     * activity can take the chooser.
     */
    private void setAsWallpaper(int index) {
        if (!canSetWallpaper) {
            return;
        }

        // On older platforms, set the wallpaper directly unless the fallback is required
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.isChooserPreferred()) {
            // getPhotoPath returns "" for an empty array entry, and then nothing is done.
            String filename = getPhotoPath(index);
            if (filename != "") {
                try {
                    // Set before the write so the WALLPAPER_CHANGED broadcast that follows a
                    // successful setStream finds it and shows the success toast; the catch resets
                    // it.
                    wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(filename);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        // Closing in finally releases the asset stream even when setStream throws.
                        stream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // Failed to set wallpaper, let the user know
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else if (canSetWallpaper) {
            String filename = getPhotoPath(index);
            if (filename != "") {
                // Need to save the file to a location where other apps can read it
                Uri uri = copyAssetToPictures(index, canSetWallpaper);

                File image = new File(uri.getPath());
                String path = image.getAbsolutePath();
                // Looks for an existing MediaStore row whose DATA column equals the copied file's
                // path, so other apps can receive a content URI instead of a file path.
                Cursor cursor =
                        getContentResolver()
                                .query(
                                        Images.Media.EXTERNAL_CONTENT_URI,
                                        new String[] {MediaStore.MediaColumns._ID},
                                        MediaStore.MediaColumns.DATA + "=? ",
                                        new String[] { path },
                                        null);

                if (cursor != null && cursor.moveToFirst()) {
                    // An indexed file gets the content URI EXTERNAL_CONTENT_URI/<id>.
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri =
                            Uri.withAppendedPath(
                                    Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (image.exists()) {
                    // The file exists but is not indexed yet, so a row is inserted now rather than
                    // waiting for the media scanner started in copyAssetToPictures.
                    ContentValues values = new ContentValues();
                    values.put(Images.Media.DATA, path);
                    uri =
                            getContentResolver()
                                    .insert(
                                            Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    // The copy was not written, so there is nothing to offer; a failed copy was
                    // already reported.
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                if (cursor != null) {
                    cursor.close();
                }

                // insert can return null, and then no chooser is started.
                if (uri != null) {
                    // ACTION_ATTACH_DATA with an image type lists apps that can use the image,
                    // such as wallpaper pickers; the grant flags let the chosen app open the
                    // content URI.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent =
                            Intent.createChooser(
                                    intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started in a new task, separate from this activity's task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // No activity can handle the chooser: use WallpaperFallback if available,
                        // otherwise set the wallpaper directly
                        if(!WallpaperFallback.isAvailable())
                        {
                            try {
                                if (filename != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream stream =
                                                getResources().getAssets().open(filename);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ex) {
                                        // Failed to set wallpaper, let the user know
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            } catch (NullPointerException e2) {
                            }
                        }
                        else
                        {
                            // Use the fallback activity
                            WallpaperFallback.launch(this);
                        }

                    }
                }
            }
        }
    }

    /**
     * Copy an asset to the standard pictures directory (as defined by the platform) and return a URI
     * to the asset in the standard pictures directory.
     */
    private Uri copyAssetToPictures(int index, boolean wallpaper) {
        // Returns null when the asset path is empty or no target URI could be built. When the copy
        // itself fails, the URI is still returned, but the partial file has been deleted and a
        // toast shown.
        Uri fileUri = null;
        String filename = getPhotoPath(index);
        if (filename != "") {
            Uri source = Uri.parse(filename);
            if (source != null) {
                // Need to save the file to a location where other apps can read it
                String target;
                File targetFile = null;
                // The asset's own file name, for example "photo.png" from
                // "Gallery197185/.../photo.png".
                String tempFilename = source.getLastPathSegment();
                // The extension keeps its dot, for example ".png".
                String extension = tempFilename.substring(tempFilename.lastIndexOf("."));
                // Wallpaper copies are renamed to "wallpaper" but keep the asset's extension, so
                // repeated copies do not overwrite each other (see uniqueFileUri).
                if(wallpaper)
                {
                    if(tempFilename != null && !"".equals(tempFilename))
                    {
                        extension = tempFilename.substring(tempFilename.lastIndexOf("."));
                        tempFilename = "wallpaper";
                    }
                    else
                    {
                        tempFilename = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else if(!wallpaper && ("".equals(tempFilename) || tempFilename == null))
                {
                    tempFilename = "image";
                    extension = ".jpg";
                }
                target =
                        uniqueFileUri(
                                tempFilename,
                                extension);
                if(target != null)
                {
                    fileUri = Uri.parse(target);
                    if(fileUri != null)
                    {
                        targetFile = new File(fileUri.getPath());
                    }
                }
                if (targetFile != null) {
                    try {
                        // AssetManager.openFd only succeeds for assets stored uncompressed in the
                        // APK; otherwise it throws an IOException and the catch below cleans up.
                        copyStream(getResources().getAssets().openFd(filename), targetFile);
                        Intent intent =
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        // Asks the media scanner to index the new file so it shows up in gallery
                        // apps and in later MediaStore queries.
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes a partly written file so a failed copy leaves nothing behind and
                        // its name is free again.
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }

        return fileUri;
    }

    /** Return a file URI in the app's pictures folder that is unique for the given name and extension. */
    private static String uniqueFileUri(String filename, String extension) {
        String picturesFolder;
        // From Froyo on, the platform's public Pictures directory is used; older platforms build
        // "Pictures" under the external storage root. Both append the same app subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            picturesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            + File.separator + "Amistad y amor con ositos";
        }
        else
        {
            picturesFolder = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Amistad y amor con ositos";
        }

        // Ensure that the pictures directory exists
        File newFolder = new File(picturesFolder);
        if (!newFolder.exists()) {
            // mkdirs also creates any missing parent directories.
            newFolder.mkdirs();
        }
        String finalPath = newFolder.getAbsolutePath();

        if (finalPath != null) {
                File fileToReturn = new File(finalPath, filename + extension);
                // Appends a counter until the name is free. If photo.jpg and photo1.jpg exist, the
                // loop tries photo1.jpg (taken), then photo2.jpg, and returns that.
                int counter = 0;
                while (fileToReturn.exists()) {
                    counter++;
                    fileToReturn = new File(finalPath, filename + counter + extension);
                }

                return "file://" + finalPath + File.separator + fileToReturn.getName();

        }
        return null;
    }

    /**
     * Copy the content of an asset to the target file.
     *
     * @param source The source AssetFileDescriptor.
     * @param targetFile The target for storing the file.
     */
    private static void copyStream(AssetFileDescriptor source, File targetFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;

        try {
            // Copies in 8 KB chunks. read returns -1 at end of stream, and each write covers only
            // the len bytes actually read.
            byte[] buf = new byte[8192];
            input = new BufferedInputStream(source.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(targetFile));

            int len;
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
        } catch (IOException e) {
            // Printed and rethrown so copyAssetToPictures can delete the partial file and tell the
            // user.
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output flushes its last chunk, so a failure here is also
            // rethrown.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private String getPhotoPath(int index)
    {
        // Full-size file names come from photo_files, while the adapter shows thumbnails from
        // photo_index_files. Both are indexed by the same adapter position, so the two arrays must
        // stay in the same order and length.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery197185_photo_files);
        String path = "";
        if(!"".equals(photoFiles[index]))
        {
            // An empty entry yields "", which every caller treats as "no photo at this position".
            path = "Gallery197185/gallery_946650_616791_197185/" + photoFiles[index];
        }

        return path;
    }

    /* (non-Javadoc)
     * @see com.mivorio.dev616791.app946650.MivorioActivity#getActivityTitleForAnalytics()
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery197185_activity_title);
    }

    /* (non-Javadoc)
     * @see com.mivorio.dev616791.app946650.MivorioActivity#getActivityTypeForAnalytics()
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Case 2 is the wallpaper request code. When the first permission is granted it resumes
        // with the position saved in selectedPosition; a denial does nothing.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position set in onCreateContextMenu, and -1 means the holder
        // had no position. The group id picks the action: 1 sets the wallpaper, 3 shares.
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // Set wallpaper
                    if (canSetWallpaper) {
                        // The position is saved before asking, because the permission result
                        // arrives later in onRequestPermissionsResult and needs it.
                        permissionRequestCode = 2;
                        selectedPosition = position;
                        if (ContextCompat.checkSelfPermission(
                                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // True after the user has denied once; the dialog explains the need
                            // and asks again only when OK is pressed.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String message =
                                        this.getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener permissionListener =
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ActivityCompat.requestPermissions(
                                                                Gallery197185.this,
                                                                new String[] {
                                                                    Manifest.permission
                                                                            .WRITE_EXTERNAL_STORAGE
                                                                },
                                                                permissionRequestCode);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // Do nothing
                                                        break;
                                                }
                                            }
                                        };
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, permissionListener)
                                        .setNegativeButton(android.R.string.cancel, permissionListener)
                                        .create()
                                        .show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(
                                        this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                            // The menu event counts as handled even though the wallpaper is set
                            // only after permission is granted.
                            return true;
                        } else {
                            // The permission has already been granted and we can proceed
                            setAsWallpaper(position);
                            return true;
                        }
                    }
                    break;
                // Group 2 is never added in onCreateContextMenu and has no action here.
                case 2:
                    break;
                case 3:
                    // Share
                    if (canShare) {
                        Intent shareIntent = null;
                        if (canShare) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            // The type is always image/jpeg, whatever the asset's extension.
                            shareIntent.setType("image/jpeg");
                            String filename = getPhotoPath(position);
                            if (filename != "") {
                                // The image is offered through the app's FileAssetProvider content
                                // URI, with the asset path appended, so no copy to storage is
                                // needed for sharing.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev616791.app946650.provider.FileAssetProvider/" + filename));
                                shareIntent =
                                        Intent.createChooser(
                                                shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Known groups, including those whose capability is off, end here and report the item
            // as handled.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate; the receiver stays registered for the
        // activity's whole lifetime.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads the ad into the same contentAdLayout that onCreate first fills.
        AdLoader.loadAd(
                this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPhotoClick(int index) {
        Class<?> cls;

        try {
            // The detail activity is looked up by name; if the class is missing, the tap does
            // nothing.
            cls = Class.forName("com.mivorio.dev616791.app946650.Gallery197185_Content");
            Intent i = new Intent(this, cls);
            // CLEAR_TOP reuses an existing detail activity in the task instead of stacking
            // another, and index_position tells it which photo to show.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", index);
            ActivityLauncher.launch(this, i);
        } catch (ClassNotFoundException e) {

        }
    }

    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The toast appears only when this activity started a direct write. Wallpaper changes
            // from the chooser path or other apps leave the flag false and show nothing.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the layout is built so a wallpaper set at any point in this activity's
        // life is caught; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (themeColor == -1) {
            themeColor = ConfigProvider.getThemeColor(this);
        }

        setToolbarTitle(R.string.Gallery197185_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Determine how many columns to show based on the size of the photo and the
            // available screen space
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Three thumbnails fit across the shorter dimension. At 1080x1920: min(360, 640) = 360
            // and 1080 / 360 = 3 columns. At 1920x1080: min(640, 360) = 360 and 1920 / 360 = 5
            // columns in integer division.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width does not divide evenly, so 5.33 becomes 6
            // columns.
            if (columnCount < ((double)display.getWidth()/thumbnailSize)) {
                columnCount++;
            }
            // Resizes thumbnails so the columns fill the width exactly, for example 1920 / 6 = 320
            // pixels.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    // Unknown layout type, defaulting to linear layout
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // Setup the adapter for the recycler view
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            // For grid views, we'll add a margin around all sides of each image
            if (layoutType == 1) {
                // Adds 4.0F spacing on all sides of each grid cell; linear layouts get no spacing.
                recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        AdLoader.loadAd(
                this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Static, so it holds no reference to the activity. It shows thumbnails named in
     * photo_index_files, and the item count equals that array's length.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
        private PhotoClickListener clickListener;
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        String[] photoFiles;
        Resources resources;
        int photoFilesArrayRes = R.array.Gallery197185_photo_index_files;
        private int thumbSize;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);

            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayRes);

            thumbSize = thumbnailSize;
            clickListener = listener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            if (holder != null && holder.thumbnail != null) {
                // The view is tagged with the asset path before the cache lookup. A drawable
                // returned at once is shown immediately and the tag cleared; otherwise the view
                // keeps the tag while task loads the image.
                String filename = "Gallery197185/gallery_946650_616791_197185/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(holder.thumbnail, filename);
                holder.thumbnail.setTag(filename);
                BitmapDrawable result = imageCache.loadDrawable(filename, task);
                if (result != null) {
                    holder.thumbnail.setImageDrawable(result);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same square thumbnailSize computed in onCreate.
            return new PhotoViewHolder(view, thumbSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(
                    View itemView, int thumbnailSize, PhotoClickListener listener) {
                super(itemView);
                clickListener = listener;

                itemView.setOnClickListener(this);
                // Only register for the context menu if any of its operations are supported
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square thumbnail of the computed size, regardless of the layout
                    // file's own dimensions.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can be -1 while the holder has no current position, and
                    // that value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(
                    ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // This position becomes the menu item id; onContextItemSelected ignores -1.
                int position = getAdapterPosition();
                // Context menu options depend on what we are capable of
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // Group 1 is wallpaper and group 3 is share, matching the cases in
                    // onContextItemSelected.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
