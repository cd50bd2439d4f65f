/*
 * Spinner-style loading dialog with an optional message that closes itself six seconds after each
 * show. show arms a delayed message on a main-looper Handler and first clears any earlier one, and
 * dismiss removes it, so at most one timeout is pending. The layout is inflated in the
 * constructor; an inflation failure is logged and leaves the dialog without content.
 */
package com.fenvofen.s530.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvofen.s530.R;

/**
 * This Dialog class is used to make custom progress dialog
 *
 */
public class CustomProgressDialog extends Dialog {
    /**
     * Message code for the timeout; the handler acts only on messages with this what.
     */
    private final int AUTO_DISMISS_WHAT = 0x1001;
    private ProgressBar progressBar;
    private String msg;
    private TextView tv_msg;
    private TextView tv_progress;

    public CustomProgressDialog(Context context) {
        super(context, R.style.transparent_dialog);

        createLoadingDialog(context);

    }

    public CustomProgressDialog(Context context, String msg) {
        super(context, R.style.transparent_dialog);
        // msg must be set before createLoadingDialog, which copies it into tv_msg once; later
        // changes to msg are not shown.
        this.msg = msg;
        createLoadingDialog(context);

    }

    /**
     * 得到custom_dialog_layout.xml文件，并创建progressDialog
     */
    public void createLoadingDialog(Context context) {
        try {
            View v = LayoutInflater.from(context).inflate(
                    R.layout.custom_dialog_layout, null);// 得到加载view
            LinearLayout layout = v.findViewById(R.id.dialog_view); // 加载布局
            progressBar = v.findViewById(R.id.pb_Circle);
            tv_msg = v.findViewById(R.id.tv_msg);
            // An outside touch cancels and closes this dialog.
            setCanceledOnTouchOutside(true);
            if (!TextUtils.isEmpty(msg)) {
                tv_msg.setText(msg);
            }
            setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

            setContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This replaces only the stored reference; the bar inside the inflated layout is unchanged.
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mainHandler.removeMessages(AUTO_DISMISS_WHAT);
        // setCancelable(true) after every dismiss undoes any setCancelable(false) made for that
        // show.
        setCancelable(true);
    }

    @Override
    public void show() {
        super.show();
        mainHandler.removeMessages(AUTO_DISMISS_WHAT);
        // 6 * 1000 = 6000 ms until the automatic dismiss.
        mainHandler.sendEmptyMessageDelayed(AUTO_DISMISS_WHAT,6 * 1000);
    }

    /**
     * The field is set before the constructor body runs, so it exists by the time show or dismiss
     * is called; the main looper makes the timeout dismiss run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (AUTO_DISMISS_WHAT == msg.what) {
                // The isShowing check keeps a late timeout from dismissing an already closed
                // dialog.
                if (CustomProgressDialog.this.isShowing()) {
                    CustomProgressDialog.this.dismiss();
                }
            }
            return false;
        }
    });
}
