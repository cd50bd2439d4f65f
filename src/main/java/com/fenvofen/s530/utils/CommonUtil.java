package com.fenvofen.s530.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class CommonUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The folder downloads go into below API 29.
     */
    public static File getAppDir(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), DownloadFile.DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getFileName(String url) {
        return DownloadFile.getNameFromUrl(url);
    }

    /**
     * Whether the file at this url was downloaded already: a MediaStore Downloads row of this app
     * with its name from API 29, a file in getAppDir below.
     */
    public static boolean isDownloaded(Context context, String url) {
        String name = getFileName(url);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new File(getAppDir(context), name).exists();
        }
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Downloads._ID},
                MediaStore.Downloads.DISPLAY_NAME + " = ? AND " + MediaStore.Downloads.OWNER_PACKAGE_NAME + " = ?",
                new String[]{name, FileCallBack2.owner_package_name}, null)) {
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The phone's first IPv4 address that is not loopback, or "" when it has none.
     */
    public static String getIpAddressString() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
