/*
 * Wraps one reusable CommomDialog behind a fluent builder. createDialogNotExist builds it once and
 * sets the title and button text, the setters configure it, and noticeDialogShow sets the content
 * and shows it. Every setter and show call does nothing until createDialogNotExist has run, and
 * dismiss or unInit drop the dialog so the next create builds a fresh one.
 */
package com.fenvofen.s530.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenvofen.s530.MyApp;
import com.fenvofen.s530.R;
import com.fenvofen.s530.dialog.CommomDialog;

public class OverallSituationDialogNotice {

    private CommomDialog mCommonDialog;

    /**
     * An existing dialog is reused, so a different activity passed on a later call has no effect
     * until the dialog is dropped; only the title is refreshed each time.
     */
    public OverallSituationDialogNotice createDialogNotExist(Activity activity, String title) {
        if (mCommonDialog == null) {
            mCommonDialog = new CommomDialog(activity,R.style.dialog,"",1);
        }
        mCommonDialog.setTitle(title);
        // The button text is read through MyApp.context, not through the given activity.
        mCommonDialog.setNegativeButton(MyApp.context.getResources().getString(R.string.tips));
        return this;
    }

    /**
     * 点击监听
     */
    public OverallSituationDialogNotice setCloseListener(CommomDialog.OnCloseListener closeListener) {
        if (mCommonDialog != null) {
            mCommonDialog.setOnCloseListener(closeListener);
        }
        return this;
    }

    public OverallSituationDialogNotice setDismissListener(DialogInterface.OnDismissListener dismissListener){
        if(mCommonDialog != null){
            mCommonDialog.setOnDismissListener(dismissListener);
        }
        return this;
    }

    public OverallSituationDialogNotice setTitleHide(boolean hide){
        if(mCommonDialog != null){
            mCommonDialog.setTitleHide(hide);
        }
        return this;
    }

    public OverallSituationDialogNotice setCancelAndSubmitHide(boolean hide){
        if(mCommonDialog != null){
            mCommonDialog.setCancelAndSubmitHide(hide);
        }
        return this;
    }

    public void noticeDialogShow(String content) {
        if (mCommonDialog != null) {
            mCommonDialog.setContentTxt(content);
            mCommonDialog.show();
        }

    }

    public void dismiss(){
        if (mCommonDialog != null) {
            mCommonDialog.dismiss();
            mCommonDialog = null;
        }
    }

    /**
     * Drops the reference without dismissing, so a dialog that is showing stays on screen.
     */
    public void unInit(){
        if (mCommonDialog != null){
            mCommonDialog = null;
        }
    }

    public boolean isShowing(){
        if (mCommonDialog != null) {
            return mCommonDialog.isShowing();
        }
        return false;
    }

}
