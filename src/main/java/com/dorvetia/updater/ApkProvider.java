package com.dorvetia.updater;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** Nudi preuzeti APK instalacijskom sistemu (content:// URI). */
public final class ApkProvider extends ContentProvider {

    private static final String MIME = "application/vnd.android.package-archive";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file name is the URI's last path segment. Rejecting empty names, slashes and ".."
        // keeps the lookup inside the chosen directory, so ".../app.apk" resolves only to
        // <dir>/app.apk.
        String name = uri.getLastPathSegment();
        if (name == null || name.length() == 0
                || name.indexOf('/') >= 0 || name.contains("..")) {
            throw new FileNotFoundException("Neispravno ime datoteke");
        }
        File dir = null;
        try {
            // getExternalFilesDir can return null when shared storage is unavailable, and any
            // exception here is swallowed. Both cases fall through to the internal files directory
            // on the next line.
            dir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        } catch (Throwable ignored) {
        }
        if (dir == null) dir = getContext().getFilesDir();
        File f = new File(dir, name);
        if (!f.exists()) throw new FileNotFoundException(f.getAbsolutePath());
        // The file is opened read-only whatever mode the caller asks for.
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the APK MIME type, so a package installer that opens it treats the
        // stream as an installable package.
        return MIME;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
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
