/*
 * Lists, downloads and deletes recorded files held on a DVR, and is the shared base for the
 * fragments that show them, using the shared socket connection. onCreate registers the fragment
 * with SocketManager and DVRErrorNotice, and onDestroy unregisters it before clearing its fields.
 * Subclasses call start, updata or setLoadData to send list requests, then override result to
 * parse the replies into mList, which their adapter also displays. getDown, isSelectedEmpty and
 * getDelete act on the entries of mList whose isSelect flag is set. Both the progress dialog and
 * the refresh layout are ended either by a reply handler or by timeOutCallBack.
 */
package com.fenvofen.s530.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.fenvofen.dvrlib.data.DvrFile;
import com.fenvofen.dvrlib.data.Global;
import com.fenvofen.dvrlib.module.wifi.ResultData;
import com.fenvofen.dvrlib.utils.FlyLog;
import com.fenvofen.s530.MyApp;
import com.fenvofen.s530.R;
import com.fenvofen.s530.activity.DownFileDialog;
import com.fenvofen.s530.dialog.CommomDialog;
import com.fenvofen.s530.entity.EntityParent;
import com.fenvofen.s530.entity.EntityPlayback;
import com.fenvofen.s530.interfac.IAdapater;
import com.fenvofen.s530.interfac.SocketListener;
import com.fenvofen.s530.listaner.DVRErrorNotice;
import com.fenvofen.s530.utils.CommomPro;
import com.fenvofen.s530.utils.CommonUtil;
import com.fenvofen.s530.utils.CustomProgressDialog;
import com.fenvofen.s530.utils.DownloadFile;
import com.fenvofen.s530.utils.Listener;
import com.fenvofen.s530.utils.PermissionUtils;
import com.fenvofen.s530.utils.SocketManager;
import com.fenvofen.s530.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment implements SocketListener, DialogInterface.OnDismissListener, DVRErrorNotice.EventRecordCallBack {

    protected String TAG = "xxxDvrService";

    protected CustomProgressDialog mProgressDialog;

    protected BGARefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;

    /**
     * The same socket singleton that onCreate registers with, so replies to commands sent through
     * it arrive in result.
     */
    protected SocketManager mSocketManager = SocketManager.getInstance();
    //定时器
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * isVisible, isInit and isLoadOver together gate the first automatic load in start.
     */
    protected boolean isVisible = false;
    protected boolean isInit = false;
    protected boolean isLoadOver = false;
    protected EntityPlayback playback = null;
    protected IAdapater mAdapter = null;//适配器
    /**
     * When true, subclasses refuse pull-to-refresh and load-more, so that a selection the user is
     * making is not wiped by a reload.
     */
    protected boolean isLoad = false;
    private CommomPro commomPro = null;

    private CommomDialog mDisconnectDialog = null;

    /**
     * Handed to the subclass adapter, so clearing or appending here changes what the grid shows
     * once the adapter is notified.
     */
    protected ArrayList<DvrFile> mList = new ArrayList<>();


    /**
     * Returns the whole list, selected or not; callers must check each entry's isSelect flag.
     */
    public ArrayList<DvrFile> getSelectedList() {
        return mList;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SocketManager.getInstance().registerSocketResult(this);
        // The dialog is built only once per instance; its dismiss listener is this fragment, whose
        // onDismiss does nothing unless a subclass overrides it.
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(getActivity());
            mProgressDialog.setOnDismissListener(this);
        }
        DVRErrorNotice.getInstance().registerEventRecordCallBack(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        FlyLog.d("=========================stop");
    }

    @Override
    public void onDestroy() {
        //取消录像监听
        DVRErrorNotice.getInstance().unregisterEventRecordCallBack(this);
        SocketManager.getInstance().unregisterSocketResult(this);
        if (mHandler != null) {
            // Drops posted refresh or load-more runnables so none runs after the fragment is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        mProgressDialog = null;
        mHandler = null;
        playback = null;
        commomPro = null;
        if (mAdapter != null) {
            // Stops adapter work such as thumbnail loading before the adapter reference is
            // dropped.
            mAdapter.cancleAllTask();
            mAdapter = null;
        }
        if (mList != null) {
            mList.clear();
            mList = null;
        }

        super.onDestroy();
    }

    @Override
    public void sendCommandFail() {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void timeOutCallBack() {
        // Called when a command gets no reply; stopping both refresh animations and the dialog
        // keeps the page from spinning forever.
        Log.e(TAG, "timeOutCallBack");
        if (mRefreshLayout != null) {
            mRefreshLayout.endRefreshing();
            mRefreshLayout.endLoadingMore();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * 开启加载数据
     */
    protected void start(boolean isVisible, boolean isInit, boolean isLoadOver, int path) {
        // Loads only once the page is visible, its view is built and it has not loaded yet;
        // subclasses call this from both the visibility hint and onCreateView because either may
        // come last.
        if (isVisible && isInit && !isLoadOver) {
            mList.clear();
            updata(true, path);
        }
    }


    /**
     * 设置刷新与加载更多
     */
    protected BGARefreshLayout initFresh() {
        // Expects mRefreshLayout to be assigned already, since the header is attached to it and it
        // is returned to the caller.
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(getActivity(), true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refresh_down);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.change_refresh);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.refresh_refreshing);
        meiTuanRefreshViewHolder.setSpringDistanceScale(2);
        meiTuanRefreshViewHolder.setLoadingMoreText(getResources().getString(R.string.loading));
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
        return mRefreshLayout;
    }


    /**
     * 更新数据
     */
    protected void updata(boolean isDialog, int path) {
        // With no connection this returns silently, leaving the list and the dialog untouched.
        if (!SocketManager.getInstance().isConnected())
            return;
        Log.i("xxx", "updata数据刚进来请求----------: path = " + path);
        try {
            if (isDialog)
                mProgressDialog.show();


            // With no DVR address the already shown dialog is closed again and no request is sent.
            if (TextUtils.isEmpty(Global.DVR_IP)) {
                mProgressDialog.dismiss();
                return;
            }

            // The list is cleared before the request, so the reply rebuilds it from empty.
            if (mList != null)
                mList.clear();
            playback = new EntityPlayback();
            // The request asks for the first 15 entries of the given path; the reply arrives later
            // in result.
            playback.setMsg_id(1794);
            playback.setPath(path);
            playback.setNum(15);
            playback.setToken(MyApp.token);
            mSocketManager.sendCommand(EntityParent.sendJsonByte(playback));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "//////////////////////////////----------:异常 " + e.getMessage());
        }

    }


    /**
     * 加载更多事件
     */
    protected void setLoadData(int path, int num) {
        // Unlike updata, this keeps mList and asks for num * 15 entries; with pageNo 2 it requests
        // 30.
        playback = new EntityPlayback();
        playback.setMsg_id(1794);
        playback.setNum(num * 15);
        playback.setToken(MyApp.token);
        playback.setPath(path);
        mSocketManager.sendCommand(EntityParent.sendJsonByte(playback));
    }

    /**
     * 下载
     */
    protected void getDown(Context context, int path, List<DvrFile> mList) {
        // Without storage permission only a toast is shown and nothing is downloaded.
        if (!PermissionUtils.hasDownloadPermission(context)) {
            ToastUtil.showShortMsg(R.string.please_open_save);
            return;
        }
        int count = 0;
        for (DvrFile file : mList) {
            // The nothing-selected check counts only selected entries of rvType 2.
            if (file.rvType == 2 && file.isSelect == true) {
                count++;
            }
        }
        if (count <= 0) {
            ToastUtil.showShortMsg(R.string.tips_file_select);
            return;
        }

        List<String> list = new ArrayList<>();
        for (DvrFile file : mList) {
            // The URL list takes every selected entry regardless of rvType, skipping files
            // CommonUtil reports as already downloaded.
            if (file.isSelect) {
                String url = file.getUrl();
                if (!CommonUtil.isDownloaded(getActivity(), url)) {
                    list.add(url);
                }
            }
        }
        // Every selected file is already on the phone, so the dialog is not opened.
        if (list.size() == 0) {
            ToastUtil.showShortMsg(R.string.file_been_down);
            return;
        }
        DownFileDialog fileDialog = new DownFileDialog(getActivity(), new Listener() {
            @Override
            public void onBack(String s) {
                //下载完成后刷新列表
                // The page may have been left, and its adapter dropped, meanwhile.
                if (mAdapter != null)
                    mAdapter.notifyDataSetChangeds();
            }
        });
        // The dialog downloads the URLs; its callback above refreshes the adapter once it calls
        // back.
        fileDialog.download(list);

    }

    /**
     * 有没有选中item
     */
    protected Boolean isSelectedEmpty() {
        int count = 0;
        for (DvrFile file : mList) {
            // Counts only selected entries of rvType 2, the type result gives to file entries.
            if (file.rvType == 2 && file.isSelect == true) {
                count++;
            }
        }
        // Returns true, after telling the user to select a file, when nothing counts; callers then
        // stop.
        if (count <= 0) {
            ToastUtil.showShortMsg(R.string.tips_file_select);
            return true;
        }
        return false;
    }


    /**
     * 重新连接Dialog
     */
    private void showDisconnectDialog() {
        // An existing dialog is dismissed and then shown again below; a new one is built only the
        // first time.
        if (mDisconnectDialog != null) {
            mDisconnectDialog.dismiss();
        } else {
            mDisconnectDialog = new CommomDialog(getContext(), R.style.dialog,
                    getString(R.string.not_connect), 1);
            mDisconnectDialog.setTitle(getResources().getString(R.string.tips));
            mDisconnectDialog.setNegativeButton(getResources().getString(R.string.tips));
            mDisconnectDialog.setOnCloseListener(new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(boolean confirm) {
                    if (confirm) {
                        mDisconnectDialog.dismiss();
                    }
                }
            });
            // Closing this dialog finishes the hosting activity.
            mDisconnectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getActivity().finish();
                }
            });
        }
        mDisconnectDialog.show();
    }

    @Override
    public void result(ResultData result) {

    }


    @Override
    public void onSocketConnected() {
    }


    @Override
    public void onSocketDisconnected() {
    }

    /**
     * 删除
     */
    protected void getDelete(int path, List<DvrFile> mList) {
        if (!SocketManager.getInstance().isConnected())
            return;
        int delCount = 0;
        for (DvrFile file : mList) {
            if (file.isSelect) {
                delCount++;
            }
        }
        // More than 30 selected files are rejected with a toast before any command is sent.
        if (delCount > 30) {
            ToastUtil.showShortMsg(getString(R.string.tips_confirm_delete_file_max));
            return;
        }
        mProgressDialog.show();
        int count = 0;
        // The JSON is assembled by hand; with path 1 and selected indexes 4 and 9 the body reads
        // {"msg_id":1797,"fnum":2,"type":0,"path":1,"token":…,"index0":4,"index1":9}.
        String jsons = "{\"msg_id\":" + 1797 + ",\"fnum\":" + delCount + ",\"type\":" + 0 + ",\"path\":" + path + ",\"token\":" + MyApp.token + ",";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isSelect) {
                sb.append("\"index" + count + "\":").append(mList.get(i).index).append(",");
                count++;
            }
        }
        // 去掉最后一个逗号
        sb.delete(sb.length() - 1, sb.length());
        // The body is encoded once to measure its byte length; that length, in hex, goes into the
        // header passed to getMessageHeader, and the header plus body is then encoded as the frame
        // to send.
        int length = EntityParent.jsonTurnByte(jsons + sb.toString() + "}").length;
        String hexLegth = Integer.toHexString(length);
        Log.i(TAG, "send length :" + hexLegth);
        byte[] jsonByte = EntityParent.jsonTurnByte(EntityParent.getMessageHeader(hexLegth) + jsons + sb.toString() + "}");
        mSocketManager.sendCommand(jsonByte);
        Log.i(TAG, "send: ======================================****删除 :" + sb.toString());

    }


    /**
     * Folder name under external storage used by saveImageToGallery.
     */
    private String urlName = "DVDownload";
    /**
     * 损坏视频保存文件夹
     */
    private String urlNameDamage = "DVDamage";
    private String urlPath = "";

    /**
     * 是否下载过
     */
    private boolean isDownloaded(String url) {
        // Matches on file name alone, so "a/b/c.mp4" and "x/c.mp4" count as the same download.
        List<String> paths = DownloadFile.getPathList();
        String name = getNameFromUrl(url);
        for (int i = 0; i < paths.size(); i++) {
            if (name.equals(getNameFromUrl(paths.get(i)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从url中获取文件名称
     */
    private String getNameFromUrl(String url) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * 保存一张照片
     */
    public void saveImageToGallery(Bitmap bitmap, String url) {
        File appDir;
        // mkdir creates only this one folder level under external storage.
        appDir = new File(Environment.getExternalStorageDirectory(), urlName);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        try {
            // The file takes the URL's last path segment as its name and is written as JPEG at
            // quality 100; try-with-resources closes the stream even on failure.
            File file = new File(appDir, getNameFromUrl(url));
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showShortMsg(R.string.save_failed);
        }
        // The dialog is dismissed whether the save worked or failed.
        mProgressDialog.dismiss();


    }

    @Override
    public void onStartRecord() {
        // When the DVR starts recording, pending adapter tasks are cancelled.
        if (mAdapter != null)
            mAdapter.cancleAllTask();

    }

    @Override
    public void onStopRecord() {

    }

    @Override
    public void onDestroyView() {
        // Closes the progress dialog so it is not left showing after the view is torn down.
        mProgressDialog.dismiss();
        super.onDestroyView();
    }
}
