/*
 * Shows a fixed set of photos bundled as app assets in a swipeable pager, one fragment per page,
 * and lets the user toggle captions, share the current photo or set it as the wallpaper. The photo
 * list comes from a string array resource, and both getPhotoPath and the adapter put the same
 * asset folder in front of each entry. Caption visibility lives in captionState on the activity,
 * is saved across recreation, and is pushed into page fragments through applyCaptionState and the
 * adapter's weak map of live fragments. Setting the wallpaper runs ensureStoragePermission, then
 * setAsWallpaper, which copies the asset to public pictures storage through exportPhoto, finds or
 * creates a media store uri for it and offers an attach-data chooser, falling back to
 * WallpaperManager. A receiver for wallpaper-changed broadcasts shows a success toast only while
 * wallpaperPending is set.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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

public class Gallery197182_Content extends MivorioActivity  implements ViewPager.OnPageChangeListener {
	/**
	 * Reacts to the system wallpaper-changed broadcast registered in onCreate. The flag check
	 * means only a change started by the direct WallpaperManager paths in setAsWallpaper shows the
	 * toast, and clearing the flag stops later wallpaper changes from repeating it.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	int pendingIndex = -1;
	// / If the intent has an index specified, use it.
	// / This can be used to link to a specific photo.
	private boolean useIntentIndex = true;

	// / If true, the image can be set as the device wallpaper
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

	// / If true, the image can be shared with other applications
	private boolean shareEnabled = true;

	// / If true, caption support is enabled
	private boolean captionsEnabledByDefault = true;

	/**
	 * Set to true just before WallpaperManager.setStream in setAsWallpaper. It goes back to false
	 * on an IOException there, or once the receiver has shown its toast.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Global state for controlling caption state by default.
	 */
	private boolean captionState = captionsEnabledByDefault;

	/**
	 * Set to 2 by ensureStoragePermission before the rationale dialog uses it;
	 * onRequestPermissionsResult matches the same literal 2.
	 */
	private int permissionRequestCode;

	/**
	 * Fetched once in onCreate and passed into every fragment the adapter creates.
	 */
	private ImageCache imageCache = null;

	/**
	 * A BroadcastReceiver to let us know when the wallpaper has been set on the
	 * device.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

	/**
	 * The {@link android.support.v4.view.ViewPager} that displays the photos.
	 */
	PhotoViewPager pager;

	/**
	 * This class will provide us with the appropriate fragment for the photo.
	 */
	PhotoPagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // must be first in this method
		setToolbarTitle(R.string.Gallery197182_activity_title);
		// When the activity is recreated, the caption flag comes back from the bundle under
		// "CaptionState" and defaults to true if absent. On a fresh launch the default is used.
		// The key must match onSaveInstanceState and onRestoreInstanceState.
		if (savedInstanceState != null) {
			captionState = savedInstanceState.getBoolean(
					"CaptionState",
					true);
		} else {
			captionState = captionsEnabledByDefault;
		}
		// The same ImageCache is handed to every page fragment built in getItem.
		imageCache = ImageCache.getInstance(this);

		// Registration here pairs with unregisterReceiver in onDestroy, so the receiver is
		// listening before any wallpaper change this activity starts can complete.
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		// The adapter is attached before setCurrentItem below, since the pager can only move to a
		// page within the adapter's count.
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts 16 dp to pixels for the gap between pages. For example, at a display density of
		// 2.0 this gives 32 pixels, and the cast drops any fractional part.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
						.getDisplayMetrics());

		pager.setPageMargin(pageMargin);
		pager.setAdapter(pagerAdapter);
		// With the activity as listener, onPageScrolled and onPageSelected keep captions in sync
		// as pages move.
		pager.setOnPageChangeListener(this);
		// An "index_position" extra opens the pager on that page without the scroll animation. A
		// missing extra, or -1, leaves the first page showing.
		if (useIntentIndex) {
			Bundle extras = getIntent().getExtras();
			int index = -1;
			if (extras != null) {
				index = extras.getInt("index_position",
						-1);
			}
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}
		// Loads the content ad into the contentAdLayout container; onDelayedAdLoad repeats the
		// same call.
		AdLoader.loadAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout),
				AdPlacement.CONTENT);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState); // must be first in this
														// method
		if (savedInstanceState != null) {
			savedInstanceState.putBoolean(
					"CaptionState",
					captionState);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The caption flag is read before the superclass restores view and fragment state.
		if (savedInstanceState != null) {
			captionState = savedInstanceState.getBoolean(
					"CaptionState",
					true);
		}
		super.onRestoreInstanceState(savedInstanceState); // must be last in
															// this method
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		// The photo_main layout supplies the pager with id pager and the contentAdLayout container
		// used in onCreate.
		setContentView(R.layout.photo_main);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery197182_activity_title);
	}

	@Override
	protected int getDetailOverridesResId() {
		// Maps each of the two unpinned detail styles to its pinned counterpart; any other style
		// id is returned unchanged.
		int rc = super.getDetailOverridesResId();
		if (rc == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			rc = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (rc == R.style.DetailOverrides_UnpinnedNoImage) {
			rc = R.style.DetailOverrides_PinnedNoImage;
		}
		return rc;
	}

	/**
	 * Copies a file from Assets to a new File
	 * 
	 * @param afd
	 *            the asset to copy
	 * @param destination
	 *            the new file object to copy to
	 * @throws java.io.IOException
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd,
			File destination) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			// Copies in 8192-byte chunks until read returns -1. Any IOException is printed and
			// rethrown, which lets exportPhoto delete the partial file.
			byte[] buffer = new byte[8192];
			int read;
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destination));

			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Both streams are closed whether or not the copy succeeded; an IOException while
			// closing is also printed and rethrown.
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Finds a unique file name based on the given base and extension in the
	 * given directory.
	 * 
	 * @return the uri
	 */
	private static String uniqueFileUri(String directory, String base,
			String extension) {
		int counter = 0;
		String name = base + extension;
		File file = new File(directory, name);
		while (file.exists()) {
			counter++;
			name = base + counter + extension;
			file = new File(directory, name);
		}
		return "file://" + directory + File.separator + name;
	}

	/**
	 * Copies the photo at the given position to the public pictures directory.
	 * 
	 * @return the file uri of the copy, or null if there is no photo
	 */

	private Uri exportPhoto(int position, boolean forWallpaper) {
		// getPhotoPath returns "" for an out-of-range position or a blank entry; then nothing is
		// exported and null is returned.
		String imagePath = getPhotoPath(position);
		Uri uri = null;
		File photoFile = null;
		if (imagePath != "") {
			uri = Uri.parse(imagePath);
			if (uri != null) {
				// The extension runs from the last dot onward, so "bear.png" gives ".png". For
				// wallpaper, the base name becomes "wallpaper" and the extension is kept, so
				// repeated exports become wallpaper.png, wallpaper1.png and so on.
				String fileName = uri.getLastPathSegment();
				String fileExtension = fileName.substring(fileName
						.lastIndexOf("."));
				if (forWallpaper) {
					if (fileName == null || fileName.equals("")) {
						fileName = "wallpaper";
						fileExtension = ".jpg";
					} else {
						fileExtension = fileName.substring(fileName
								.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || fileName.equals("")) {
						fileName = "image";
						fileExtension = ".jpg";
					}
				}
				File photoDir;
				// API 8 and later use the platform's public pictures directory, while older
				// versions build a Pictures path under external storage. Both add the same
				// app-named subfolder, which is created if absent.
				if (Build.VERSION.SDK_INT >= 8) {
					photoDir = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
									+ File.separator
									+ "Amistad y amor con ositos");
				} else {
					photoDir = new File(
							Environment.getExternalStorageDirectory()
									+ File.separator + "Pictures"
									+ File.separator
									+ "Amistad y amor con ositos");
				}
				if (!photoDir.exists()) {
					photoDir.mkdirs();
				}
				String destinationImagePath = photoDir.getAbsolutePath();
				if (destinationImagePath != null) {
					destinationImagePath = uniqueFileUri(destinationImagePath,
							fileName, fileExtension);
				}

				// create the destination uri to a file in the external storage
				// directory
				// copy the asset to the new file
				Uri exportUri = null;
				if (destinationImagePath != null) {
					exportUri = Uri.parse(destinationImagePath);
					if (exportUri != null) {
						photoFile = new File(exportUri.getPath());
					}
				}
				if (photoFile != null) {
					try {
						// openFd works only for assets stored uncompressed in the package. After
						// the copy, the media scanner broadcast lets the new file appear in the
						// media store that setAsWallpaper queries.
						AssetFileDescriptor fd = getResources().getAssets()
								.openFd(imagePath);
						copyAssetToFile(fd, photoFile);
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								exportUri));
						return exportUri;
					} catch (IOException e1) {
						e1.printStackTrace();
						photoFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
				return exportUri;
			}

		}
		return null;
	}

	/**
	 * Copies the asset into app-private files storage under a name made of the current time in
	 * milliseconds plus the original extension. The copy is wrapped in a content uri from
	 * FileProviderWrapper, using the package name plus ".provider" as the authority, and read
	 * permission is granted to the receiving app. Any exception during the copy or uri creation
	 * makes the result null, which callers treat as nothing to share.
	 */
	private Intent createShareIntent(int position) {
		Intent shareIntent = null;
		if (shareEnabled) {
			shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			String imagePath = getPhotoPath(position);

			if (imagePath != "") {
				// copy the asset to file for sharing
				String fileExtension = imagePath.substring(imagePath
						.lastIndexOf("."));
				String fileName = System.currentTimeMillis() + fileExtension;

				File photoFile = new File(getFilesDir(), fileName);
				try {
					InputStream is = getAssets().open(imagePath);
					int size = 0;
					byte[] buffer = new byte[1024];
					try {
						FileOutputStream fos = new FileOutputStream(photoFile);
						try {
							while ((size = is.read(buffer, 0, 1024)) > 0) {
								fos.write(buffer, 0, size);
							}
						} finally {
							fos.close();
						}
					} finally {
						is.close();
					}
					Uri photoUri = FileProviderWrapper.getUriForFile(
							getApplicationContext(), getPackageName()
									+ ".provider", photoFile);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM,
							photoUri);
				} catch (Exception e) {
					shareIntent = null;
				}
			} else {
				shareIntent = null;
			}
		}
		return shareIntent;
	}

	/**
	 * Wraps the share intent in a chooser titled share_using. The result is null when sharing is
	 * disabled or the intent could not be built.
	 */
	private Intent createShareChooser(int position) {
		Intent shareChooser = null;
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(position);
			if (shareIntent != null) {
				shareChooser = Intent.createChooser(shareIntent,
						getString(R.string.share_using));
			}
		}
		return shareChooser;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		// Caption state is controlled by the activity, not the fragments, in
		// order to
		// ensure that it is synchronized between the different fragments.
		if (menu != null) {
			if (!captionsEnabledByDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		// If we should support sharing, add the share action to the action
		// bar.
		if (shareEnabled) {
			// The share item is added in code rather than from the menu resource, and is always
			// shown in the action bar with a share icon.
			MenuItem item = menu.add(0, R.id.share, 0,
					R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.captions:
			// The current page fades to the new state. Every other page still held in
			// pageFragments changes without the fade.
			captionState = !captionState;
			int currentItem = pager.getCurrentItem();
			applyCaptionState(currentItem, captionState, true);
			// Pages that are not yet built, or already destroyed, have no live fragment in the
			// map; they pick up captionState when getItem builds them.
			for (int page = 0; page < this.pagerAdapter.getCount(); page++) {
				Fragment fragment = null;
				WeakReference<Fragment> ref = pagerAdapter.pageFragments
						.get(page);
				if (ref != null) {
					fragment = ref.get();
				}
				PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
				if (page != currentItem && frag != null)
					frag.setCaptionVisible(captionState, false);
			}
			return true;
		case R.id.set_as_wallpaper:
			// Setting the wallpaper waits on storage permission. ensureStoragePermission calls
			// setAsWallpaper directly when permission is already granted; otherwise
			// onRequestPermissionsResult does.
			ensureStoragePermission();
			return true;
		case R.id.share:
			// Shares the page currently shown; a null chooser means nothing is started.
			Intent shareChooser = createShareChooser(this.pager.getCurrentItem());
			if (shareChooser != null)
				startActivity(shareChooser);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Puts the gallery asset folder in front of the entry for this position in the photo files
	 * array. Returns "" for a negative or too-large position or an empty entry; for example,
	 * position 5 of a 5-entry array gives "".
	 */
	private String getPhotoPath(int position) {
		String rc = "";
		Resources res = getResources();
		String[] imageFiles = res
				.getStringArray(R.array.Gallery197182_photo_files);
		if (position >= 0 && position < imageFiles.length
				&& !"".equals(imageFiles[position])) {
			rc = "Gallery197182/gallery_946650_616791_197182/"
					+ imageFiles[position];
		}
		return rc;
	}

	/**
	 * If permission is missing and the system says a rationale is due, a dialog explains why, and
	 * only OK sends the request; Cancel does nothing. Otherwise the request goes out directly with
	 * code 2. If permission is already granted, the current page is set as the wallpaper straight
	 * away.
	 */
	private void ensureStoragePermission() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(
									Gallery197182_Content.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									permissionRequestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							break;
						}
					}
				};
				AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message)
						.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create();
				dialog.show();
			} else {
				ActivityCompat.requestPermissions(
						this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						2);
			}
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}

	}

	/**
	 * On API 9 and later, or when WallpaperFallback prefers a chooser, the photo is exported and
	 * an ACTION_ATTACH_DATA chooser is started in a new task. If no activity can handle it,
	 * WallpaperFallback is launched when available; otherwise the asset stream goes straight to
	 * WallpaperManager. Below API 9 without that preference, only the direct WallpaperManager
	 * route is used.
	 */
	private void setAsWallpaper(int position) {
		if (!wallpaperEnabled) {
			return;
		}

		if (Build.VERSION.SDK_INT >= 9 || WallpaperFallback.isChooserPreferred()) {
			if (wallpaperEnabled) {
				String imagePath = getPhotoPath(position);
				if (imagePath != "") {
					// we need to copy the asset from the apk to an external
					// storage directory
					Uri uri = exportPhoto(position, wallpaperEnabled);

					// The empty-path check above rules out exportPhoto's null return for an empty
					// path.
					File destinationFile = new File(uri.getPath());
					String destinationFilePath = destinationFile
							.getAbsolutePath();
					Uri mediaUri = null;

					// resolve the path reference to the media store uri
					Cursor c = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media._ID }, "_data=? ",
							new String[] { destinationFilePath }, null);
					if (c != null && c.moveToFirst()) {
						int id = c.getInt(c
								.getColumnIndex(MediaStore.Images.Media._ID));
						mediaUri = Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(id));
					} else {
						if (destinationFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA,
									destinationFilePath);
							mediaUri = getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											values);
						}
					}
					if (c != null) {
						c.close();
					}
					// The chooser lists every app that can accept the image as attached data; the
					// read and write grants let the chosen app open the media uri.
					if (mediaUri != null) {
						Intent setWallpaperIntent = new Intent(
								Intent.ACTION_ATTACH_DATA);
						setWallpaperIntent.setDataAndType(mediaUri,
								"image/*");
						setWallpaperIntent.putExtra("mimeType",
								"image/*");
						setWallpaperIntent
								.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
										| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						// create a chooser to show all the activities that
						// can handle the intent
						Intent chooser = Intent
								.createChooser(setWallpaperIntent,
										getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException e1) {
							// starting this activity failed, launch fallback
							// (should there be one)
							if (WallpaperFallback.isAvailable()) {
								WallpaperFallback.launch(this);
							} else {
								try {
									if (imagePath != "") {

										// The flag is set before setStream so the
										// wallpaper-changed broadcast that follows shows the
										// success toast; it is reset on an IOException.
										wallpaperPending = true;
										InputStream in;
										in = getResources().getAssets().open(
												imagePath);
										WallpaperManager wm = WallpaperManager
												.getInstance(this);
										try {
											wm.setStream(in);
										} finally {
											in.close();
										}
										getActivityTitleForAnalytics();
									}
								} catch (IOException e) {
									wallpaperPending = false;
									Toast.makeText(this,
											R.string.failed_to_set_wallpaper,
											Toast.LENGTH_LONG).show();
								} catch (NullPointerException e) {
									// ignored
								}
							}
						}

					}
				}

			}

		} else {
			// Older route: the asset stream goes directly into WallpaperManager, with no export
			// and no chooser.
			String imagePath = getPhotoPath(position);
			if (imagePath != "") {

				try {
					// set the wallpaper directly using the old api
					wallpaperPending = true;
					InputStream in;
					in = getResources().getAssets().open(imagePath);
					WallpaperManager wm = WallpaperManager.getInstance(this);
					try {
						wm.setStream(in);
					} finally {
						in.close();
					}
					getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
				}
			}

		}

	}

	/**
	 * instantiateItem returns the existing fragment for the position, or builds one through
	 * getItem, and refreshes the adapter's weak map. Positions outside 0 to count-1 are ignored,
	 * which covers position+1 past the last page in onPageScrolled.
	 */
	private void applyCaptionState(int position,
			boolean captionState,
			boolean animate) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter
					  .instantiateItem(pager, position);
			if (fragment != null) {
				fragment.setCaptionVisible(captionState, animate);
			}
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While scrolling, the page at position and the one to its right can both be visible, so
		// both get the current caption state without a fade.
		applyCaptionState(position, captionState, false);
		applyCaptionState(position + 1, captionState, false);
	}

	@Override
	public void onPageSelected(int position) {
		pager.activePage = null;
		applyCaptionState(position, captionState, false);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Code 2 matches the request from ensureStoragePermission. On a grant, the page current
		// when the result arrives becomes the wallpaper; other codes go to the superclass.
		switch (requestCode) {
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(pager.getCurrentItem());
			}
			break;
		}

		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);

		}
	}

	/**
	 * Context items are told apart by group, 1 for wallpaper and 3 for share, and each uses item
	 * id 0; onContextItemSelected dispatches on the group id.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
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
	public boolean onContextItemSelected(MenuItem item) {
		// Group 2 is consumed without any action; unknown groups go to the superclass.
		int p = pager.getCurrentItem();
		if (p != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					ensureStoragePermission();
				}
				break;
			case 2:
				break;
			case 3:
				if (shareEnabled) {
					Intent intent = createShareChooser(p);
					if (intent != null)
						startActivity(intent);
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Builds one PhotoViewerFragment per photo from three parallel string arrays (files, titles,
	 * captions) indexed by position. Each live fragment is recorded in pageFragments through weak
	 * references, so the activity can reach visible pages without keeping them alive. As a
	 * FragmentStatePagerAdapter, it destroys off-screen fragments and keeps their saved state.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Keys are page positions. Entries are replaced in instantiateItem and cleared, not
		 * removed, in destroyItem, so a lookup can return a reference whose target is null.
		 */
		Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The count is read from the resource on each call and equals the number of photo file
			// entries.
			Resources res = getResources();
			String[] imageFiles = res.getStringArray(R.array.Gallery197182_photo_files);
			return imageFiles.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = pageFragments.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public Fragment getItem(int position) {
			Resources res = getResources();
			if (res != null) {
				String[] imageFiles = res
						.getStringArray(R.array.Gallery197182_photo_files);
				String[] headings = res
						.getStringArray(R.array.Gallery197182_photo_titles);
				String[] captions = res
						.getStringArray(R.array.Gallery197182_photo_captions);
				if (imageFiles != null && headings != null && captions != null) {
					return PhotoViewerFragment
							.newInstance("Gallery197182/gallery_946650_616791_197182/"
									+ imageFiles[position],
									headings[position],
									captions[position],
									captionState,
									imageCache);
				}
			}
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Runs for both new and reused fragments; the old reference at this position is
			// cleared before the new one is stored.
			Object o = super.instantiateItem(container, position);
			if (o != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) o;
				WeakReference<Fragment> ref = pageFragments.get(position);
				if (ref != null) {
					ref.clear();
				}
				pageFragments.put(position, new WeakReference<Fragment>(
						fragment));
			}
			return o;
		}
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * A single static checker shared by every instance of this activity.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout),
				AdPlacement.CONTENT);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onCreate, so no toast is delivered after the
		// activity is destroyed.
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}
}
