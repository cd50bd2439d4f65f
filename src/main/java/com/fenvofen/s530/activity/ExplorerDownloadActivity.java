/*
 * Lists the files the app has downloaded in a grid, opens a tapped picture in FullPhotoActivity or
 * a tapped video in PlayVideoActivity, and lets the user select and delete files. onCreate binds
 * the views and adapter, then setData loads the list on a single background thread and
 * updateDataUIFlag swaps it into mListFile on the UI thread. Before Android Q the list comes from
 * DownloadFile's sorted paths; from Q on it comes from MediaStore Downloads rows owned by
 * FileCallBack2.owner_package_name. The text of ac_photo_cancle doubles as the edit-mode flag:
 * while it reads the cancel string, item taps toggle isSelect instead of opening the file. Item
 * taps and button clicks share lastClickTime, so a repeat within 300 ms is dropped.
 */
package com.fenvofen.s530.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvofen.dvrlib.data.DvrFile;
import com.fenvofen.s530.R;
import com.fenvofen.s530.adapter.DownloadAdapter;
import com.fenvofen.s530.dialog.CommomDialog;
import com.fenvofen.s530.utils.CustomProgressDialog;
import com.fenvofen.s530.utils.DialogUtil;
import com.fenvofen.s530.utils.DownloadFile;
import com.fenvofen.s530.utils.FileCallBack2;
import com.fenvofen.s530.utils.LanguageUtil;
import com.fenvofen.s530.utils.Listener;
import com.fenvofen.s530.utils.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ExplorerDownloadActivity extends Activity implements View.OnClickListener{
    private LinearLayout set_back;
    private GridView mGridView;
    private TextView ac_photo_cancle;
    /**
     * This same list object is handed to DownloadAdapter, so it must be changed in place
     * (clear/addAll); assigning a new list here would leave the adapter showing the old one.
     */
    private List<DvrFile> mListFile = new ArrayList<>();
    private DownloadAdapter mAdapter;
    private TextView mTitle;
    /**
     * Number of selected entries, rebuilt from scratch by upTitleDisplay on every call.
     */
    private int mSumItemSelect = 0;
    private FrameLayout ac_select;
    private FrameLayout ac_delete;
    private ImageView ac_photo_iv_line02;
    private LinearLayout ac_photo_ll_end;
    private TextView tvNoData;
    /**
     * Holds the tip dialog currently shown so its delayed dismiss can reach it; each new tip
     * replaces the reference.
     */
    private CommomDialog dialog = null;
    /**
     * Time of the last accepted click, shared by item taps and onClick. With CLICK_TIME_SPAN 300,
     * a click at 1000 ms is accepted, one at 1250 ms is dropped (250 < 300), and one at 1300 ms is
     * accepted.
     */
    private long lastClickTime = 0;
    private final int CLICK_TIME_SPAN = 300;
    /**
     * One worker thread, so list loads run one at a time in the order requested; it is shut down
     * in onDestroy.
     */
    private ScheduledExecutorService mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        findViews();
        setListeners();
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ToastUtil keeps a static context, so each resumed activity points it at itself before
        // toasts are shown.
        ToastUtil.mContext = ExplorerDownloadActivity.this;
    }

    /***多语言start***/
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LanguageUtil's result so resources resolve in the language
        // it selects.
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Below Android N the language resources are refreshed again on every configuration
        // change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageUtil.updateResources(this);
        }
    }
    /***多语言end***/

    private void findViews() {
        set_back = findViewById(R.id.set_back);
        mGridView = findViewById(R.id.mGridView);
        ac_photo_cancle = findViewById(R.id.ac_photo_cancle);
        ac_select = findViewById(R.id.ac_select);
        ac_delete = findViewById(R.id.ac_delete);
        ac_photo_iv_line02 = findViewById(R.id.ac_photo_iv_line02);
        ac_photo_ll_end = findViewById(R.id.ac_photo_ll_end);
        mTitle = findViewById(R.id.ac_photo_title);
        tvNoData = findViewById(R.id.tvNoData);

        // The adapter shares mListFile, so notifyDataSetChanged is enough to redraw after the list
        // changes.
        mAdapter = new DownloadAdapter(ExplorerDownloadActivity.this,mListFile);
        mGridView.setAdapter(mAdapter);
    }

    private void setListeners() {
        set_back.setOnClickListener(this);
        ac_photo_cancle.setOnClickListener(this);
        ac_select.setOnClickListener(this);
        ac_delete.setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Edit mode is detected by comparing the button text to R.string.cancel; any other
                // text on that button means normal mode.
                if (getResources().getString(R.string.cancel).equals(ac_photo_cancle.getText().toString())) {
                    mListFile.get(position).isSelect = !mListFile.get(position).isSelect;
                    mAdapter.notifyDataSetChanged();
                    upTitleDisplay();
                }else {
                    // downloadType 2 marks every entry whose extension is not one of the image
                    // ones checked when the list is built.
                    if (mListFile.get(position).downloadType == 2) {
                        // A negative offset is treated as a damaged video: a tip is shown instead
                        // of the player and dismissed after 2 s.
                        if (mListFile.get(position).offset < 0) {
                            dialog = new CommomDialog(parent.getContext(), R.style.dialog, getResources().getString(R.string.damage_video), 1);
                            dialog.setTitle(getResources().getString(R.string.tips));
                            dialog.setCancelAndSubmitHide(true);
                            dialog.show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            }, 2000);
                        } else {
                            // The debounce check comes after the damage check, so only opening the
                            // player is throttled.
                            if (System.currentTimeMillis() - lastClickTime < CLICK_TIME_SPAN) {
                                return;
                            }
                            lastClickTime = System.currentTimeMillis();
                            Intent intent = new Intent(ExplorerDownloadActivity.this, PlayVideoActivity.class);
                            // PLAY_URL is a file path before Android Q and a content URI from Q
                            // on; NAME is strDate, which only the MediaStore loader fills.
                            intent.putExtra("PLAY_URL", mListFile.get(position).uri);
                            intent.putExtra("NAME", mListFile.get(position).strDate);
                            startActivity(intent);
                        }
                    }else {
                        if (System.currentTimeMillis() - lastClickTime < CLICK_TIME_SPAN) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();
                        Intent intent = new Intent(ExplorerDownloadActivity.this,FullPhotoActivity.class);
                        // The whole list goes with the tapped position; FullPhotoActivity, seeing
                        // the download extra, keeps only downloadType 1 entries and remaps ITEM
                        // into that filtered list.
                        intent.putExtra("LIST",(Serializable) mListFile);
                        intent.putExtra("ITEM",position);
                        intent.putExtra("download","download");
                        startActivity(intent);
                    }
                }
            }
        });

    }

    /**
     * Builds entries from DownloadFile.getPathSortList in its order; uri holds the plain file path
     * and strDate stays unset.
     */
    private List<DvrFile> getDownloadedFileList(){
        List<DvrFile> mList = new ArrayList<>();
        List<String> mListPath = DownloadFile.getPathSortList();
        for (int i = 0; i < mListPath.size(); i++) {
            DvrFile dvrFile = new DvrFile();
            dvrFile.uri = mListPath.get(i);
            dvrFile.rvType = 2;

            // The extension is the text after the last dot; with no dot, lastIndexOf gives -1 and
            // the whole path is compared. The test is case-sensitive: "clip.MP4" gives "MP4" and
            // type 2, and "a.PNG" or "a.jpeg" are also type 2.
            String ext = dvrFile.uri.substring(dvrFile.uri.lastIndexOf(".") + 1);
            if ("JPG".equals(ext) || "jpg".equals(ext) || "JPEG".equals(ext) || "png".equals(ext)) {
                dvrFile.downloadType = 1;
            } else {
                dvrFile.downloadType = 2;
            }

            mList.add(dvrFile);
        }
        return mList;
    }

    /**
     * Queries MediaStore Downloads, newest DATE_ADDED first, keeping only rows whose
     * OWNER_PACKAGE_NAME equals FileCallBack2.owner_package_name.
     */
    private List<DvrFile> getDownloadedFileListFromMediaStore(){
        List<DvrFile> mList = new ArrayList<>();
        ContentResolver contentResolver = getContentResolver();
        String[] projection = {MediaStore.Downloads.DISPLAY_NAME, MediaStore.Downloads._ID};
        final String selection = MediaStore.Downloads.OWNER_PACKAGE_NAME + " = ?";
        String[] selectionArgs = {FileCallBack2.owner_package_name};
        String sortOrder = MediaStore.Downloads.DATE_ADDED + " DESC";
        Cursor queryCursor = contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        int name = queryCursor.getColumnIndex(MediaStore.Downloads.DISPLAY_NAME);
        int id = queryCursor.getColumnIndex(MediaStore.Downloads._ID);
        while (queryCursor.moveToNext()) {
            long fileId = queryCursor.getLong(id);
            String displayName =queryCursor.getString(name);
            // The row _ID becomes the last path segment of the content URI; setDeleteData splits
            // it back out to delete the row.
            Uri contentUri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, fileId);
            DvrFile dvrFile = new DvrFile();
            dvrFile.uri = contentUri.toString();
            dvrFile.rvType = 2;
            // strDate carries the display name, used as the title in the viewers.
            dvrFile.strDate = displayName;

            String ext = displayName.substring(displayName.lastIndexOf(".") + 1);
            if ("JPG".equals(ext) || "jpg".equals(ext) || "JPEG".equals(ext) || "png".equals(ext)) {
                dvrFile.downloadType = 1;
            } else {
                dvrFile.downloadType = 2;
            }

            mList.add(dvrFile);
        }
        queryCursor.close();
        return mList;
    }

    /**
     * Runs the load on the executor and hands the result to updateDataUIFlag; called from onCreate
     * and after every delete.
     */
    private void setData() {
        mScheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                List<DvrFile> fileList;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    fileList = getDownloadedFileList();
                } else {
                    fileList = getDownloadedFileListFromMediaStore();
                }
                updateDataUIFlag(fileList);
            }
        });
    }

    /**
     * Posts to the UI thread because the adapter and views are touched here; the shared list is
     * refilled rather than replaced.
     */
    private void updateDataUIFlag(final List<DvrFile> dataList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListFile.clear();
                mListFile.addAll(dataList);

                mAdapter.notifyDataSetChanged();
                mTitle.setText(getString(R.string.down));
                // With no files the edit button is made INVISIBLE, so it keeps its space, and the
                // no-data text is shown.
                if(mListFile!=null&&mListFile.size()>0){
                    ac_photo_cancle.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.GONE);
                }else {
                    ac_photo_cancle.setVisibility(View.INVISIBLE);
                    tvNoData.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The same debounce as item taps, so a tap and a button click within 300 ms also block
        // each other.
        if (System.currentTimeMillis() - lastClickTime < CLICK_TIME_SPAN) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()){
            case R.id.set_back:
                finish();
                break;
            case R.id.ac_delete:
                // Delete needs at least one selected entry; otherwise a toast is shown and no
                // dialog opens.
                boolean hasData = false;
                for (DvrFile dvrFile : mListFile) {
                    if (dvrFile.isSelect) {
                        hasData = true;
                        break;
                    }
                }

                if (!hasData) {//未选中文件
                    ToastUtil.showShortMsg(R.string.tips_file_select);
                    return;
                }

                // Deletion only happens when the dialog's listener calls onBack; its data argument
                // is not used.
                DialogUtil.showDialogDeleteFile(ExplorerDownloadActivity.this, new Listener() {
                    @Override
                    public void onBack(String data) {
                        setDeleteData();
                    }
                });
                break;
            case R.id.ac_photo_cancle:
                // Toggles edit mode. Leaving it hides the bottom bar and clears every selection
                // via setSelect(false), which also resets the title; entering it shows the bar.
                if (getResources().getString(R.string.cancel).equals(ac_photo_cancle.getText().toString())) {
                    ac_photo_cancle.setText(getResources().getString(R.string.editor));
                    ac_photo_iv_line02.setVisibility(View.GONE);
                    ac_photo_ll_end.setVisibility(View.GONE);
                    setSelect(false);
                }else {
                    ac_photo_cancle.setText(getResources().getString(R.string.cancel));
                    ac_photo_iv_line02.setVisibility(View.VISIBLE);
                    ac_photo_ll_end.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ac_select:
                // Selects every entry and updates the title count.
                setSelect(true);
                break;
        }
    }

    /**
     * Deletes every selected entry on the UI thread while a progress dialog shows, stops at the
     * first failure, then reloads the list.
     */
    private void setDeleteData(){
        boolean deleteFailure = false;
        CustomProgressDialog progressDialog = new CustomProgressDialog(ExplorerDownloadActivity.this);
        progressDialog.show();
        for (DvrFile dvrFile : mListFile) {
            if (dvrFile.isSelect) {//需要删除的文件
                boolean delete = false;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Before Android Q the uri is a file path, so the file is deleted directly.
                    File file = new File(dvrFile.uri);
                    delete = file.delete();
                } else {
                    ContentResolver cr = getContentResolver();
                    String[] mSelectionArgs = null;
                    // From Android Q the uri is a content URI whose last segment is the _ID. For a
                    // uri ending in "/42", the row with _ID 42 is deleted, and only a result of
                    // exactly 1 counts as success.
                    String[] segments = dvrFile.uri.split("/");
                    if (segments.length > 0) {
                        String id = segments[segments.length - 1];
                        mSelectionArgs = new String[] { id };
                    }
                    String whereClauseConditions = MediaStore.Downloads._ID+" = ?";
                    int result = cr.delete(MediaStore.Downloads.EXTERNAL_CONTENT_URI,whereClauseConditions,mSelectionArgs);
                    if (result == 1) {
                        delete = true;
                    }
                }
                // The first failure stops the loop, so later selected files are left in place, and
                // a failure tip auto-dismisses after 2 s.
                if (!delete) {
                    deleteFailure = true;
                    break;
                }
            }
        }
        progressDialog.dismiss();
        if (deleteFailure) {
            this.dialog = new CommomDialog(ExplorerDownloadActivity.this,R.style.dialog,getResources().getString(R.string.delete_failure),1);
            this.dialog.setTitle(getResources().getString(R.string.tips));
            this.dialog.setCancelAndSubmitHide(true);
            this.dialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExplorerDownloadActivity.this.dialog.dismiss();
                }
            },2000);
        }
        // Reloads from storage in the background; upTitleDisplay runs at once on the list as it
        // stands, and the reload replaces that list later.
        setData();
        upTitleDisplay();
    }
    /**设置全选或全不选
     * @param flag 选中或不选中*/
    private void setSelect(boolean flag) {
        for (int i = 0; i < mListFile.size(); i++) {
            mListFile.get(i).isSelect = flag;
            mAdapter.notifyDataSetChanged();
        }
        upTitleDisplay();
    }


    /**更新选中文件称标题显示信息*/
    private void upTitleDisplay() {
        // Example: three selected entries give the format1 string filled with 3; none selected
        // gives the plain "down" title.
        mSumItemSelect = 0;
        for (DvrFile dvrFile : mListFile) {
            if (dvrFile.isSelect) {
                mSumItemSelect++;
            }
        }
        if (mSumItemSelect > 0) {
            String title = String.format(getString(R.string.format1), mSumItemSelect);
            mTitle.setText(title);
        }else {
            mTitle.setText(getString(R.string.down));
        }
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a running load and drops queued ones; the field is then nulled.
        mScheduledExecutorService.shutdownNow();
        mScheduledExecutorService = null;
        super.onDestroy();
    }

}
