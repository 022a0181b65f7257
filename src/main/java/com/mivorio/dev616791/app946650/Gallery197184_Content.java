/*
 * Shows a swipeable pager of photos stored as app assets, with each page's file name, title and
 * caption taken from three string-array resources at the same index. The adapter creates a
 * PhotoViewerFragment per page and keeps weak references by position, so that a caption toggle,
 * held here in captionState and saved across recreation, can reach every page still in memory. The
 * options and context menus lead either to sharing, which copies the asset into private storage
 * and offers it through a FileProvider Uri, or to setting the wallpaper. The wallpaper path first
 * checks the storage permission, then either streams the asset to WallpaperManager or exports it
 * to public Pictures and opens an ACTION_ATTACH_DATA chooser. A receiver, registered in onCreate
 * and unregistered in onDestroy, shows a success toast for a wallpaper change only while a direct
 * set is pending.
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
import android.provider.MediaStore.Images.Media;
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
import android.view.MenuInflater;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery197184_Content extends MivorioActivity implements ViewPager.OnPageChangeListener{
	/**
	 * Static, so one checker serves every instance of this activity; isParentReachable is its only
	 * caller here.
	 */
	private final static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	/**
	 * FragmentStatePagerAdapter can destroy and later rebuild page fragments, so this subclass
	 * also records which fragment currently backs each position.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter{
		/**
		 * Keyed by pager position. Destroyed pages have their reference cleared but keep their
		 * key, so a lookup can yield a reference whose get() returns null, and callers must check
		 * for that.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		public PhotoPagerAdapter(FragmentManager fm){
			super(fm);
		}
		@Override
		public Fragment getItem(int index){
			// Returns null when the resources or any of the arrays are missing. The same index is
			// read from all three arrays, so titles and captions need at least as many entries as
			// the file array that getCount uses.
			Fragment retVal = null;
			Resources resources = Gallery197184_Content.this.getResources();
			if(resources != null){
				String[] assetNames = resources.getStringArray(R.array.Gallery197184_photo_files);
				String[] titles = resources.getStringArray(R.array.Gallery197184_photo_titles);
				String[] captions = resources.getStringArray(R.array.Gallery197184_photo_captions);
				if(assetNames != null && titles != null && captions != null){
					// The path prefix must match the one in getPhotoAssetPath. Passing the current
					// captionState means a page built after a toggle already shows the current
					// state. For index 2 with file "b.jpg", the asset is the prefix followed by
					// "b.jpg".
					retVal = PhotoViewerFragment.newInstance("Gallery197184/gallery_946650_616791_197184/".concat(assetNames[index]), titles[index], captions[index], captionState, imageCache);
				}
			} 
			return retVal;
		}
		@Override
		public int getCount(){
			// The page count comes only from the file-name array.
			return Gallery197184_Content.this.getResources().getStringArray(R.array.Gallery197184_photo_files).length;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			// The reference is cleared but its map entry stays. The captions loop in
			// onOptionsItemSelected then finds null and skips that position.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if(fragmentRef != null){
				fragmentRef.clear();
			}
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position){
			// The base class returns the fragment it already holds for this position, or calls
			// getItem to make one. Because updateFragmentState also calls this method, each call
			// refreshes the stored weak reference. The cast expects every page to be a
			// PhotoViewerFragment.
			Object retVal = super.instantiateItem(container, position);
			if(retVal != null){
				PhotoViewerFragment fragment = (PhotoViewerFragment)retVal;
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if(fragmentRef != null){
					fragmentRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return retVal;
		}
	}
	int lastPosition = -1; 
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	/**
	 * When useIntentIndex is true, onCreate opens the pager at the "index_position" extra of the
	 * launching intent.
	 */
	private boolean useIntentIndex,
		//This build supports setting the wallpaper
		wallpaperEnabled,
		//This build supports sharing photos
		shareEnabled,
		//This build supports photo captions
		captionsEnabled;
	/**
	 * Set to 2 by checkStoragePermission and read later by the rationale dialog's listener.
	 * onRequestPermissionsResult matches the literal 2, so the two must agree.
	 */
	private int permissionRequestCode;
	private ImageCache imageCache;
	/**
	 * Created in the constructor so that onCreate registers, and onDestroy unregisters, the same
	 * instance.
	 */
	private final BroadcastReceiver wallpaperReceiver;
	/**
	 * wallpaperPending is set just before a direct WallpaperManager.setStream and cleared on
	 * failure or by the receiver. captionState is the caption visibility applied to every page.
	 */
	private boolean wallpaperPending,
		captionState;
	public Gallery197184_Content(){
		super();
		useIntentIndex = true;
		// Evaluated once, when the instance is constructed.
		wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
		shareEnabled = true;
		captionsEnabled = true;
		wallpaperReceiver = new WallpaperChangeReceiver();
		wallpaperPending = false;
		// Only a starting value; onCreate replaces it before the adapter exists.
		captionState = captionsEnabled;
		imageCache = null;
	}
	@Override
	public void onPageScrollStateChanged(int state){}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
		// During a swipe both the current page and the next one are on screen, so both get the
		// caption state. position + 1 past the last page is dropped by the range check in
		// updateFragmentState.
		updateFragmentState(position, captionState, false);
		updateFragmentState(position + 1, captionState, false);
	}
	@Override
	public void onPageSelected(int position){
		// Clears the pager's activePage and then applies the caption state to the page just
		// selected.
		viewPager.activePage = null;
		updateFragmentState(position, captionState, false);
	}
	@Override
	protected String getActivityTitleForAnalytics(){
		return this.getString(R.string.Gallery197184_activity_title);
	}
	@Override
    protected String getActivityTypeForAnalytics(){
		return "Photo";
	}
	@Override
    protected int getDetailOverridesResId(){
		// Swaps each unpinned detail style for its pinned counterpart; any other style id is
		// returned unchanged.
		int retVal = super.getDetailOverridesResId();
		//Check for the "pinned" version of the original style
		if(retVal == R.style.DetailOverrides_UnpinnedWithBackgroundImage){
			retVal = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if(retVal == R.style.DetailOverrides_UnpinnedNoImage){
			retVal = R.style.DetailOverrides_PinnedNoImage;
		}
		return retVal;
	}
	@Override
	protected boolean getHandleCustomWindowColor(){
		return false;
	}
	@Override
	public String[] getParentClassNamesArray(){
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	@Override
    protected boolean isDetailActivity(){
		return true;
	}
	@Override
	protected boolean isParentReachable(){
		// Delegates to the shared static checker with the "material" key.
		return parentChecker.isReachable(this, "material");
	}
	@Override
    protected boolean isToolbarEnabled(){
		return true;
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	@Override
    public boolean onContextItemSelected(MenuItem item){
		boolean retVal = false;
		// The group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Both cases
		// consume the event even when the feature is off, so it is not passed to the superclass.
		int idx = viewPager.getCurrentItem();
		if(idx != -1){
			switch(item.getGroupId()){
			case 1:
				//Set as wallpaper
				if(wallpaperEnabled){
					// The wallpaper is set either now or from onRequestPermissionsResult,
					// depending on whether the permission is already granted.
					checkStoragePermission();
				}
				retVal = true;
				break;
			case 2:
				//Not added to the menu
				retVal = true;
				break;
			case 3:
				//Share
				if(shareEnabled){
					// A null chooser means the asset copy failed, and nothing is launched.
					Intent sIntent = createShareChooser(idx);
					if(sIntent != null){
						startActivity(sIntent);
					}
				}
				retVal = true;
				break;
			default:
				retVal = super.onContextItemSelected(item);
			}
		} else{
			retVal = super.onContextItemSelected(item);
		}
		return retVal;
	}
	/** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery197184_activity_title);
		// A saved bundle without the key gives true. This must run before the adapter is created,
		// because getItem reads captionState for every new page.
		captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
		// Obtained before the adapter exists, because getItem hands this cache to each new
		// fragment.
		imageCache = ImageCache.getInstance(this);
		IntentFilter wFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, wFilter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts a 16dp gap between pages to pixels; at a display density of 2.0 this gives 32
        // px.
        viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // A missing extra or a value of -1 leaves the pager on its first page. Any other value is
        // applied without animation.
        if(useIntentIndex){
			Bundle extras = this.getIntent().getExtras();
			int itemIndex = -1;
			if(extras != null){
				itemIndex = extras.getInt("index_position", -1);
			}
			if(itemIndex != -1){
				viewPager.setCurrentItem(itemIndex, false);
			}
        }
        // onDelayedAdLoad repeats this same call into the same container.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if(this.wallpaperEnabled){
			// Item id 0 in both entries. Only the group id tells the two entries apart in
			// onContextItemSelected.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if(this.shareEnabled){
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if(menu != null){
			// Items for disabled features are removed from the inflated menu, so they can never
			// reach onOptionsItemSelected.
			if(!captionsEnabled){
				menu.removeItem(R.id.captions);
			}
			if(!this.wallpaperEnabled){
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if(this.shareEnabled){
			// Uses the R.id.share id so that the share case in onOptionsItemSelected matches this
			// added item.
			MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if(share != null){
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(share != null){
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onDelayedAdLoad(){
    	super.onDelayedAdLoad();
    	AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Paired with the registration in onCreate, so the same receiver is never unregistered
        // twice.
        unregisterReceiver(wallpaperReceiver);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
	    boolean retVal = false;
	    switch(item.getItemId()){
	    // The current page's caption animates, while other live pages change at once. Pages built
	    // later pick up the new state through getItem.
	    case R.id.captions:
	    	//Maintain the caption state here
	    	captionState = !captionState;
	    	//Update the current fragment with animation
	    	int curIndex = viewPager.getCurrentItem();
	    	updateFragmentState(curIndex, captionState, true);
	    	//Update any other fragments held in memory
	    	for(int i = 0;i < pagerAdapter.getCount();++i){
	    		Fragment held = null;
	    		WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
	    		if(fragmentRef != null){
	    			held = fragmentRef.get();
	    		}
	    		PhotoViewerFragment fragment = (PhotoViewerFragment)held;
	    		if(i != curIndex && fragment != null){
	    			fragment.setCaptionVisible(captionState, false);
	    		}
	    	}
	    	retVal = true;
    		break;
	    // Uses the same permission-gated path as the context menu entry.
	    case R.id.set_as_wallpaper:
        	checkStoragePermission();
        	retVal = true;
            break;
	    case R.id.share:
        	int idx = viewPager.getCurrentItem();
        	Intent sendIntent = createShareChooser(idx);
        	if(sendIntent != null){
        		startActivity(sendIntent);
        	}
        	retVal = true;
			break;
        default:
        	retVal = super.onOptionsItemSelected(item);
	    }
        return retVal;
    }
    @Override
    protected void onPause(){
    	super.onPause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
    	// Only request code 2 is handled here. A grant sets the wallpaper from whatever page is
    	// current when the result arrives, and a denial does nothing.
    	if(requestCode == 2){
    		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
    			setPhotoAsWallpaper(viewPager.getCurrentItem());
    		}
    	} else{
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	}
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
    	if(savedInstanceState != null){
    		// Uses the same key and default as onCreate.
    		captionState = savedInstanceState.getBoolean("CaptionState", true);
    	}
    	super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onResume(){
    	super.onResume();
    }
    @Override
    public void onSaveInstanceState(Bundle outState){
    	// The key must match the reads in onCreate and onRestoreInstanceState.
    	super.onSaveInstanceState(outState);
    	if(outState != null){
        	outState.putBoolean("CaptionState", captionState);
    	}
    }
    @Override
    protected void onStart(){
		super.onStart();
	}
	@Override
    protected void onStop(){
		super.onStop();
	}
	@Override
	protected void setContentView(){
		// The layout must contain a PhotoViewPager with id pager and a LinearLayout with id
		// contentAdLayout, or the casts in onCreate fail.
		setContentView(R.layout.photo_main);
	}
	/**
	 * Builds a send intent for the specified photo.
	 * @param position Position of the photo in the pager to share
	 */
	private Intent buildShareIntent(int position){
		// Returns null when sharing is off, when there is no asset path, or when any step of the
		// copy fails.
		Intent retVal = null;
		if(shareEnabled){
			retVal = new Intent(Intent.ACTION_SEND);
			retVal.setType("image/*");
			//Get the photo's filename and copy it to the FileProvider accessible location, identifying
			//its Uri instead of trying to pass an SD card Uri to the other app
			String assetPath = getPhotoAssetPath(position);
			if(assetPath != ""){
				int dotIndex = assetPath.lastIndexOf(".");
				String fileExtension = assetPath.substring(dotIndex);
				// The copy is named after the current time in milliseconds and keeps the asset's
				// extension. For "x.jpg" at time 12345, the copy is "12345.jpg".
				String fileName = String.valueOf(System.currentTimeMillis()).concat(fileExtension);
				File localFile = new File(this.getFilesDir(), fileName);
				try{
					InputStream assetStream = this.getAssets().open(assetPath);
					byte[] buffer = new byte[1024];
					int length;
					try{
						FileOutputStream fos = new FileOutputStream(localFile);
						try{
							// Copies in 1 KB chunks until read returns 0 or -1. Both streams are
							// closed in finally blocks even if the copy throws.
							while((length = assetStream.read(buffer, 0, 1024)) > 0){
								fos.write(buffer, 0, length);
							}
						} finally{
							fos.close();
						}
					} finally{
						assetStream.close();
					}
	 
					//Get a URI for this file
					Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), this.getPackageName().concat(".provider"), localFile);
					retVal.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					//Add the filename to the intent
					retVal.putExtra(Intent.EXTRA_STREAM, contentUri);
				} catch(Exception ex){
					retVal = null;
				}
			} else{
				retVal = null;
			}
		}
		return retVal;
	}
	/**
	 * Builds a chooser for sharing the specified photo to another app.
	 * @param position Position of the photo in the pager to share
	 */
	private Intent createShareChooser(int position){
		Intent retVal = null;
		if(this.shareEnabled){
			retVal = buildShareIntent(position);
			if(retVal != null){
				// Wraps the send intent in a chooser titled with share_using, so the user picks
				// the target app.
				retVal = Intent.createChooser(retVal, getString(R.string.share_using));
			}
		}
		return retVal;
	}
	private static String buildUniqueFileUri(String path, String root, String ext){
		String temp = root.concat(ext);
		File test = new File(path, temp);
		int tempNum = 0;
		while(test.exists()){
			tempNum++;
			temp = root.concat(String.valueOf(tempNum)).concat(ext);
			test = new File(path, temp);
		}
		return "file://".concat(path).concat(File.separator).concat(temp);
	}
	/**
	 * Copies in 8 KB chunks until read returns -1. IOExceptions are logged and rethrown, so the
	 * caller can delete the partial target.
	 */
	private static void copyAssetToFile(AssetFileDescriptor source, File target) throws IOException{
		BufferedInputStream sourceStream = null;
    	BufferedOutputStream destStream = null;
    	byte[] buffer = new byte[8192];
		try {
			sourceStream = new BufferedInputStream(source.createInputStream());
			destStream = new BufferedOutputStream(new FileOutputStream(target));
	    	int readByteCount;
	    	while((readByteCount = sourceStream.read(buffer))!= -1){
	    	 destStream.write(buffer, 0, readByteCount);
	    	}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally{
			try{
				if(sourceStream != null){
					sourceStream.close();
				}
				if(destStream != null){
					destStream.close();
				}
			} catch(IOException ioEx){
				ioEx.printStackTrace();
				throw ioEx;
			}
		}
	}
	/**
	 * Exports the specified photo to a public Pictures folder under a unique file name. On API level 8+
	 * uses the folder given by Environment.getExternalStoragePublicDirectory(), otherwise
	 * a Pictures folder on external storage.
	 * @param position Position of the photo in the pager to export
	 * @param asWallpaper Whether to export the photo as a wallpaper (file name "wallpaper")
	 * @return Returns a file URI for the exported photo
	 */
	private Uri exportPhotoToPictures(int position, boolean asWallpaper){
		// Returns null only when there is no asset path.
		Uri retVal = null;
		String assetPath = getPhotoAssetPath(position);
		if(assetPath != ""){
			Uri assetUri = Uri.parse(assetPath);
			if(assetUri != null){
			    String assetFN = assetUri.getLastPathSegment();
			    int dotIndex = assetFN.lastIndexOf(".");
			    String fileExtension = assetFN.substring(dotIndex);
			    String fileNameRoot;
			    // For a wallpaper export of "cat.png", the root is "wallpaper" and the extension
			    // ".png", so buildUniqueFileUri yields wallpaper.png or wallpaperN.png.
			    if(asWallpaper){
			    	if(assetFN == null || "".equals(assetFN)){
			    		//Fall back to a default value
			    	    assetFN = "wallpaper.jpg";
					}
					dotIndex = assetFN.lastIndexOf(".");
				    fileExtension = assetFN.substring(dotIndex);
				    fileNameRoot = "wallpaper";
			    } else{
			    	if(assetFN == null || "".equals(assetFN)){
			    		//Fall back to a default value
			    	    assetFN = "image";
			    	    fileExtension = ".jpg";
					}
				    fileNameRoot = assetFN;
			    }
				File extDir;
				// API level 8 and above uses the platform's public Pictures directory. Either way,
				// a subfolder is created if it does not exist.
				if(Build.VERSION.SDK_INT >= 8){
					extDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator.concat("Amistad y amor con ositos"));
				} else{
					extDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Amistad y amor con ositos");
				}
			    if(!extDir.exists()){
			        extDir.mkdirs();
			    }
				String targetPath = extDir.getAbsolutePath();
	            String targetUriPath = null;
				if(targetPath != null){
					targetUriPath = buildUniqueFileUri(targetPath, fileNameRoot, fileExtension);
				}
				Uri targetUri = targetUriPath != null ? Uri.parse(targetUriPath) : null;
				// The file is rebuilt from the path of the file Uri, so the copy lands exactly
				// where the Uri points.
				File targetFile = targetUri != null ? new File(targetUri.getPath()) : null;
				if(targetFile != null){
					try{
						// openFd only works for assets stored uncompressed in the APK. A failed
						// copy is deleted and reported, and the Uri returned then names no file.
						copyAssetToFile(this.getResources().getAssets().openFd(assetPath), targetFile);
					    //Tell the media scanner about the new file so that it is immediately available to the user.
					    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
					} catch(IOException ex){
			    		ex.printStackTrace();
			    		targetFile.delete();
			    		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			    	}
				}
				retVal = targetUri;
			}
		}
		return retVal;
	}
	private void checkStoragePermission(){
		// Stored before either request path so that the dialog listener, which runs later, uses
		// the same code.
		this.permissionRequestCode = 2;
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if(permissionCheck != PackageManager.PERMISSION_GRANTED){
			//Permission isn't granted
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				//The user has previously denied the permission so show a rationale about why the permission is needed
				String msg = this.getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener dlgClickListener = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						switch(which){
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery197184_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery197184_Content.this.permissionRequestCode);
							break;
						}
					}
				};
				new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, dlgClickListener).setNegativeButton(android.R.string.cancel, dlgClickListener).create().show();
			} else{
				//Request the permission
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else{
			//The wallpaper can be set
			setPhotoAsWallpaper(viewPager.getCurrentItem());
		}
	}
	/**
	 * Returns "" when the position is out of range or the array entry is empty. Every caller
	 * checks for "" before opening an asset. Position 0 with entry "x.jpg" gives the prefix
	 * followed by "x.jpg".
	 */
	private String getPhotoAssetPath(int position){
		String retVal = "";
		String[] assetNames = getResources().getStringArray(R.array.Gallery197184_photo_files);
		if(position >= 0 && position < assetNames.length && !"".equals(assetNames[position])){
			retVal = "Gallery197184/gallery_946650_616791_197184/".concat(assetNames[position]);
		}
		return retVal;
	}
	/**
	 * Sets the specified photo as the device wallpaper, either directly through the WallpaperManager
	 * or by exporting it to the public Pictures folder and offering an ACTION_ATTACH_DATA chooser.
	 * @param position Position of the photo in the pager to set as wallpaper 
	 */
	private void setPhotoAsWallpaper(int position){
		if(this.wallpaperEnabled){
			//Set wallpaper in legacy fashion
			if(Build.VERSION.SDK_INT < 9 && !WallpaperFallback.isChooserPreferred()){
				String assetPath = getPhotoAssetPath(position);
				if(assetPath != ""){
					try{
						wallpaperPending = true;
						InputStream is = this.getResources().getAssets().open(assetPath);
						try{
							WallpaperManager.getInstance(this).setStream(is);
						} finally{
							is.close();
						}
						this.getActivityTitleForAnalytics();
					} catch(IOException ex){
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if(wallpaperEnabled){
				//Set wallpaper through an ACTION_ATTACH_DATA chooser
				String assetPath = getPhotoAssetPath(position);
				if(assetPath != ""){
			    	// wallpaperEnabled is true in this branch, so the exported file name uses the
			    	// "wallpaper" root.
			    	Uri publicUri = exportPhotoToPictures(position, wallpaperEnabled);
					File file = new File(publicUri.getPath());
					String filePath = file.getAbsolutePath();
			        //Look up the exported file in the media store or register it there
					Uri mediaUri = null;
					// Finds the exported file's media store row by its DATA path. If there is no
					// row but the file exists, a new row is inserted. The cursor is closed in both
					// cases.
					Cursor c = this.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
					        new String[]{Media._ID}, Media.DATA + "=? ",
					        new String[]{filePath}, null);
					if(c != null && c.moveToFirst()){
					    int id = c.getInt(c.getColumnIndex(Media._ID));
					    mediaUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if(file.exists()){
					    ContentValues values = new ContentValues();
					    values.put(Media.DATA, filePath);
					    mediaUri = this.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
					}
					if(c != null){
						c.close();
					}
					// With no media store Uri, no chooser is shown; a failed copy was already
					// reported by the export.
					if(mediaUri != null){
						//Set the photo as the desired wallpaper
		    	        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
		    	        setAsIntent.setDataAndType(mediaUri, "image/*");
		    	        setAsIntent.putExtra("mimeType", "image/*");
		    	        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		    	        Intent chooser = Intent.createChooser(setAsIntent, this.getString(R.string.set_as_chooser_title));
		    	        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	        this.getActivityTitleForAnalytics();
		    	    	try{
		    	        	this.startActivity(chooser);
		    	        } catch(ActivityNotFoundException ex){
							if(WallpaperFallback.isAvailable()){
								WallpaperFallback.launch(this);
							} else{
								try{
									if(assetPath != ""){
										try{
											wallpaperPending = true;
											InputStream is = this.getResources().getAssets().open(assetPath);
											try{
												WallpaperManager.getInstance(this).setStream(is);
											} finally{
												is.close();
											}
											this.getActivityTitleForAnalytics();
										} catch(IOException ex2){
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch(NullPointerException npEx){
									//Ignored
								}
							}
		    	        }
					}
				}
			}
		}
	}
	/**
	 * Ignores indexes outside 0 to count - 1. instantiateItem returns the live fragment or builds
	 * one, and it also refreshes the adapter's weak reference.
	 */
	private void updateFragmentState(int index, boolean bShowCaption, boolean bAnimate){
		if(index >= 0 && index < pagerAdapter.getCount()){
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);
			if(fragment != null){
				fragment.setCaptionVisible(bShowCaption, bAnimate);
			}
		}
	}
    /**
     * A non-static inner class, so it reads and clears the activity's wallpaperPending. Wallpaper
     * changes made while no direct set is pending show no toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver{
    	@Override
		public void onReceive(Context context, Intent intent){
    		if(wallpaperPending){
	    		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
	    		wallpaperPending = false;
    		}
		}
    }
}
