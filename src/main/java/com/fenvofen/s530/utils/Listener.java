/*
 * Callback that hands one path string back to its caller.
 */
package com.fenvofen.s530.utils;

public interface Listener {
    void onBack(String path);
}
