/*
 * Decides whether downloads can be saved and asks for write access when they cannot. From API 29
 * the check always passes; below it, the check needs WRITE_EXTERNAL_STORAGE to be granted.
 * checkPermissionWriteExternalStorage asks only when that check fails.
 */
package com.fenvofen.s530.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Saving downloads needs the write-storage permission below API 29 only; from 29 they go into
 * MediaStore.
 */
public class PermissionUtils {

    /**
     * The activity's permission-result callback receives this code to match the reply to this
     * request.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 20;

    public static boolean hasDownloadPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkPermissionWriteExternalStorage(Activity activity) {
        if (!hasDownloadPermission(activity)) {
            // The request is asynchronous: this returns at once, and the user's answer arrives
            // later in the activity's callback.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }
}
