/*
 * Serves the app's bundled assets read-only through content Uris, so share intents can hand an
 * image straight from the APK to other apps. The Uri path, minus its leading slash, is the asset
 * path. openAssetFile and openTypedAssetFile open that path through the AssetManager captured in
 * onCreate, and query reports the asset's name and length. delete, insert, update and openFile do
 * nothing, and getType reports image/jpeg for every Uri.
 */
package com.mivorio.dev616791.app946650;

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

public class FileAssetProvider extends ContentProvider {
    /**
     * Builds the localized unable_to_open_file text, with the Uri filled in, from the application
     * singleton.
     */
    private static String fileNotFoundMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    private AssetManager assetManager;

    /**
     * Writes are not supported: delete and update report 0 rows, and insert returns null.
     */
    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Reports JPEG for any Uri, whatever the asset's real format.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // onCreate runs before the provider serves other calls, so assetManager is ready for the
        // open and query methods.
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Plain file access returns no descriptor; clients reach the data through the asset-file
        // methods below.
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
                                                  Bundle opts) throws FileNotFoundException {
        AssetFileDescriptor descriptor = null;
        // For example, a Uri with path /Gallery197181/x.jpg gives the asset path
        // Gallery197181/x.jpg.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(fileNotFoundMessage(uri));
        }

        try {
            // openFd only works for assets stored uncompressed in the APK. Any IOException,
            // including a missing asset, is turned into the FileNotFoundException that
            // ContentProvider callers expect.
            descriptor = assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(fileNotFoundMessage(uri));
        }

        return descriptor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        AssetFileDescriptor descriptor = null;
        // The same slash-stripping as openTypedAssetFile, so both open methods resolve a Uri to
        // the same asset.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(fileNotFoundMessage(uri));
        }
        try {
            descriptor = assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(fileNotFoundMessage(uri));
        }
        return descriptor;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        // size stays 0 when the asset cannot be opened or is empty. In that case the SIZE column
        // is left out of the cursor entirely, not filled with zero.
        long size = 0;
        String path = uri.getPath().substring(1);
        if (path != null) {
            try {
                AssetFileDescriptor descriptor = assetManager.openFd(path);
                if (descriptor != null) {
                    size = descriptor.getLength();
                    try {
                        // Only the length was needed, so the descriptor is closed straight away,
                        // and close failures are ignored.
                        descriptor.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            } catch (IOException e) {
                // Ignore
            }
        }
        String[] columnNames;
        if (size == 0) {
            columnNames = new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.Video.Media.MIME_TYPE, MediaStore.MediaColumns.DATA };
        } else {
            columnNames = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Video.Media.MIME_TYPE, MediaStore.MediaColumns.DATA };
        }
        MatrixCursor cursor = new MatrixCursor(columnNames);
        if (size == 0) {
            // A single row, in which the last Uri segment serves as both the display name and the
            // DATA value.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
