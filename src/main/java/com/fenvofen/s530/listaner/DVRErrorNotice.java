/*
 * Process-wide singleton that shows a notice dialog over the last activity tracked by MyApp and
 * passes record start and stop events on to registered callbacks. Every show goes through
 * OverallSituationDialogNotice with this object as close and dismiss listener, and any close click
 * simply dismisses. On dismiss it sends the app home unless the last activity is one of the
 * excluded screens; a SetUpActivity counts as excluded only while settingClose is false.
 * onEventRecord sets settingClose, so the latest record event decides the SetUpActivity case.
 */
package com.fenvofen.s530.listaner;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenvofen.s530.MyApp;
import com.fenvofen.s530.activity.HtmlActivity;
import com.fenvofen.s530.activity.NewMainActivity;
import com.fenvofen.s530.activity.PrivacyPolicyActivity;
import com.fenvofen.s530.activity.SetUpActivity;
import com.fenvofen.s530.dialog.CommomDialog;
import com.fenvofen.s530.utils.OverallSituationDialogNotice;

import java.util.ArrayList;
import java.util.List;

public class DVRErrorNotice implements CommomDialog.OnCloseListener, DialogInterface.OnDismissListener {

    private OverallSituationDialogNotice dialogNotice;
    //关闭行车记录成功
    private boolean settingClose = false;
    //行车记录开启/关闭后通知
    public interface EventRecordCallBack {
        void onStartRecord();
        void onStopRecord();
    }
    private List<EventRecordCallBack> eventRecordCallBackList;

    /**
     * Holder idiom: INSTANCE is built when Helper is first touched, which is the first getInstance
     * call, and JVM class initialisation makes it a single instance.
     */
    private static class Helper {
        private static final DVRErrorNotice INSTANCE = new DVRErrorNotice();
    }

    private DVRErrorNotice() {
        dialogNotice = new OverallSituationDialogNotice();
    }

    public static DVRErrorNotice getInstance() {
        return Helper.INSTANCE;
    }

    @Override
    public void onClick(boolean confirm) {
        // Both confirm and cancel lead to the same dismiss; the confirm flag is ignored.
        dismiss();
    }

    /**
     * 显示dialog
     * @param content
     */
    public void showNoticeDialog(String content,String title,boolean hideCancelAndSubmit,boolean hideTitle) {
        // With no tracked activity there is no window to attach the dialog to, so the request is
        // dropped silently.
        if (MyApp.INSTANCE.getLastActivity() == null) {
            return;
        }
        // Listeners and visibility flags are set again on every show, so closes and dismisses
        // always route back to this singleton.
        dialogNotice.createDialogNotExist(MyApp.INSTANCE.getLastActivity(), title)
                .setCloseListener(this)
                .setCancelAndSubmitHide(hideCancelAndSubmit)
                .setTitleHide(hideTitle)
                .setDismissListener(this)
                .noticeDialogShow(content);
    }

    /**
     * 显示dialog，未显示才能显示
     * @param content
     */
    public void showNoticeDialogWithOutShow(String content,String title) {
        if (MyApp.INSTANCE.getLastActivity() == null) {
            return;
        }
        // Unlike showNoticeDialog, a dialog that is already showing is left alone and the new
        // content is dropped.
        if (dialogNotice.isShowing()) {
            return;
        } else {
            dialogNotice.createDialogNotExist(MyApp.INSTANCE.getLastActivity(), title)
                    .setCloseListener(this)
                    .setCancelAndSubmitHide(false)
                    .setTitleHide(false)
                    .setDismissListener(this)
                    .noticeDialogShow(content);
        }
    }

    public void dismiss() {
        if (dialogNotice.isShowing()) {
            dialogNotice.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Activity activity = MyApp.INSTANCE.getLastActivity();
        // The empty branches mean no navigation: these three screens, and SetUpActivity while
        // settingClose is false, keep the user where they are.
        if ((activity instanceof NewMainActivity) || (activity instanceof PrivacyPolicyActivity) || (activity instanceof HtmlActivity)) {

        } else
        if (!settingClose && activity instanceof SetUpActivity) {

        } else {
            // This runs for any other activity, for a null activity, and for SetUpActivity after
            // onEventRecord(true).
            MyApp.INSTANCE.goHome();
        }

        if (dialogNotice != null){
            // unInit runs after every dismiss, whichever navigation branch was taken.
            dialogNotice.unInit();
        }
    }

    public void registerEventRecordCallBack(EventRecordCallBack eventRecordCallBack) {
        // The list is created on the first register; the contains check keeps each callback in it
        // at most once, so registering twice does not double notifications.
        if (eventRecordCallBackList == null) {
            eventRecordCallBackList = new ArrayList<>();
        }

        if (!eventRecordCallBackList.contains(eventRecordCallBack)) {
            eventRecordCallBackList.add(eventRecordCallBack);
        }
    }

    public void unregisterEventRecordCallBack(EventRecordCallBack eventRecordCall) {
        // Before any registration the list is null, so this call is a no-op.
        if (eventRecordCallBackList != null) {
            eventRecordCallBackList.remove(eventRecordCall);
        }
    }

    public void onEventRecord(boolean start) {
        // settingClose is recorded even when no callback is registered, because onDismiss reads
        // it.
        this.settingClose = start;
        if (eventRecordCallBackList == null || eventRecordCallBackList.size() <= 0)
            return;
        // Callbacks run in registration order on the caller's thread while the live ArrayList is
        // iterated, so a callback must not register or unregister during the notification.
        if (start) {
            for (EventRecordCallBack eventRecordCallBack : eventRecordCallBackList) {
                eventRecordCallBack.onStartRecord();
            }
        } else {
            for (EventRecordCallBack eventRecordCallBack : eventRecordCallBackList) {
                eventRecordCallBack.onStopRecord();
            }
        }
    }
}
