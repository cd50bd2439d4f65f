/*
 * Downloads a list of URLs one at a time behind a progress dialog. downloadOneFile titles the
 * dialog, skips files already on disk and otherwise issues a GET whose FileCallBack2 saves the
 * file under a name taken from the URL. A skip and a successful response both call downloadNext,
 * which moves to the next index or, after the last one, dismisses the dialog, calls the listener
 * and shows a toast. currentCall and currentUrl always refer to the file in progress. The dialog's
 * cancel button and the start of a DVR recording both cancel that call and delete its file, and
 * any dismissal unregisters the recording callback.
 */
package com.fenvofen.s530.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.fenvofen.dvrlib.utils.FlyLog;
import com.fenvofen.s530.R;
import com.fenvofen.s530.listaner.DVRErrorNotice;
import com.fenvofen.s530.utils.CommonUtil;
import com.fenvofen.s530.utils.DialogUtil;
import com.fenvofen.s530.utils.FileCallBack2;
import com.fenvofen.s530.utils.Listener;
import com.fenvofen.s530.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 下载文件对话框
 */
public class DownFileDialog implements DVRErrorNotice.EventRecordCallBack, DialogInterface.OnDismissListener {

    private ProgressDialog mProgressDialog;
    private Context mContext;
    private Listener listener;

    /**
     * The progress dialog is shown and the recording callback is registered as soon as the object
     * is built; onDismiss unregisters the callback.
     */
    public DownFileDialog(final Context context, Listener listener) {
        mContext = context;
        this.listener = listener;
        mProgressDialog = DialogUtil.showProgressDialog(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancels the in-flight request and deletes the file named from currentUrl in the
                // app directory.
                currentCall.cancel();
                File file = new File(CommonUtil.getAppDir(context), CommonUtil.getFileName(currentUrl));
                file.delete();
            }
        });
        mProgressDialog.setOnDismissListener(this);
        DVRErrorNotice.getInstance().registerEventRecordCallBack(this);
    }

    public void download(String url) {
        List<String> list = new ArrayList<>();
        list.add(url);
        download(list);
    }

    public void download(List<String> downloadList) {
        downloadOneFile(0, downloadList);
    }


    private RequestCall currentCall;
    private String currentUrl;

    private void downloadOneFile(final int pos, final List<String> downloadList) {
        // A null or empty list returns without making any request.
        if (downloadList == null || downloadList.size() == 0) {
            return;
        }
        // For example, pos 0 of a three-item list gives the title suffix "(1/3)".
        mProgressDialog.setTitle(mContext.getString(R.string.down) + " (" + (pos + 1) + "/" + downloadList.size() + ")");
        currentUrl = downloadList.get(pos);
        // 判断文件是否存在，如果存在，则跳过下载
        if (CommonUtil.isDownloaded(mContext, currentUrl)) {
            downloadNext(pos, downloadList);
        } else {
            currentCall = OkHttpUtils.get().url(currentUrl)
                    .tag(currentUrl)
                    .build();
            currentCall.execute(new FileCallBack2(CommonUtil.getFileName(currentUrl), mContext) {
                @Override
                public void onError(Call call, Exception e, int id) {

                    super.onError(call, e, id);
                    // An error ends the whole sequence: later URLs are not requested and the
                    // listener is not called.
                    mProgressDialog.dismiss();
                    ToastUtil.showShortMsg(R.string.download_failed);
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    // progress is a fraction from 0 to 1. For example, 0.25 of 8388608 bytes sets
                    // 25 and shows "2.00M/8.00M".
                    mProgressDialog.setProgress((int) (100 * progress));

                    mProgressDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM",
                            progress * total / 1024 / 1024,
                            total / 1024.f / 1024));
                }

                @Override
                public void onResponse(File response, int id) {
                    super.onResponse(response, id);
                    downloadNext(pos, downloadList);
                }

            });
        }
    }

    private void downloadNext(int pos, List<String> downloadList) {
        FlyLog.e("pos-------", "..." + pos);
        // The sequence ends at the last index; for a list of three, that is pos 2.
        if (pos == downloadList.size() - 1) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
            } finally {
                // Any exception from dismiss is swallowed, and the dialog reference is cleared
                // either way.
                mProgressDialog = null;
            }
            if (listener != null) {
                // On completion the listener always receives an empty string.
                listener.onBack("");
            }
            Toast.makeText(mContext, mContext.getString(R.string.download_finished), Toast.LENGTH_SHORT).show();
        } else {
            downloadOneFile(pos + 1, downloadList);
        }
    }


    @Override
    public void onStartRecord() {
        // Starting a recording cancels the current download and removes its file; files finished
        // earlier are kept.
        deleteTempFile();
        mProgressDialog.dismiss();
    }

    @Override
    public void onStopRecord() {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether the download failed, was cancelled, finished or was
        // stopped by a recording.
        DVRErrorNotice.getInstance().unregisterEventRecordCallBack(this);
    }

    private void deleteTempFile(){
        currentCall.cancel();
        File file = new File(CommonUtil.getAppDir(mContext), CommonUtil.getFileName(currentUrl));
        if (file.exists()) {
            file.delete();
        }
    }
}
