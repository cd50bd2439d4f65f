/*
 * Callbacks for a choice flag, an all action, and int-indexed delete and download.
 */
package com.fenvofen.s530.interfac;

public interface IFragment {
    void onResponseFragment(boolean isChoice);
    void onResponseAll();
    void onResponseDelete(int path);
    void onResponseDown(int path);
}
