/*
 * Shows Android toasts in two ways. showToast suppresses a repeat of the previous message for 2
 * seconds, while the showShortMsg overloads reuse one Toast and swap in the new text.
 */
package com.fenvofen.s530.utils;

import android.content.Context;
import android.widget.Toast;

import com.fenvofen.s530.MyApp;

public class ToastUtil {

    public static Context mContext;

    private static Toast mToast;

    private static long time;
    private static String oldMsg;

    public static void showToast(Context context, String msg, int time) {

        // msg must be non-null because equals is called on it. A different message is shown at
        // once, which also restarts the 2-second window.
        if (!msg.equals(oldMsg)) {
            Toast.makeText(context, msg, time).show();
            oldMsg = msg;
            ToastUtil.time = System.currentTimeMillis();

        } else {
            // The same message shown 1500 ms after the last one is skipped, but at 2100 ms it is
            // shown again.
            if ((System.currentTimeMillis() - ToastUtil.time) > 2000) {
                Toast.makeText(context, msg, time).show();
                ToastUtil.time = System.currentTimeMillis();
            }

        }
    }

    public static void showShortMsg(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(MyApp.context, msg, Toast.LENGTH_SHORT);
        }
        mToast.setText(msg);
        mToast.show();
    }

    public static void showShortMsg(int resId) {

        // When mContext is set, the string is resolved there. Otherwise the id is passed to the
        // toast built on MyApp.context.
        if (null != mContext) {
            ToastUtil.showShortMsg(mContext.getString(resId));
        } else {
            if (mToast == null) {
                mToast = Toast.makeText(MyApp.context, resId, Toast.LENGTH_SHORT);
            }
            mToast.setText(resId);
            mToast.show();
        }
    }
}
