// Stand-in for PickiT (com.hbisoft.pickit): a small replacement written from this app's calls, not the maker's code.
package com.hbisoft.pickit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resolves a Uri from a picker to a real file path: a file Uri directly, a content Uri through its
 * MediaStore data column when that file can be read, else by copying the content into the app's
 * cache. Works off the main thread and reports on it.
 */
public class PickiT {

    private static final String CACHE_DIR_NAME = "pickit";

    private final Context context;
    private final PickiTCallbacks callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PickiT(Context context, PickiTCallbacks callbacks, Activity activity) {
        this.context = activity != null ? activity : context;
        this.callbacks = callbacks;
    }

    /** Resolves the Uri; apiLevel is the running SDK level, as the callers pass it. */
    public void getPath(final Uri uri, int apiLevel) {
        // This stub never reads apiLevel; the library's PickiT uses it to choose how to resolve
        // the Uri.
        if (uri == null) {
            complete(null, false, false, false, "Uri is null");
            return;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String path = uri.getPath();
            boolean ok = path != null && new File(path).canRead();
            complete(path, false, false, ok, ok ? "" : "File cannot be read");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                resolveContent(uri);
            }
        }, "PickiT").start();
    }

    private void resolveContent(Uri uri) {
        String authority = uri.getAuthority();
        boolean driveFile = authority != null && (authority.startsWith("com.google.android.apps.docs")
                || authority.startsWith("com.microsoft.skydrive") || authority.startsWith("com.dropbox"));
        String dataPath = queryString(uri, MediaStore.MediaColumns.DATA);
        if (!driveFile && !TextUtils.isEmpty(dataPath) && new File(dataPath).canRead()) {
            complete(dataPath, false, false, true, "");
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callbacks.PickiTonUriReturned();
                callbacks.PickiTonStartListener();
            }
        });
        try {
            File copy = copyToCache(uri);
            complete(copy.getAbsolutePath(), driveFile, true, true, "");
        } catch (IOException | RuntimeException e) {
            complete(null, driveFile, true, false, String.valueOf(e.getMessage()));
        }
    }

    private File copyToCache(Uri uri) throws IOException {
        String name = queryString(uri, OpenableColumns.DISPLAY_NAME);
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // keep only the last part of the name, so it cannot point outside the cache folder
        name = new File(name).getName();
        String sizeText = queryString(uri, OpenableColumns.SIZE);
        long size = -1;
        try {
            size = sizeText == null ? -1 : Long.parseLong(sizeText);
        } catch (NumberFormatException ignored) {
            // unknown size: no progress updates
        }
        File dir = new File(context.getCacheDir(), CACHE_DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, name);
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long copied = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                copied += len;
                if (size > 0) {
                    final int percent = (int) Math.min(100, copied * 100 / size);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callbacks.PickiTonProgressUpdate(percent);
                            }
                        });
                    }
                }
            }
        } finally {
            out.close();
            in.close();
        }
        return file;
    }

    /** One column of the Uri's row, or null when the provider has no such column. */
    private String queryString(Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0 && !cursor.isNull(index)) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException ignored) {
            // providers may refuse unknown columns
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private void complete(final String path, final boolean wasDriveFile, final boolean wasUnknownProvider,
                          final boolean wasSuccessful, final String reason) {
        post(new Runnable() {
            @Override
            public void run() {
                callbacks.PickiTonCompleteListener(path, wasDriveFile, wasUnknownProvider, wasSuccessful, reason);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
