package com.fenvofen.s530.interfac;

import android.view.View;

public interface OnLongItemClick {
    /**
     * Called on long press with the view and the item's position.
     */
    public void onLongItemClick(View v, int position);
}
