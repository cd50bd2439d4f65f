/*
 * Two-way answer for an alert: confirm or cancel.
 */
package com.fenvofen.s530.utils;

public interface AlertCallBack {
    void confirm();
    void cancel();

}
