package com.fenvofen.s530.interfac;

import android.view.View;

public interface OnLongItemClick {
    /**
     * Called on long press with the view and the int po from the adapter.
     */
    public void onLongItemClick(View v, int po);
}
