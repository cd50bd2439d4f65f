/*
 * Glide module that gives Glide a 100 MB LRU bitmap pool and registers no extra components.
 */
package com.fenvofen.s530.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.module.GlideModule;

public class CustomCachingGlideModule implements GlideModule  {
    /**
     * 104857600 = 100 * 1024 * 1024 bytes.
     */
    int cacheSize100MegaBytes = 104857600;
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        builder.setBitmapPool(new LruBitmapPool(cacheSize100MegaBytes));



    }
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // register ModelLoaders here.
    }
}
