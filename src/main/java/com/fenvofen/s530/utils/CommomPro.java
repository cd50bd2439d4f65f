/*
 * Custom progress dialog with a bar, percent text, progress/max counts, a file size and a cancel
 * button that reports false to an OnCloseListener before dismissing. The constructor sets up the
 * percent format first, then inflates the layout and creates a Handler. setProgress writes the bar
 * and posts an empty message, and the handler reads the bar back to redraw the three text views.
 * Touching outside the dialog does not close it.
 */
package com.fenvofen.s530.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvofen.s530.R;

import java.text.NumberFormat;

/**
 * This Dialog class is used to make custom progress dialog
 *
 */
public class CommomPro extends Dialog {

    private ProgressBar progressBar;
    private TextView progress_content;
    private TextView progress_max;
    private TextView downloadsize;

    private String progress;
    private String max;
    private String mProgressNumberFormat;
    private NumberFormat mProgressPercentFormat;
    private Handler handler;
    private OnCloseListener listener;
    private Context context;


    public void setOnCloseListener(OnCloseListener listener) {
        this.listener = listener;
    }

    public interface OnCloseListener {
        void onClick(boolean confirm);
    }

    public CommomPro(Context context) {
        super(context, R.style.transparent_dialog);
        // initFormats must run before any redraw can format a percent; context is stored
        // afterwards, and the handler uses the constructor parameter instead.
        initFormats();
        createLoadingDialog(context);
        this.context = context;

    }


    public void createLoadingDialog(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.custom_dialog_pro, null);// 得到加载view
        LinearLayout layout = v.findViewById(R.id.dialog_view); // 加载布局
        progressBar = v.findViewById(R.id.pb_Circle);
        progress_content = v.findViewById(R.id.progress_content);
        progress_max = v.findViewById(R.id.progress_max);
        downloadsize = v.findViewById(R.id.download_size);
        // Cancel tells the listener false, then dismisses; this dialog has no confirm path.
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(false);
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
        // A back-press cancel still closes the dialog; this listener adds nothing.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int progress = progressBar.getProgress();
                int max = progressBar.getMax();

                // Size is whole megabytes by integer division: a max of 5,000,000 gives 4 Mb.
                String fileSize = context.getResources().getString(R.string.download_file_size) + String.valueOf(max / 1024 / 1024) + "Mb";
                // With max 0, num becomes NaN, or infinity when progress is above zero.
                double num = (double) progress / (double) max;
                // Percent with no decimals: 0.456 shows as 46% in an English locale.
                String pp = mProgressPercentFormat.format(num);
                SpannableString tp = new SpannableString(pp);
                StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
                tp.setSpan(bss, 0, tp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progress_content.setText(tp);
                progress_max.setText(progress + "/" + progressBar.getMax());
                downloadsize.setText(fileSize);
            }

            ;
        };
        this.handler = handler;
    }

    private void initFormats() {
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        mProgressPercentFormat.setMaximumFractionDigits(0);
    }


    public void setProgress(int progress, long max) {
        if (progressBar != null) {
            // max is narrowed to int, so values above Integer.MAX_VALUE wrap; the bar is updated
            // before the message is posted so the handler reads fresh values.
            progressBar.setMax((int) max);
            progressBar.setProgress(progress);
            onProgressChanged();
        }
    }

    private void onProgressChanged() {

        if (handler != null) {
            handler.sendEmptyMessage(0/* progress */);
        }
    }


}
