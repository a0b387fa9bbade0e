/*
 * Serves files to other apps through content URIs whose path is the file's absolute path. getUri
 * builds such a URI, and openFile maps it straight back to the file and opens it read-only
 * whatever mode is requested. Query, insert, delete and update do nothing.
 */
package com.jalnoren.app;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把文件以 content:// URI 交给其他应用（Android 7 起不许 file://）：只读，按 URI 临时授权
 */
public class ShareFileProvider extends ContentProvider {

    /** 与 manifest 中的 authorities 一致 */
    private static final String AUTHORITY = "com.jalnoren.app.files";

    public static Uri getUri(String path) {
        // The absolute file path becomes the URI path unchanged, and openFile reads it back with
        // getPath.
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
                .path(new File(path).getAbsolutePath()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored; callers always get a read-only descriptor.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // The MIME type comes from the URI's file extension, and is null when the extension is not
        // known.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    }

    /**
     * Queries, inserts, deletes and updates are not supported and return null or 0.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
