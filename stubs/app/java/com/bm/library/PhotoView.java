/*
 * Stand-in for com.bm.library.PhotoView, which no registry serves: hands on to the served
 * uk.co.senab.photoview.PhotoView, with enable() turning zoom on.
 */
package com.bm.library;

import android.content.Context;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public void enable() {
        setZoomable(true);
    }
}
