/*
 * Lists the regular files directly inside the DVDownload folder at the root of external storage as
 * absolute paths, optionally newest first, and takes a file name from the end of a URL.
 */
package com.fenvofen.s530.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files downloaded into the app's folder (CommonUtil.getAppDir), used below API 29.
 */
public class DownloadFile {

    public static final String DIR_NAME = "DVDownload";

    public static List<String> getPathList() {
        List<String> paths = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable, and the list then stays
        // empty; subfolders are skipped.
        File[] files = new File(Environment.getExternalStorageDirectory(), DIR_NAME).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * Newest first.
     */
    public static List<String> getPathSortList() {
        List<String> paths = getPathList();
        // Comparing b before a sorts descending: files modified at 200 and 100 come out 200 first.
        paths.sort((a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));
        return paths;
    }

    public static String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }
}
