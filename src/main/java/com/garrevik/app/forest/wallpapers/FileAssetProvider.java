/*
 * Serves files from the app's assets to other apps. A URI's path, minus its leading slash, is
 * taken as an asset name and opened with the AssetManager fetched in onCreate. openAssetFile and
 * openTypedAssetFile hand back that asset's descriptor. query reports the name, MIME type and,
 * when the length is known, the size. getType answers image/jpeg for every URI.
 */
package com.garrevik.app.forest.wallpapers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provides access to assets.
 *
 * A content provider that provides access to the contents of the assets/ directory. Insert, delete, and update are
 * all ignored, the one type supported is image/jpeg.
 */
public class FileAssetProvider extends ContentProvider {

    /**
     * Set in onCreate and read by the open and query methods, so those rely on the framework
     * calling onCreate first.
     */
    private AssetManager assets;

    /**
     * Builds the FileNotFoundException text from a string resource with the URI filled in, read
     * through the application singleton rather than this provider's context.
     */
    private static String getErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // The same type is reported whatever the file's extension, matching the image/jpeg value
        // query puts in its row.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Cached once here because every open and query call needs the asset manager.
        assets = getContext().getAssets();

        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // For a path such as /Gallery89779/gallery_0/tree.jpg, dropping the first character yields
        // the asset name Gallery89779/gallery_0/tree.jpg, the form Gallery89779.getShareIntent
        // appends after the provider authority.
        String fileName = uri.getPath().substring(1);

        if (fileName != null) {
            try {
                // The descriptor is returned open; the caller reads the asset from it.
                return assets.openFd(fileName);
            } catch (IOException e) {
                //file not found; reported below
            }
        }

        // Reached when openFd failed, so callers get FileNotFoundException rather than a null
        // descriptor.
        throw new FileNotFoundException(getErrorMessage(uri));
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException
    {
        // The MIME filter and options are not consulted, so this opens exactly the asset
        // openAssetFile would.
        String fileName = uri.getPath().substring(1);

        if (fileName != null) {
            try {
                return assets.openFd(fileName);
            } catch (IOException e) {
                //file not found; reported below
            }
        }

        throw new FileNotFoundException(getErrorMessage(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays 0 when the asset can't be opened, which drops the size column below.
        long length = 0;
        String fileName = uri.getPath().substring(1);
        MatrixCursor cursor;
        String[] columns;

        if (fileName != null) {
            AssetFileDescriptor afd;

            try {
                afd = assets.openFd(fileName);

                if (afd != null) {
                    length = afd.getLength();

                    try {
                        // Only the length was needed, so the descriptor is closed at once; a
                        // failed close doesn't change the result.
                        afd.close();
                    } catch (IOException e) {
                        //ignore
                    }
                }
            } catch (IOException e) {
                //ignore; file not found
            }
        }

        // For a 52000-byte tree.jpg the row has name, size, MIME type and data; with an unknown
        // length the size column is left out and three columns remain.
        if (length == 0) {
            columns = new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        } else {
            columns = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        }

        cursor = new MatrixCursor(columns);

        if (length == 0) {
            //no length, leave out the size column
            cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
        } else {
            // Display name and data both hold the last path segment, e.g. tree.jpg, not a
            // filesystem path; the projection, selection and sort arguments are not applied.
            cursor.addRow(new Object[] { uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment() });
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
