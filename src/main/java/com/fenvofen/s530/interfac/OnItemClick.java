/*
 * Callback that receives a clicked view and its DvrFile item.
 */
package com.fenvofen.s530.interfac;

import android.view.View;

import com.fenvofen.dvrlib.data.DvrFile;

public interface OnItemClick {
    public void onItemClick(View v, DvrFile dvrFile);
}
