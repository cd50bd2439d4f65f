/*
 * Keeps bitmaps in memory under string keys, dropping least recently used ones when their summed
 * size passes the limit.
 */
package com.fenvofen.dvrlib.module.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapMemoryCache implements ICache<Bitmap> {

    /**
     * Limit is in KB: a quarter of the heap cap, at most 30720; a 64 MB heap gives 16384.
     */
    LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(Math.min(30 * 1024,
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 4))) {
        @Override protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
        }
    };

    public BitmapMemoryCache(Context mContext) {

    }

    @Override public Bitmap get(String key) {
        return lruCache.get(key);
    }

    @Override public void put(String key, Bitmap data) {
        lruCache.put(key, data);
    }
}
