/*
 * A process-wide two-level bitmap cache keyed by url: get tries memory, then decodes the PNG on
 * disk and promotes it, while put writes both levels. Disk names come from the url's MD5, so any
 * url maps to a fixed 36-character file name.
 */
package com.fenvofen.s530.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvofen.dvrlib.module.cache.BitmapMemoryCache;
import com.fenvofen.dvrlib.module.cache.ICache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Thumbnails by url: memory first, then PNG files named by the url's MD5 under the cache dir's
 * "fenvofen" folder. A disk hit is put back into memory.
 */
public class DoubleBitmapCache implements ICache<Bitmap> {
    private static DoubleBitmapCache instance;
    private final BitmapMemoryCache memoryCache;
    private final File diskDir;

    private DoubleBitmapCache(Context context) {
        memoryCache = new BitmapMemoryCache(context);
        diskDir = new File(context.getCacheDir(), "fenvofen");
    }

    /**
     * Synchronized so two first callers cannot build two instances; the first caller's context is
     * the one used, later ones are ignored.
     */
    public static synchronized DoubleBitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new DoubleBitmapCache(context);
        }
        return instance;
    }

    @Override public Bitmap get(String url) {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        File file = diskFile(url);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
            // A file that fails to decode gives null and stays on disk.
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    @Override public void put(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
        // Creates the folder on the first put; does nothing once it exists.
        diskDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(diskFile(url))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File diskFile(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes());
            // BigInteger(1, ...) reads the digest as positive and %032x pads with zeros, so a
            // digest starting with a zero byte still gives 32 hex digits.
            return new File(diskDir, String.format("%032x", new BigInteger(1, md5)) + ".png");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
