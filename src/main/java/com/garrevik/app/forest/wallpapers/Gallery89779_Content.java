package com.garrevik.app.forest.wallpapers;

import android.Manifest;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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

/**
 * Shows the gallery photos in a swipeable pager with set-as-wallpaper, share and caption toggling
 * from the options and context menus. The wallpaper action first checks WRITE_EXTERNAL_STORAGE
 * because the photo is copied to public storage before it is handed to another app.
 */
public class Gallery89779_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Helper used to decide whether the parent activity is reachable
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

	/**
	 * Position of the current item
	 */
	int currentPosition = -1;

	/**
	 * The adapter used for displaying photos
	 */
	PhotoPagerAdapter pagerAdapter;

	/**
	 * The pager
	 */
	PhotoViewPager pager;

	private boolean restorePositionEnabled = true;
	/**
	 * Read once when the activity is constructed. The menus, the context menu handler and both
	 * wallpaper paths all test this same field.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * When false, the captions menu item is removed, and it is the default for captionsVisible
	 * when there is no saved state.
	 */
	private boolean captionsAvailable = false;

	/**
	 * ImageLoader handed to the photo fragments
	 */
	private ImageLoader imageLoader = null;

	/**
	 * Request code used for the storage permission request
	 */
	private int permissionRequestCode;

	/**
	 * Exports a photo to the "Pictures" directory.
	 *
	 * @param index the index of the photo to export
	 * @param addWallpaperPrefix whether or not to save the file under the name "wallpaper"
	 * @return the file:// uri of the exported photo, or null if there is no photo at the given index
	 */
	private Uri exportPhoto(int index, boolean addWallpaperPrefix) {
		Uri exportedPhotoUri = null;

		String photoPath = getPhotoAssetPath(index);

		// getPhotoAssetPath returns "" for an index with no photo. In that case nothing is
		// exported and null is returned.
		if (photoPath != "") {
			Uri photoUri = Uri.parse(photoPath);

			if (photoUri != null) {
				String fileName = photoUri.getLastPathSegment();
				// The extension includes the dot, e.g. "forest.jpg" gives ".jpg". A name with no dot has none.
				String fileExtension = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";

				// Wallpapers are saved as "wallpaper" with the original extension; other photos keep their name
				String baseName = fileName;
				// The only caller passes true, so exports are named "wallpaper" plus the
				// extension, e.g. "wallpaper.jpg", or "wallpaper1.jpg" once that name is taken.
				if (addWallpaperPrefix) {
					if (fileName != null && !"".equals(fileName)) {
						fileExtension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
						baseName = "wallpaper";
					} else {
						baseName = "wallpaper";
						fileExtension = ".jpg";
					}
				} else if (fileName == null || "".equals(fileName)) {
					baseName = "image";
					fileExtension = ".jpg";
				}

				// Use standard Picture directory, including "device-agnostic" version of getExternalStoragePublicDirectory
				File storageDir;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { // FROYO = 2.2, and getExternalStoragePublicDirectory was added here
					storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Forest Wallpapers");
				} else {
					storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Forest Wallpapers");
				}

				// The directory must exist before uniqueFileUri probes it and before
				// copyAssetToFile opens an output stream inside it.
				if (!storageDir.exists()) {
					storageDir.mkdirs();
				}

				// Pick a file name that is not taken yet
				String dirPath = storageDir.getAbsolutePath();
				String fileUri = null;
				if (dirPath != null) {
					fileUri = uniqueFileUri(dirPath, baseName, fileExtension);
				}

				File newFile = null;
				Uri tempUri = null;
				if (fileUri != null) {
					tempUri = Uri.parse(fileUri);
					if (tempUri != null) {
						newFile = new File(tempUri.getPath());
					}
				}

				// Do not assume asset is a file; therefore, use the "copy from asset" file technique
				if (newFile != null) {
					try {
						// openFd only works for assets stored uncompressed in the APK, otherwise
						// it throws. On an IOException the partial copy is deleted, so the media
						// store lookup finds no file to offer.
						copyAssetToFile(getResources().getAssets().openFd(photoPath), newFile);

						// Ask the media scanner to index the new file
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, tempUri));
					} catch (IOException e) {
						e.printStackTrace();
						newFile.delete();
					}
				}

				exportedPhotoUri = tempUri;
			}
		}

		return exportedPhotoUri;
	}

	/**
	 * Looks up the media store entry for the given file.  If there is none and the file exists, an entry is inserted.
	 *
	 * @param context the context, used to get the media library
	 * @param file the file to check for in the media index
	 * @return the content uri of the media library entry, or null if there isn't one and none could be inserted
	 */
	private static Uri findOrInsertMediaUri(Context context, File file) {
		// Media store rows are matched by their DATA column, which holds the absolute file path.
		String absolutePath = file.getAbsolutePath();
		Uri idUri = null;

		// Query the media store for an entry of this file
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { absolutePath }, null);

		// Only the first matching row is used; its id is appended to the images content uri, e.g.
		// id 42 gives ".../images/media/42".
		if (cursor != null && cursor.moveToFirst()) { // if the query was successful and an item exists, return it
			int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int id = cursor.getInt(idIndex);

			Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			idUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
		} else {

			// A row is inserted only for a file that exists; the values carry just the path. A
			// failed insert leaves the result null.
			if (file.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, absolutePath);
				ContentResolver contentResolver = context.getContentResolver();

				Uri inserted = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				if (inserted != null) {
					idUri = inserted;
				}
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return idUri;
	}

	/**
	 * Creates a unique file name from a provided baseName.  If a provided baseName exists, it tries
	 * names in an increasing consecutive sequence (e.g. "base1", "base2",...)
	 *
	 * @param baseDir the path
	 * @param baseName the base name
	 * @param baseExtension the file extension
	 * @return the file:// uri of the resulting file
	 */
	private static String uniqueFileUri(String baseDir, String baseName, String baseExtension) {

		// Append the extension
		String fileName = baseName + baseExtension;

		// Check to see if the file exists
		File potential = new File(baseDir, fileName);
		// The plain name is used when it is free, e.g. "wallpaper.jpg".
		if (!potential.exists()) {
			return "file://" + baseDir + File.separator + fileName;
		}

		// If the file exists, find another file that doesn't exist by appending an increasing number to the base name
		int conflictCount = 0;
		String numberedBaseName = fileName;
		// Numbering starts at 1 and goes up until a free name is found: "wallpaper1.jpg",
		// "wallpaper2.jpg", and so on.
		while (potential.exists()) {
			conflictCount++;
			numberedBaseName = baseName + conflictCount + baseExtension;

			potential = new File(baseDir, numberedBaseName);
		}

		return "file://" + baseDir + File.separator + numberedBaseName;
	}

	/**
	 * Checks for storage permission, and prompts the user if necessary
	 */
	private void checkStoragePermission() {

		// Must equal the case in onRequestPermissionsResult. The direct request below passes the
		// literal 2, so both places must change together.
		permissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(Gallery89779_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// If we should show a rationale, show one;
			// Otherwise, request permission
			if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery89779_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				// Show an explanation
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive choice requests the permission; any other choice
						// leaves it ungranted and no wallpaper is set.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery89779_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						}
					}
				});

			} else {
				// No explanation needed, request the permission.  The result will be asynchronously be
				// received at onRequestPermissionsResult
				ActivityCompat.requestPermissions(Gallery89779_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			// Permission already granted, perform (without re-checking)
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Re-instantiate a photo fragment at the provided position and apply any changes specified here
	 *
	 * @param position the position of the fragment to re-instantiate
	 * @param showCaption true to show captions, false to not show them
	 * @param forceShowCaptions whether or not to reset any override
	 */
	private void refreshPhotoFragment(int position, boolean showCaption, boolean forceShowCaptions) {
		// The range check lets callers pass position + 1 on the last page without failing.
		if (position >= 0 && position < pagerAdapter.getCount()) {
			// Returns the fragment the adapter already holds for this position, or creates one
			// through getItem. Either way it is recorded in fragmentCache.
			PhotoViewerFragment selectedPagerItem = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
			if (selectedPagerItem != null) {
				selectedPagerItem.setCaptionVisibility(showCaption, forceShowCaptions);
			}
		}
	}

	/**
	 * Copies the asset described by the provided descriptor to the provided file, closing both streams.
	 *
	 * @param fromAssetDescriptor the file descriptor for the needed asset
	 * @param outputFile the output file, preferably in the external storage
	 * @throws IOException if something goes wrong during copying
	 */
	private static void copyAssetToFile(AssetFileDescriptor fromAssetDescriptor, File outputFile) throws IOException {

		// Chunks of 8192 bytes are copied. Both streams are closed in the finally block whether
		// the copy succeeds or not.
		InputStream assetIs = null;
		OutputStream outStream = null;

		try {
			byte[] buf = new byte[8192];
			assetIs = new BufferedInputStream(fromAssetDescriptor.createInputStream());
			outStream = new BufferedOutputStream(new FileOutputStream(outputFile));

			int len;
			while ((len = assetIs.read(buf)) != -1) {
				outStream.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The error is logged and rethrown, so exportPhoto sees that the copy failed.
			throw e;
		} finally {
			try {
				// Make sure it's closed
				if (assetIs != null) {
					assetIs.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Shows a dialog explaining why the permission is needed; the listener receives the user's choice.
	 *
	 * @param rationaleText the text
	 * @param listener the click listener
	 */
	private void showPermissionRationale(String rationaleText, DialogInterface.OnClickListener listener) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(rationaleText).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
	}

	/**
	 * Handles share intent creation
	 * @param photoIndex the index of the photo to share
	 */
	private Intent buildShareIntent(int photoIndex) {
		if (shareEnabled) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			String photoPath = getPhotoAssetPath(photoIndex);

			// The asset is copied into private storage under a time-based name, e.g.
			// "<millis>.jpg". Other apps read it through the FileProvider uri with a read grant.
			if (photoPath != "") {
				// we have to copy the asset into a new file to share it
				String fileName = photoPath.contains(".") ? photoPath.substring(photoPath.lastIndexOf(".")) : "";
				fileName = System.currentTimeMillis() + fileName;
				File destinationFile = new File(getFilesDir(), fileName);
				try {
					InputStream in = getAssets().open(photoPath);
					OutputStream out = null;
					try {
						byte[] buffer = new byte[1024];
						int read;
						out = new FileOutputStream(destinationFile);
						// Copies until read returns 0 or -1.
						while ((read = in.read(buffer, 0, buffer.length)) > 0) {
							out.write(buffer, 0, read);
						}
						out.close();
						in.close();
						Uri fileUri;
						// The authority must match the one declared for the app's file provider,
						// otherwise no uri is produced and null is returned.
						fileUri = FileProviderWrapper.getUriForFile(
								getApplicationContext(),
								getPackageName() + ".provider",
								destinationFile);
						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
						return shareIntent;
					} catch (Exception e) {
						// Any failure during the copy or uri lookup closes both streams and
						// yields null, and the chooser is not built.
						in.close();
						if (out != null) {
							out.close();
						}
						return null;
					}
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Handles share action
	 * @param photoIndex the index of the current photo
	 * @return an intent with action_chooser
	 */
	private Intent createShareChooser(int photoIndex) {
		// Null when sharing is disabled or the copy failed. Callers must check for null before
		// starting it.
		Intent shareIntent = null;

		if (shareEnabled) {
			shareIntent = buildShareIntent(photoIndex);
			if (shareIntent != null) {
				shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}

		return shareIntent;
	}

	/**
	 * Returns the photo at the provided index
	 * @param photoIndex the index of the photo to retrieve
	 * @return the path to the photo, or "" if there is no photo at the given index
	 */
	private String getPhotoAssetPath(int photoIndex) {
		String photoFileName = "";

		// This prefix must stay identical to the one used in PhotoPagerAdapter.getItem, so the
		// exported or shared file is the photo that is displayed.
		String assetDir = "Gallery89779/gallery_0/";

		String[] photoFiles = getResources().getStringArray(R.array.Gallery89779_photo_files);

		// An out-of-range index, or a blank entry in the photo array, yields "".
		if (photoIndex >= 0 && photoIndex < photoFiles.length) {
			if (!"".equals(photoFiles[photoIndex])) {
				photoFileName = assetDir + photoFiles[photoIndex];
			}
		}

		return photoFileName;
	}

	/**
	 * Handles set as wallpaper action
	 * @param photoIndex the index of the current photo
	 */
	private void setAsWallpaper(int photoIndex) {

		if (wallpaperEnabled) {
			// The stream is written directly only on devices older than Gingerbread where set-as
			// is not supported. All other devices go through the ATTACH_DATA chooser in
			// setPictureAs.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSetAsSupported()) {

				String photoPath = getPhotoAssetPath(photoIndex);

				if (photoPath != "") {
					try {
						// Set before setStream so the WALLPAPER_CHANGED broadcast shows the
						// success toast; cleared again if opening or setting fails.
						wallpaperSetPending = true;
						InputStream wallpaperStream = getResources().getAssets().open(photoPath);
						try {
							WallpaperManager.getInstance(this).setStream(wallpaperStream);
						} finally {
							wallpaperStream.close();
						}

						AnalyticsTracker.trackEventFull("Photo","Set as wallpaper", photoPath);
						AnalyticsTracker.trackEvent("Photo","Set as wallpaper");
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else {
				setPictureAs(photoIndex);
			}
		}
	}

	/**
	 * Sets the picture at photoIndex to be used as wallpaper
	 *
	 * @param photoIndex the photo index to set as wallpaper
	 */
	private void setPictureAs(int photoIndex) {

		if (wallpaperEnabled) {
			String photoPath = getPhotoAssetPath(photoIndex);

			// Make a copy of the photo
			if (photoPath != "") {
				// The photo is copied to public Pictures so the media store can index it and the
				// receiving app can read it through a content uri.
				Uri exportedPhotoUri = exportPhoto(photoIndex, wallpaperEnabled);

				// Index our copy in the media library and get its content uri
				Uri mediaUri = findOrInsertMediaUri(this, new File(exportedPhotoUri.getPath()));

				if (mediaUri != null) {
					// ATTACH_DATA with an image uri lets the user pick which app uses the picture,
					// e.g. as wallpaper.
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent intentToBeLaunched = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					intentToBeLaunched.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					AnalyticsTracker.trackEventFull("Photo","Set picture as", photoPath);
					AnalyticsTracker.trackEvent("Photo","Set picture as");

					try {
						// When no activity can take the chooser, either the WallpaperSupport
						// fallback is shown or the stream is written directly, as in
						// setAsWallpaper.
						startActivity(intentToBeLaunched);
					} catch (ActivityNotFoundException e) {
						// No app can handle the chooser; use the fallback if there is one, otherwise set the wallpaper directly
						if (WallpaperSupport.isFallbackAvailable()) {
							WallpaperSupport.showFallback(this);
							return;
						}
						try {
							if (photoPath != "") {
								try {
									wallpaperSetPending = true;
									InputStream wallpaperStream = getResources().getAssets().open(photoPath);
									try {
										WallpaperManager.getInstance(this).setStream(wallpaperStream);
									} finally {
										wallpaperStream.close();
									}

									AnalyticsTracker.trackEventFull("Photo","Set as wallpaper", photoPath);
									AnalyticsTracker.trackEvent("Photo","Set as wallpaper");
								} catch (IOException ioException) {
									wallpaperSetPending = false;
									Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
									toast.show();
								}
							}
						} catch (NullPointerException nullPointerException) {
							// Setting the wallpaper failed; nothing more to do
						}
					}
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Wallpaper receiver
	///////////////////////////////////////////////////////////////////////

	/**
	 * Shows a success message when a wallpaper set by this activity has been applied.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {

		/**
		 * Handles WALLPAPER_CHANGED
		 */
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only changes started here produce the toast; wallpaper changes made elsewhere are
			// ignored.
			if (wallpaperSetPending) {
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();

				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * Receives WALLPAPER_CHANGED to display the success message.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

	/**
	 * True while a wallpaper set by this activity waits for WALLPAPER_CHANGED
	 */
	private boolean wallpaperSetPending = false;

	/**
	 * Whether captions are visible.  This defaults to their availability and is restored from the saved state in onCreate()
	 */
	private boolean captionsVisible = captionsAvailable;

	///////////////////////////////////////////////////////////////////////
	// UI callbacks
	///////////////////////////////////////////////////////////////////////

	/**
	 * Page callback, not used
	 * @param i the value passed by the pager
	 */
	@Override
	public final void onPageScrollStateChanged(int i) {}	//not used

	/**
	 * Refreshes the fragments at the given position and the next one
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		// Update the view at the current position
		refreshPhotoFragment(position, captionsVisible, false);

		// Update the view at the next position
		refreshPhotoFragment(position + 1, captionsVisible, false);
	}

	/**
	 * Refreshes the fragment at the given position
	 * @param position the position to refresh
	 */
	@Override
	public final void onPageSelected(int position) {

		pager.d = null;

		// Refresh whatever fragment is stored at the exact new position
		refreshPhotoFragment(position, captionsVisible, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery89779_activity_title);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();

		// Special override -- do not use unpinned (this is a "detail" activity)
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}

		return resId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isParentReachable(this, "material");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentPhotoIndex = pager.getCurrentItem();

		if (currentPhotoIndex != -1) {
			// The group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is
			// share. Group 2 is consumed without an action.
			switch (item.getGroupId()) {
				case 1:	//wallpaper
					if (wallpaperEnabled) {
						checkStoragePermission();
					}
					return true;
				case 2:	//captions
					return true;
				case 3:	//share
					if (shareEnabled) {
						Intent shareIntent = createShareChooser(currentPhotoIndex);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					return true;
			}
			return super.onContextItemSelected(item);
		} else {
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the title manually
		setToolbarTitle(R.string.Gallery89779_activity_title);

		// Get the caption state.  If saved instances exist, use the previous state
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;

		// This must be created before the adapter is set, because getItem hands it to every
		// fragment it creates.
		imageLoader = ImageLoader.getInstance(this);

		// Listen for the wallpaper changed event
		IntentFilter wallpaperControlIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy. Unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		registerReceiver(wallpaperChangeReceiver, wallpaperControlIntentFilter);

		// Listen for pager position changes
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// The margin is 16dp converted to pixels, e.g. 32 px at density 2.0.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		// If supported, restore the position
		if (restorePositionEnabled) {

			// Read the requested position from the launching intent
			int newPosition = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// The launching intent may pass "index_position". When it is missing, the pager
				// stays on page 0.
				newPosition = extras.getInt("index_position", -1);
			}

			// If we have a position, apply it
			if (newPosition != -1) {
				pager.setCurrentItem(newPosition, false);
			}
		}

		// Advertisements
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.Position.CONTENT);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			// Group 1 is handled by case 1 in onContextItemSelected.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled) {
			// Group 3 is handled by case 3 in onContextItemSelected.
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!captionsAvailable) {
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			// Added in code rather than inflated. Its id, R.id.share, is handled in
			// onOptionsItemSelected.
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.Position.CONTENT);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperChangeReceiver);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions:
				// Toggle the caption visibility
				captionsVisible = !captionsVisible;

				final int currentPhotoIndex = pager.getCurrentItem();

				// Refresh the current fragment (via the adapter) with the new state
				refreshPhotoFragment(currentPhotoIndex, captionsVisible, true);

				// Loop through the NON-current fragments and flag them to use the new state (without recreating them)
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					PhotoViewerFragment currentlyCachedFragment = null;
					// The cache holds weak references that destroyItem or the garbage collector
					// may clear. Pages with no live fragment pick up captionsVisible from getItem
					// when they are recreated.
					WeakReference<Fragment> weakFragment = pagerAdapter.fragmentCache.get(i);

					if (weakFragment != null) {
						currentlyCachedFragment = (PhotoViewerFragment) weakFragment.get();
					}

					if (i != currentPhotoIndex && currentlyCachedFragment != null) {
						currentlyCachedFragment.setCaptionVisibility(captionsVisible, false);
					}
				}
				return true;

			case R.id.set_as_wallpaper:
				checkStoragePermission();
				return true;
			case R.id.share:
				Intent shareChooser = createShareChooser(pager.getCurrentItem());
				if (shareChooser != null) {
					startActivity(shareChooser);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				// If the request was granted, set as wallpaper
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pager.getCurrentItem());
				}
				return;
			default:
				// Not our request - pass to superclass
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The key must match the one written in onSaveInstanceState. It defaults to true when
			// the key is absent.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			// Read back in onCreate and onRestoreInstanceState under the same key.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Adapter for displaying the photos in order.
	 * Keeps weak references to the instantiated fragments by position.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * The fragments stored in this instance, identified by position
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache;

		/**
		 * Creates a new PhotoPagerAdapter and instantiates the fragment table
		 */
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);

			// The map is keyed by page position. Weak references let the state adapter release
			// fragments it destroys.
			fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// destroy the weak reference, too
			WeakReference<Fragment> cacheEntry = fragmentCache.get(position);
			if (cacheEntry != null) {
				// The map entry stays, but its referent is cleared, so lookups see null.
				cacheEntry.clear();
			}
		}

		/**
		 * @return the number of items (photos) available
		 */
		@Override
		public final int getCount() {
			// The page count comes from the photo array. getItem indexes the titles and captions
			// arrays with the same position, so they must be at least as long.
			return getResources().getStringArray(R.array.Gallery89779_photo_files).length;
		}

		/**
		 * Gets a photo viewer fragment at exactly the specified index
		 * @param position the index of the fragment to create
		 * @return a photo viewer fragment with a wallpaper resource
		 */
		@Override
		public final Fragment getItem(int position) {
			Fragment wallpaperFragment = null;

			Resources resources = getResources();
			if (resources != null) {
				final String[] wallpapers = resources.getStringArray(R.array.Gallery89779_photo_files);
				final String[] titles = resources.getStringArray(R.array.Gallery89779_photo_titles);
				final String[] captions = resources.getStringArray(R.array.Gallery89779_photo_captions);

				if (wallpapers != null && titles != null && captions != null) {
					wallpaperFragment = PhotoViewerFragment.newInstance("Gallery89779/gallery_0/" + wallpapers[position], titles[position], captions[position], captionsVisible, imageLoader);
				}
			}

			return wallpaperFragment;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);

			if (fragment != null) {
				PhotoViewerFragment photoViewer = (PhotoViewerFragment)fragment;

				// Replace any cached reference for this position
				WeakReference<Fragment> cacheEntry = fragmentCache.get(position);
				// Any earlier reference for this position is cleared before it is replaced by the
				// one just instantiated.
				if (cacheEntry != null) {
					cacheEntry.clear();
				}

				fragmentCache.put(position, new WeakReference<Fragment>(photoViewer));
			}

			return fragment;
		}
	}
}
