/*
 * Builds and shows two dialogs: a delete confirmation on CommomDialog and a horizontal progress
 * dialog, each shown before the method returns.
 */
package com.fenvofen.s530.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvofen.s530.R;
import com.fenvofen.s530.dialog.CommomDialog;

public class DialogUtil {

    /**
     * Asks before deleting; the listener runs only on confirm.
     */
    public static void showDialogDeleteFile(Context context, final Listener listener) {
        final CommomDialog dialog = new CommomDialog(context, R.style.dialog,
                context.getString(R.string.tips_confirm_delete_file), 1);
        dialog.setTitle(context.getString(R.string.tips));
        dialog.setOnCloseListener(new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(boolean confirm) {
                // Dismissing here is needed because CommomDialog leaves closing to its listener
                // once one is set.
                dialog.dismiss();
                if (confirm) {
                    // onBack gets an empty string, as a delete needs no value passed back.
                    listener.onBack("");
                }
            }
        });
        dialog.show();
    }

    /**
     * A horizontal progress dialog (0 to 100) whose cancel button calls cancelListener.
     */
    public static ProgressDialog showProgressDialog(Context context, DialogInterface.OnClickListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        // Neither back nor an outside touch closes it, so only the cancel button or the caller
        // ends it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(context.getString(R.string.down));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), cancelListener);
        dialog.show();
        // Returned so the caller can push progress with setProgress and dismiss it when done.
        return dialog;
    }
}
