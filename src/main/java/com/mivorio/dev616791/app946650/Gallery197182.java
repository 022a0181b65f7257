/*
 * Shows a grid of photo thumbnails taken from the app's assets, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. The adapter reads
 * file names from one string array resource, and the activity reads another array by the same
 * position when a menu item is picked, both under the same asset folder. A wallpaper request first
 * passes a write-storage permission check, with the chosen position kept in pendingPosition across
 * the dialog and the permission result. It then either streams the asset straight into
 * WallpaperManager, or copies it into the public Pictures folder, registers it with MediaStore and
 * hands it to an ATTACH_DATA chooser. A receiver registered in onCreate and removed in onDestroy
 * shows a success toast when a wallpaper change arrives while wallpaperPending is set.
 */
package com.mivorio.dev616791.app946650;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
 * Receives taps from PhotoAdapter's view holders through PhotoClickListener, and long-press
 * actions through the context menu the holders build.
 */
public class Gallery197182 extends MivorioActivity implements PhotoClickListener {
    /**
     * Static, so one checker serves every instance; isParentReachable is its only user here.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Static because the static nested PhotoViewHolder reads it to decide whether to offer a Share
     * item.
     */
    private static boolean shareEnabled = true;
    /**
     * Computed once, when the class loads, and then fixed for the life of the process;
     * PhotoViewHolder reads it too, so it must stay static.
     */
    private static boolean wallpaperEnabled = !com.mivorio.dev616791.app946650.DeviceCapabilities.isWallpaperUnsupported();
    /**
     * -1 means not loaded yet; onCreate fills it from ConfigProvider only while it still holds -1.
     */
    int themeColor = -1;
    /**
     * Position picked in the context menu, kept until the permission result arrives so
     * setAsWallpaper still knows which photo to use.
     */
    private int pendingPosition;
    /**
     * Set to 2 before asking for storage permission; onRequestPermissionsResult matches that value
     * in its case 2.
     */
    int permissionRequestCode;
    private int selectedIndex = -1;
    /**
     * Set just before a direct WallpaperManager write and cleared on IOException;
     * WallpaperReceiver clears it and shows the success toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * thumbnailSize and spanCount are worked out from the screen in onCreate; layoutType 1 picks a
     * grid, and any other value a vertical list.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;
    private int layoutType = 1;

    private Uri copyAssetToPictures(int position, boolean isWallpaper) {
        String path = getPhotoPath(position);
        
        if (path != "") {
        	Uri uri = Uri.parse(path);
        	if ( uri != null ) {
        		String fileName = uri.getLastPathSegment();
        		// The extension keeps its dot, so a last segment of "bear.png" gives ".png".
        		String fileExt = fileName.substring(fileName.lastIndexOf("."));
        		// Every wallpaper copy shares the base name, so repeat saves become wallpaper.png,
        		// wallpaper1.png, wallpaper2.png and so on.
        		if (isWallpaper) {
        			if (fileName != null && !"".equals(fileName)) {
        				fileExt = fileName.substring(fileName.lastIndexOf("."));
        				fileName = "wallpaper";
        			} else {
        				fileName = "wallpaper";
        				fileExt = ".jpg";
        			}
        		} else {
        			if (fileName == null || "".equals(fileName)) {
        				fileName = "image";
        				fileExt = ".jpg";
        			}
        		}
        		File destinationDirectory;
                // getExternalStoragePublicDirectory exists from API 8; older builds put the same
                // folder together by hand under the storage root.
                if (android.os.Build.VERSION.SDK_INT >= 8) {
                	destinationDirectory = new File(Environment.getExternalStoragePublicDirectory( 
                			Environment.DIRECTORY_PICTURES), File.separator + "Amistad y amor con ositos");
            	} else {
            		destinationDirectory = new File(Environment.getExternalStorageDirectory() +
                			File.separator + "Pictures" + File.separator + "Amistad y amor con ositos");
            	}
                //create the directory if it doesn't exist.
                if (!destinationDirectory.exists()) {
                	// The result of mkdirs is not checked; if the folder is missing, opening the
                	// output stream throws an IOException, which the catch below handles.
                	destinationDirectory.mkdirs();
                }
                String destinationPath = destinationDirectory.getAbsolutePath();
                if (destinationPath != null) {
                	destinationPath = buildUniqueFileUrl(destinationPath, fileName, fileExt);
                }
                Uri fileUri = null;
                File resultFile = null;
                if (destinationPath != null) {
                	fileUri = Uri.parse(destinationPath);
                	if (fileUri != null) {
                		resultFile = new File(fileUri.getPath());
                	}
                }
                if (resultFile != null) {
                	try {
	                	// openFd fails with an IOException for assets stored compressed in the
	                	// package; that case lands in the catch below.
	                	AssetFileDescriptor fd = getResources().getAssets().openFd(path);
	                	copyAssetToFile(fd, resultFile);
	                	// Asks the media scanner to index the copy; setAsWallpaper later looks the
	                	// file up in MediaStore. The scan runs in the background, so the lookup
	                	// can come too early.
	                	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                	} catch (IOException e) {
            			e.printStackTrace();
            			// Removes the partly written file so a broken image is not left in the
            			// gallery folder.
            			resultFile.delete();
            			Toast.makeText(this, R.string.failed_to_set_wallpaper,
            					Toast.LENGTH_LONG).show();
            		}
                }
                return fileUri;
        	}
        }
        return null;
    }

    private static String buildUniqueFileUrl(String directory, String fileName,
                                             String fileExt) {
        String testFileName = fileName + fileExt;
        File testFile = new File(directory, testFileName);
        int i = 0;
        while (testFile.exists()) {
            i += 1;
            testFileName = fileName + i + fileExt;
            testFile = new File(directory, testFileName);
        }
        return  "file://" + directory + File.separator + testFileName;
    }

    /**
     * Copies the asset through an 8 KB buffer. Both streams are closed in finally, the input
     * first, and an IOException from the copy or from closing is logged and rethrown to the
     * caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outputFile)
            throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = new BufferedInputStream(assetFd.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the stream; only len bytes are written because the
            // last read may fill the buffer only part way.
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inStream != null) {
                	inStream.close();
                }
                if (outStream != null) {
                	// Closing the buffered output stream flushes its last buffered bytes; without
                	// it the end of the image would be missing.
                	outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * An empty entry in the array gives "", which callers treat as no photo; otherwise the fixed
     * asset folder is put in front of the name. An index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int index) {
	    Resources resources = getResources();
	    String[] fileArray = resources.getStringArray(R.array.Gallery197182_photo_files);
	    return (!"".equals(fileArray[index]) ? 
	    		"Gallery197182/gallery_946650_616791_197182/" + 
                fileArray[index] : "");
    }

	/**
	 * Below API 9, unless WallpaperFallback prefers a chooser, the asset is streamed straight into
	 * WallpaperManager. Otherwise it is copied to Pictures, given a MediaStore content Uri and
	 * offered through an ATTACH_DATA chooser. If no activity can take the chooser,
	 * WallpaperFallback is launched when available, or else the direct stream write is used.
	 */
	private void setAsWallpaper(int pos) {
        if (wallpaperEnabled) {
            if (android.os.Build.VERSION.SDK_INT < 9 && !WallpaperFallback.isChooserPreferred()) {
                // Set the wallpaper directly from the asset
                String path = getPhotoPath(pos);
                if (path != "") {
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast caused by the
                        // write finds it true and shows the success toast.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            // Closed in finally so the asset stream is released even when
                            // setStream throws.
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException setException) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
		    {
		        	if (wallpaperEnabled) {
			        	String path = getPhotoPath(pos);
		        		if (path != "") {
                            // wallpaperEnabled is true in this branch, so the copy is saved under
                            // the "wallpaper" base name.
                            Uri destinationUri = copyAssetToPictures(pos,wallpaperEnabled);
                            final File imageFile = new File(destinationUri.getPath());
                            String imagePath = imageFile.getAbsolutePath();
                            ContentResolver resolver = getContentResolver();
                            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[]{MediaStore.Images.Media._ID},
                                    MediaStore.Images.Media.DATA + "=? ",
                                    new String[]{imagePath}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                destinationUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                            } else if (imageFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, imagePath);

                                destinationUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            } else {
                                // No row and no file means the copy did not happen, so no chooser
                                // is started.
                                destinationUri = null;
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                            if (destinationUri != null) {
                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                intent.setDataAndType(destinationUri, "image/*");
                                intent.putExtra("mimeType", "image/*");
                                // The grant flags let whichever app is chosen read and write the
                                // content Uri without holding storage permission itself.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                                // NEW_TASK lets the chooser start as its own task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivityTitleForAnalytics();
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // Reached only when no installed activity can handle the
                                    // chooser intent.
                                    if (WallpaperFallback.isAvailable()) {
                                        WallpaperFallback.launch(this);
                                    } else {
                                        try {
                                            if (path != "") {
                                                try {
                                                    wallpaperPending = true;
                                                    InputStream inputStream = getResources().getAssets().open(path);
                                                    try {
                                                        WallpaperManager.getInstance(this).setStream(inputStream);
                                                    } finally {
                                                        inputStream.close();
                                                    }
                                                    getActivityTitleForAnalytics();
                                                } catch (IOException setException) {
                                                    wallpaperPending = false;
                                                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        } catch (NullPointerException np) {
                                        }
                                    }
                                    // Returns right after the fallback so nothing else runs after
                                    // a failed launch.
                                    return;
                                }
                            }
		        		}
		        	}
		    }
        }
    }

	/**
	 * ACTION_WALLPAPER_CHANGED arrives for any wallpaper change, including one made through the
	 * chooser, but the toast appears only while wallpaperPending is set.
	 */
	private class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                wallpaperPending = false;
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public final void onPhotoClick(int selected) {
        try {
            Class<?> target = Class.forName("com.mivorio.dev616791.app946650.Gallery197182_Content");
            Intent detailIntent = new Intent(this, target);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("index_position", selected);
            ActivityLauncher.launch(this, detailIntent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The same string resource is used as the toolbar title in onCreate.
        return getString(R.string.Gallery197182_activity_title);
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
    protected  boolean isParentReachable() {
    	return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
	@Override
	protected void setContentView() {
    	setContentView(R.layout.photo_index_main);
	}

	@Override
	public void onBackPressed() {
        super.onBackPressed();
	}

	/**
	 * The group id chooses the action (1 wallpaper, 3 share) and the item id carries the adapter
	 * position, both set in PhotoViewHolder.onCreateContextMenu. A position of -1 means the holder
	 * had no adapter position when the menu was built, so the item goes to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        final int groupId = item.getGroupId();
        int position = item.getItemId();

        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (groupId) {
		case 1: {
	        if (wallpaperEnabled) {
                // Both fields must be set before any permission request, because the result
                // callback reads them later.
                permissionRequestCode = 2;
                pendingPosition = position;
                // With permission already granted, the wallpaper is set at once; otherwise the
                // request is made directly or after a rationale dialog, and
                // onRequestPermissionsResult continues the flow.
                if (ContextCompat.checkSelfPermission(Gallery197182.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery197182.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Show an explanation to the user; the permission is requested
                        // again when the user confirms the dialog.
                        String permissionRequestText = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener showPrompt = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which)
                                {
                                    // Only the positive button asks again; Cancel just dismisses
                                    // the dialog and leaves the wallpaper unset.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery197182.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                }
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage(permissionRequestText)
                                .setPositiveButton(android.R.string.ok, showPrompt)
                                .setNegativeButton(android.R.string.cancel, showPrompt);
                        Dialog dialog = builder.create();

                        // Show the dialog.
                        dialog.show();
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(Gallery197182.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                    }
                } else {
                    setAsWallpaper(pendingPosition);
                }
			}
			break;
		}

        // Group 2 is consumed without action and still reports the item as handled.
        case 2:
			break;

        case 3:{
	        if (shareEnabled) {
                Intent sendIntent = null;
                if (shareEnabled) {
                    sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("image/jpeg");
                    String path = getPhotoPath(position);
                    if (path != "") {
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev616791.app946650.provider.FileAssetProvider/" + path));
                        sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                    } else {
                        sendIntent = null;
                    }
                }
                if (sendIntent != null) {
                    startActivity(sendIntent);
                }
	        }

            break;
        }

        default:
            return super.onContextItemSelected(item);
		}
        return true;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);
    	
		if (themeColor == -1) {
			themeColor = ConfigProvider.getThemeColor(this);
		}

        setToolbarTitle(R.string.Gallery197182_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            final WindowManager wm  = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display screen = wm.getDefaultDisplay();
            // Cells start at a third of the shorter screen side; the column count is rounded up,
            // then cells shrink so the columns fill the width. Example: 1000x1800 gives
            // min(333,600)=333; 1000/333=3, and 3 < 3.003 raises it to 4; the cell is then
            // 1000/4=250. At 1080x1920 this gives 3 columns of 360.
            thumbnailSize = Math.min(screen.getWidth() / 3, screen.getHeight() / 3);
            spanCount = screen.getWidth() / thumbnailSize;
            if (spanCount < (double) screen.getWidth() / thumbnailSize) {
                spanCount += 1;
            }
            thumbnailSize = screen.getWidth() / spanCount;
            // setHasFixedSize tells RecyclerView that changes to the items do not change its own
            // size, so it can skip a full relayout.
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            // The spacing decoration is added only for the grid layout.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(
                        new ItemSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        // The ad is loaded into this container on creation and again in onDelayedAdLoad.
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContainer);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContainer);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        default:
            return super.onOptionsItemSelected(item);
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Case 2 matches the permissionRequestCode set in onContextItemSelected; other codes go to
        // the base class.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, set the pending wallpaper.
                    setAsWallpaper(pendingPosition);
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

	/**
	 * Shows one cell per entry in the index array, getting thumbnails through the shared
	 * ImageCache. Static, so it holds no hidden reference to the activity; taps reach it only
	 * through the listener passed in.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageCache imageCache = null;
        Resources resources;
        String[] photoFiles;
        /**
         * Field initializers run before the constructor body, so this id is already set when the
         * constructor reads the array.
         */
        int photoFilesResId = R.array.Gallery197182_photo_index_files;
        
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int itemSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);
            thumbnailSize = itemSize;
            clickListener = listener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            String imageFileName;
            if ( viewHolder == null
                || viewHolder.thumbnail == null ) {
            	return;
            }
            // Uses the same asset folder prefix as getPhotoPath.
            imageFileName = "Gallery197182/gallery_946650_616791_197182/" + photoFiles[position];
            ImageLoadTask loader = new ImageLoadTask(viewHolder.thumbnail, imageFileName);
            // The tag holds the file this view expects while its image may still be loading; it is
            // cleared when loadDrawable returns a drawable at once.
            viewHolder.thumbnail.setTag(imageFileName);
            // When loadDrawable returns null, the view keeps its current image and tag here.
            BitmapDrawable value = imageCache.loadDrawable(imageFileName, loader);
            if (value != null) {
                    viewHolder.thumbnail.setImageDrawable(value);
                    viewHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached; RecyclerView attaches
            // it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public PhotoViewHolder(View itemView, int size, PhotoClickListener clickListener) {
                super(itemView);
                listener  = clickListener;
                itemView.setOnClickListener(this);
                // The long-press menu is hooked up only when at least one of its two actions is
                // enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square cell of the size worked out in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition can be -1 during layout changes; that value is passed on
                    // unchanged.
                    listener.onPhotoClick(getAdapterPosition());
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id and the group id names the action;
                // onContextItemSelected reads both back.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }


        }
    }
}
