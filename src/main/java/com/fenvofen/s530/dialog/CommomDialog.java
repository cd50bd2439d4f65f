/*
 * A modal confirm dialog that touching outside does not close. Either button hands the caller's
 * OnCloseListener true for submit and false for cancel, and that listener must dismiss the dialog
 * itself; with no listener set, a click only dismisses. Setters return the dialog so calls can be
 * chained before show.
 */
package com.fenvofen.s530.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenvofen.s530.R;

/**
 * Title, content and a cancel/submit pair; either button reports to OnCloseListener. Type 2 is an
 * information dialog with the submit button only.
 */
public class CommomDialog extends Dialog implements View.OnClickListener {

    private final TextView title;
    private final TextView content;
    private final TextView cancel;
    private final TextView submit;
    private OnCloseListener listener;

    public interface OnCloseListener {
        void onClick(boolean confirm);
    }

    public CommomDialog(Context context, int themeResId, String contentTxt, int type) {
        super(context, themeResId);
        setContentView(R.layout.dialog_commom);
        setCanceledOnTouchOutside(false);
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        cancel = findViewById(R.id.cancel);
        submit = findViewById(R.id.submit);
        content.setText(contentTxt);
        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);
        // Any type other than 2 keeps both buttons.
        if (type == 2) {
            cancel.setVisibility(View.GONE);
        }
    }

    /**
     * Overloads rather than overrides Dialog's setTitle(CharSequence): a String argument fills the
     * layout's own title view, not the window title.
     */
    public CommomDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public CommomDialog setContentTxt(String text) {
        content.setText(text);
        return this;
    }

    public CommomDialog setNegativeButton(String text) {
        cancel.setText(text);
        return this;
    }

    public CommomDialog setOnCloseListener(OnCloseListener listener) {
        this.listener = listener;
        return this;
    }

    public void setTitleHide(boolean hide) {
        title.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows or hides both buttons together, undoing or repeating the type-2 hiding of cancel.
     */
    public void setCancelAndSubmitHide(boolean hide) {
        cancel.setVisibility(hide ? View.GONE : View.VISIBLE);
        submit.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Any view other than submit, meaning cancel, reports false.
            listener.onClick(v.getId() == R.id.submit);
        } else {
            dismiss();
        }
    }
}
