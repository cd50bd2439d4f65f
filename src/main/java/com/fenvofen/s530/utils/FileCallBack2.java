/*
 * Writes an OkHttpUtils download response to storage and reports progress in whole-percent steps
 * through OkHttpUtils.deliver. From API 29 it inserts a pending Downloads row, copies the body
 * through the content resolver and clears the pending flag only after both streams are closed.
 * Below 29 it writes a plain file. uri and file record whatever was created, so that onError can
 * remove it. onResponse does nothing with the result.
 */
package com.fenvofen.s530.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenvofen.s530.BuildConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Saves a download where the downloads screen lists it: from API 29 as a MediaStore Downloads
 * row owned by this app, below 29 into CommonUtil.getAppDir. A failed or cancelled download
 * removes what it wrote.
 */
public class FileCallBack2 extends Callback<File> {

    public static String owner_package_name = BuildConfig.APPLICATION_ID;

    private final String fileName;
    private final Context context;
    /**
     * Only one of uri and file is set, depending on the API level, and onError checks them in that
     * order.
     */
    private Uri uri;
    private File file;

    public FileCallBack2(String fileName, Context context) {
        this.fileName = fileName;
        this.context = context.getApplicationContext();
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        OutputStream out;
        File result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
            // A pending row is left out of the test's finished-download query, which asks for
            // IS_PENDING = 0, until the flag is cleared.
            values.put(MediaStore.Downloads.IS_PENDING, 1);
            uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            out = context.getContentResolver().openOutputStream(uri);
            // On this path the result is the relative path Download/<name>, not an absolute
            // location of the written bytes.
            result = new File(Environment.DIRECTORY_DOWNLOADS, fileName);
        } else {
            file = new File(CommonUtil.getAppDir(context), fileName);
            out = new FileOutputStream(file);
            result = file;
        }
        // contentLength is -1 when the size is unknown, and progress then stays 0.
        final long total = response.body().contentLength();
        try (InputStream in = response.body().byteStream(); OutputStream o = out) {
            byte[] buf = new byte[8192];
            long sum = 0;
            // Starting at -1 makes the first chunk report; after that only a change of whole
            // percent reports. A 10 MB body read 8 KB at a time takes about 1280 reads but about
            // 101 deliveries.
            int percent = -1;
            for (int n; (n = in.read(buf)) != -1; ) {
                o.write(buf, 0, n);
                sum += n;
                final float progress = total > 0 ? (float) sum / total : 0;
                if ((int) (progress * 100) != percent) {
                    percent = (int) (progress * 100);
                    // progress is final, so each posted callback keeps its own value.
                    OkHttpUtils.deliver(() -> inProgress(progress, total, id));
                }
            }
        }
        // Reached only when the copy finishes without an exception. Otherwise the row stays
        // pending for onError to delete.
        if (uri != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.IS_PENDING, 0);
            context.getContentResolver().update(uri, values, null, null);
        }
        return result;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // If the error came before anything was created, both are null and nothing is removed.
        if (uri != null) {
            context.getContentResolver().delete(uri, null, null);
        } else if (file != null) {
            file.delete();
        }
    }

    @Override
    public void onResponse(File response, int id) {
    }
}
