/*
 * Shows the app's bundled gallery images as a grid of square thumbnails and lets the user open,
 * share or set each one as wallpaper. onCreate sizes the grid from the display and builds a
 * PhotoAdapter. Its view holders report taps through onIndexChanged and build a long-press menu
 * whose item ids are adapter positions. onContextItemSelected turns those ids into asset paths via
 * getAssetPath. It either shares a FileAssetProvider URI or, once the storage permission is held,
 * copies the asset to the public Pictures folder, registers the copy in the MediaStore and offers
 * it to other apps. A receiver for wallpaper changes confirms success while wallpaperPending is
 * set.
 */
package com.garrevik.app.forest.wallpapers;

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
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

public class Gallery89779 extends AndromoActivity implements ValueCallback
{
    /**
     * Read once when the class loads; it gates the wallpaper menu entry, the permission flow and
     * both set-as methods.
     */
    private static boolean wallpaperFeatureEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Never reassigned in this class; it gates the share menu entry, the context menu registration
     * and getShareIntent.
     */
    private static boolean shareEnabled = true;
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * Set to 2 just before asking for storage access, so onRequestPermissionsResult can recognise
     * the reply.
     */
    int requestCode;
    /**
     * Carries the chosen grid position across the permission request, whose result arrives in a
     * later callback.
     */
    private int pendingItemPosition;
    /**
     * -1 means the theme style hasn't been read yet; onCreate then loads it from AppConfig.
     */
    int themeStyle = -1;
    private int lastPosition = -1;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by the change
     * broadcast, so the success toast appears once per write.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    private int thumbnailWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout with spacing in onCreate; 0 or any other value gives a plain
     * vertical list.
     */
    private int layoutMode = 1;

    private Uri copyAssetToPictures(int position, boolean forWallpaper) {
        String assetName = getAssetPath(position);
        String name;
        String ext;
        File outFile = null;
        Uri fileUri = null;

        if (assetName == "") {
            //no file or asset does not exist
            return null;
        }

        Uri assetUri = Uri.parse(assetName);

        if (assetUri == null) {
            return null;
        }

        name = assetUri.getLastPathSegment();
        // The extension keeps its dot, so "tree.jpg" gives ".jpg". A name with no dot has none.
        ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";

        if (!forWallpaper) {
            // A missing last segment falls back to image.jpg.
            if (name == null || "".equals(name)) {
                name = "image";
                ext = ".jpg";
            }
        } else {
            // Wallpaper copies are renamed: an asset named tree.jpg becomes wallpaper.jpg, and
            // later copies become wallpaper1.jpg, wallpaper2.jpg through uniqueFileName.
            if (name == null || "".equals(name)) {
                name = "wallpaper";
                ext = ".jpg";
            } else {
                //keep the asset's extension
                ext = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
                name = "wallpaper";
            }
        }

        File pictures;

        // getExternalStoragePublicDirectory exists only from API 8, so older releases build the
        // same folder by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Forest Wallpapers");
        } else {
            pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "Forest Wallpapers");
        }

        // Creates the folder and any missing parents before the name search and copy need it.
        if (!pictures.exists()) {
            pictures.mkdirs();
        }

        String picturesPath;

        picturesPath = pictures.getAbsolutePath();

        if (picturesPath != null) {
            picturesPath = uniqueFileName(picturesPath, name, ext);
        }

        if (picturesPath != null) {
            // Parsed back so getPath yields the plain filesystem path for the output File.
            fileUri = Uri.parse(picturesPath);

            if (fileUri != null) {
                outFile = new File(fileUri.getPath());
            }
        }

        if (outFile != null) {
            try {
                copyStream(getResources().getAssets().openFd(assetName), outFile);

                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
            } catch (IOException e) {
                e.printStackTrace();
                // No partial copy is left for the MediaStore lookup to register and offer.
                outFile.delete();
            }
        }

        // The URI is returned even when the copy failed. findOrInsertMediaUri then inserts
        // nothing, since the file no longer exists, unless an entry for that path is already
        // present.
        return fileUri;
    }

    /**
     * Returns a content URI in the external images table for the file. It uses the first row whose
     * DATA column equals the absolute path, giving EXTERNAL_CONTENT_URI plus that row's id. With
     * no such row, a new row is inserted, but only if the file exists; otherwise the result is
     * null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        // find the MediaStore entry for the file, or create one in case it doesn't exist yet
        String filePath = file.getAbsolutePath();
        Uri uri = null;

        // first try to find a MediaStore entry with that file
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] { BaseColumns._ID },
                        Media.DATA + "=? ", new String[] { filePath }, null);

        // A null cursor and an empty one both fall through to the insert branch.
        if (cursor != null && cursor.moveToFirst()) {
            // yes, we've found it
            int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            uri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            // let's insert a new one
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(Media.DATA, filePath);

                // insert can return null, which setAsPicture treats as nothing to offer.
                uri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        // Closed on both branches, including the insert branch that never read it.
        if (cursor != null) {
            cursor.close();
        }

        return uri;
    }

    /**
     * Appends 1, 2 and so on before the extension until no file of that name exists. With
     * wallpaper.jpg and wallpaper1.jpg already present, name wallpaper and extension .jpg give
     * wallpaper2.jpg.
     */
    private static String uniqueFileName(String path, String name, String extension) {
        String fileName = name + extension;
        File file = new File(path, fileName);
        int counter = 0;

        while (file.exists()) {
            counter++;
            fileName = name + counter + extension;
            file = new File(path, fileName);
        }

        return "file://" + path + File.separator + fileName;
    }

    /**
     * Copies the whole asset to the file in 8 KB chunks until read returns -1, then closes both
     * streams. Any IOException from reading, writing or closing is printed and rethrown, so
     * copyAssetToPictures can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor afd, File out) throws IOException {
        InputStream in = null;
        OutputStream os = null;

        try {
            byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(out));

            while ((len = in.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();

            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                // Closing the buffered output stream flushes its last partial buffer, so the file
                // is incomplete until this runs.
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();

                throw e;
            }
        }
    }

    /**
     * Maps a grid position to an asset path under Gallery89779/gallery_0/ using the photo files
     * array, or returns "" when that entry is empty. The adapter counts
     * R.array.Gallery89779_photo_index_files, so its positions match this array only while both
     * arrays line up. A position past this array's end throws ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int position) {
        String[] files = getResources().getStringArray(R.array.Gallery89779_photo_files);

        if (!"".equals(files[position])) {

            return "Gallery89779/gallery_0/" + files[position];
        }

        return "";
    }

    /**
     * Runs once the storage permission is held. It hands off to setAsPicture, or on the older path
     * writes the asset straight through WallpaperManager and leaves confirmation to the change
     * broadcast.
     */
    private void setAsWallpaper(final int position) {
        if (!wallpaperFeatureEnabled) {
            return;
        }

        // On API 9 and later the chooser is always used. The direct setStream path below runs only
        // on older releases where isSetAsSupported is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSetAsSupported()) {
            //let the user pick the app that sets the picture
            setAsPicture(position);

            return;
        }

        String assetName = getAssetPath(position);

        if (assetName != "") {
            try {
                // Marked before the write so the broadcast that follows a successful write finds
                // it set; the catch below clears it again.
                wallpaperPending = true;
                InputStream imageStream = getResources().getAssets().open(assetName);
                WallpaperManager manager = WallpaperManager.getInstance(Gallery89779.this);

                try {
                    manager.setStream(imageStream);
                } finally {
                    // Closed in finally so the asset stream is released whether or not setStream
                    // throws.
                    imageStream.close();
                }

                // Both analytics events are sent only after setStream returned without an
                // exception.
                AnalyticsTracker.trackEventFull("Photo", "Set as wallpaper", assetName);
                AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(Gallery89779.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Offers the asset to other apps through an ATTACH_DATA chooser. The asset is copied to
     * Pictures, looked up or registered in the MediaStore, and that content URI is sent with read
     * and write grants. If no activity takes the chooser, WallpaperSupport's fallback is shown
     * when available; otherwise the asset is written directly as the wallpaper.
     */
    private void setAsPicture(final int position) {
        if (!wallpaperFeatureEnabled) {
            return;
        }

        String assetName = getAssetPath(position);

        if (assetName != "") {
            // wallpaperFeatureEnabled is always true here because of the early return above, so
            // the copy gets the wallpaper name with the asset's extension.
            Uri outUri = copyAssetToPictures(position, wallpaperFeatureEnabled);
            //look up or register the copied file in the MediaStore
            outUri = findOrInsertMediaUri(this, new File(outUri.getPath()));

            if (outUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(outUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Logged before startActivity, so these events are sent even when no activity is
                // found and a fallback runs.
                AnalyticsTracker.trackEventFull("Photo", "Set picture as", assetName);
                AnalyticsTracker.trackEvent("Photo", "Set picture as");

                try {
                    startActivity(chooser);

                    return;
                } catch (ActivityNotFoundException e) {
                    if (WallpaperSupport.isFallbackAvailable()) {
                        WallpaperSupport.showFallback(this);
                    } else {
                        try {
                            if (assetName != "") {
                                try {
                                    // Same direct write as in setAsWallpaper: the flag is raised
                                    // first so the change receiver can confirm success, and it is
                                    // cleared with a toast on IOException.
                                    wallpaperPending = true;
                                    InputStream imageStream = getResources().getAssets().open(assetName);
                                    WallpaperManager manager = WallpaperManager.getInstance(Gallery89779.this);

                                    try {
                                        manager.setStream(imageStream);
                                    } finally {
                                        imageStream.close();
                                    }

                                    AnalyticsTracker.trackEventFull("Photo", "Set as wallpaper", assetName);
                                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                                } catch (IOException er) {
                                    wallpaperPending = false;
                                    Toast.makeText(Gallery89779.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException ee) {
                            //ignore
                        }

                        return;
                    }
                }
            }
        }
    }

    /**
     * Called by a tapped view holder with its position. It opens the detail activity, looked up by
     * name, passing the position as index_position. CLEAR_TOP brings an existing instance in the
     * back stack forward by finishing the activities above it. If the class can't be loaded,
     * nothing opens.
     */
    @Override
    public final void onIndexChanged(int position)
    {
        Class<?> contentActivityClass;

        try {
            contentActivityClass = Class.forName("com.garrevik.app.forest.wallpapers.Gallery89779_Content");
            Intent intent = new Intent(this, contentActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityNavigator.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
            //ignore, don't open when class not found
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery89779_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        // Fixed type label sent with this screen's analytics.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Builds a SEND chooser whose stream URI is FileAssetProvider's authority followed by the
     * asset path, e.g. Gallery89779/gallery_0/tree.jpg. That provider strips the leading slash
     * from the path to reopen the asset. Returns null when sharing is off or the position has no
     * asset.
     */
    private Intent getShareIntent(int position)
    {
        if (!shareEnabled) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // Matches the only type FileAssetProvider.getType reports.
        intent.setType("image/jpeg");
        String assetName = getAssetPath(position);

        if (assetName == "") {
            return null;
        }

        intent.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("content://com.garrevik.app.forest.wallpapers.provider.FileAssetProvider/".concat(String.valueOf(assetName))));

        return Intent.createChooser(intent, getString(R.string.share_using));
    }

    /**
     * Handles the long-press menu built by PhotoViewHolder. It reads the grid position from the
     * item id and the action from the group id, and passes menus not tied to a grid cell, or
     * unknown groups, to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        final int itemId = item.getItemId();

        // The item id is the adapter position set in onCreateContextMenu. NO_POSITION means the
        // menu did not come from a grid cell.
        if (itemId == RecyclerView.NO_POSITION) {
            //we didn't long-press on an item, pass the call to super
            return super.onContextItemSelected(item);
        }

        // Group ids match those added in PhotoViewHolder.onCreateContextMenu: 1 for the wallpaper
        // entry and 3 for share. Group 2 is accepted and does nothing.
        switch (item.getGroupId()) {
            case 1: {
                if (wallpaperFeatureEnabled) {
                    // Stored before asking, because a permission request completes in
                    // onRequestPermissionsResult, which reads both fields.
                    requestCode = 2;
                    pendingItemPosition = itemId;

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // After an earlier refusal the rationale dialog comes first, and the
                        // request is made only from its OK button.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialogInterface, int button)
                                {
                                    // Cancel shares this listener but falls outside the switch, so
                                    // it only closes the dialog without requesting.
                                    switch (button) {
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            ActivityCompat.requestPermissions(Gallery89779.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);

                                            break;
                                        }
                                    }
                                }
                            };

                            new AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
                        }
                    } else {
                        // Permission already held, so the remembered position proceeds at once.
                        setAsWallpaper(pendingItemPosition);
                    }
                }
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                if (shareEnabled) {
                    Intent intent = getShareIntent(itemId);

                    if (intent != null) {
                        startActivity(intent);
                    }
                }

                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }

        // True tells the framework the selection was handled, group 2 included.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registered for the activity's lifetime and unregistered in onDestroy; it confirms direct
        // wallpaper writes.
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, wallpaperIntentFilter);

        // Loaded only while still -1, so a value already present is kept.
        if (themeStyle == -1) {
            themeStyle = AppConfig.getThemeStyle(this);
        }

        setToolbarTitle(R.string.Gallery89779_activity_title);
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            //adjust for 3 columns on all device types
            thumbnailWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailWidth;

            // Rounds the column count up when the width is not a whole multiple of the thumbnail
            // width.
            if (columnCount < (double)display.getWidth() / thumbnailWidth) {
                ++columnCount;
            }

            // Recomputed so the columns fill the width exactly. A 1080x1920 portrait display gives
            // min(360, 640) = 360, 3 columns and 360 px cells. A 1920x1080 landscape display gives
            // 360, then 1920/360 = 5, raised to 6 because 5 < 5.33, then 320 px cells.
            thumbnailWidth = display.getWidth() / columnCount;

            // Tells the RecyclerView that its own size doesn't change with the adapter's contents.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);

                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);

                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                }
            }

            recyclerView.setLayoutManager(layoutManager);
            // The activity itself is passed as the click callback, so taps on thumbnails land in
            // onIndexChanged.
            adapter = new PhotoAdapter(this, thumbnailWidth, this);

            if (layoutMode == 1) {
                // Spacing is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);

        // The ad is loaded into this layout here and again from onDelayedAdLoad.
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);

        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate; unregistering a receiver that was
        // never registered would throw.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // 2 is the code set before the storage request in onContextItemSelected; any other code
        // goes to the superclass.
        switch (requestCode) {
            case 2: {
                // An interrupted request can deliver an empty results array, hence the length
                // check; a denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemPosition);
                }

                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one thumbnail per entry of the photo index array, loading each from
     * Gallery89779/gallery_0/ through the shared ImageLoader. Holders are squares of the size
     * computed in onCreate and forward taps and menus to the given callback.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        private ImageLoader imageLoader = null;
        int galleryFilesRes = R.array.Gallery89779_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
        private ValueCallback clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, ValueCallback clickListener)
        {
            super();

            inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(galleryFilesRes);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount()
        {
            // Counts the index array, not the photo files array that getAssetPath reads.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                //fill in the holder
                String imageUrl = "Gallery89779/gallery_0/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(photoViewHolder.thumbnail, imageUrl);
                // The requested URL is stored as the view's tag before loading and cleared only
                // when a drawable comes back at once.
                photoViewHolder.thumbnail.setTag(imageUrl);
                BitmapDrawable image = imageLoader.loadDrawable(imageUrl, task);

                if (image != null) {
                    photoViewHolder.thumbnail.setImageDrawable(image);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated against the parent for its layout parameters but not attached, since
            // RecyclerView attaches holders itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Reports taps and long presses for whatever position the holder shows at event time, read
         * through getAdapterPosition rather than stored at bind.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ValueCallback clickListener;

            public PhotoViewHolder(View itemView, int thumbnailSize, ValueCallback clickListener) {
                super(itemView);

                this.clickListener = clickListener;
                itemView.setOnClickListener(this);

                if (wallpaperFeatureEnabled || shareEnabled) {
                    //only register context menu if needed
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Square params of thumbnailSize on both sides, e.g. 320x320 in the six-column
                    // case.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // Can be NO_POSITION when the holder has just been removed; the value is
                    // passed on unchanged.
                    int index = getAdapterPosition();
                    clickListener.onIndexChanged(index);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position doubles as the menu item id, which onContextItemSelected turns back
                // into the position.
                int itemId = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperFeatureEnabled) {
                    // Group 1 routes to the wallpaper branch of onContextItemSelected; group 3
                    // below routes to sharing.
                    menu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, itemId, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * An inner class, so it can read and clear the activity's wallpaperPending. Any wallpaper
     * change arriving while the flag is set, from this app or another, shows the success toast
     * once.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        private WallpaperChangeReceiver()
        {
        }

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
