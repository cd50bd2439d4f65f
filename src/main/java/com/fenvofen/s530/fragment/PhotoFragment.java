/*
 * Shows the device's photos (storage path 2) in a three-column grid, paging entries in through
 * requests posted on mHandler and replies parsed in result(). A successful list reply appends its
 * files to the shared mList and advances pageNo. A successful delete reply resets paging and calls
 * updata(true, path) to reload. onResponseFragment and onResponseAll switch selection mode and set
 * isLoad, which makes the pull-down and pull-up callbacks end at once instead of reloading. In
 * selection mode taps toggle marks; otherwise they open FullPhotoActivity on the whole list.
 */
package com.fenvofen.s530.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.fenvofen.dvrlib.data.DvrFile;
import com.fenvofen.dvrlib.module.wifi.ResultData;
import com.fenvofen.s530.R;
import com.fenvofen.s530.activity.FullPhotoActivity;
import com.fenvofen.s530.adapter.PhoAdapater;
import com.fenvofen.s530.entity.EntityParent;
import com.fenvofen.s530.entity.EntityPlayback;
import com.fenvofen.s530.interfac.IFragment;
import com.fenvofen.s530.interfac.OnItemClick;
import com.fenvofen.s530.utils.DialogUtil;
import com.fenvofen.s530.utils.Listener;
import com.fenvofen.s530.utils.ToastUtil;

import java.util.Iterator;

import org.json.JSONObject;

public class PhotoFragment extends BaseFragment implements IFragment, BGARefreshLayout.BGARefreshLayoutDelegate {
    private View view;
    /**
     * Page to request next: 1 after a refresh or a delete, raised by one for each reply that is
     * appended.
     */
    private int pageNo = 1;
    /**
     * Photos are listed from path 2; list and delete replies for other paths are not applied.
     */
    private int path = 2;
    private boolean isChoice = false;
    /**
     * This fragment keeps its own visible, created and loaded flags, and setUserVisibleHint and
     * onCreateView pass them to start().
     */
    private boolean isVisible = false;
    private boolean isInit = false;
    private boolean isLoadOver = false;
    /**
     * Tap count of marked photos, reset when selection mode is switched and after a successful
     * delete.
     */
    private int mSumItem = 0;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        isVisible = isVisibleToUser;
        start(isVisibleToUser, isInit, isLoadOver, path);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photo, container, false);
        // Marked as created before start() so the call below sees the view as ready.
        isInit = true;
        findViews();
        initFresh();
        mRefreshLayout.setDelegate(this);
        start(isVisible, isInit, isLoadOver, path);
        return view;
    }
    private void findViews() {
        mRefreshLayout = view.findViewById(R.id.rl_refresh);
        mRecyclerView = view.findViewById(R.id.m_recycler_view);
        // PhoAdapater shares mList, so any change to the list has to be followed by a notify call.
        mAdapter = new PhoAdapater(getActivity(), mList, 3);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.setAdapter((RecyclerView.Adapter) mAdapter);
        mAdapter.setOnItemClick(new OnItemClick() {
            @Override
            public void onItemClick(View view, DvrFile dvrFile) {
                if (isChoice){
                    if (!dvrFile.isSelect) {
                        // The count rises only while it is below 6 and falls on every unmark, so
                        // with 8 photos marked it reads 6, and one unmark brings it to 5.
                        if (mSumItem < 6) {
                            mSumItem++;
                        }
                    } else {
                        mSumItem--;
                    }
                    // The flag is flipped after the count check has read the old state, then only
                    // this item is rebound with a select_changed payload.
                    dvrFile.isSelect = !dvrFile.isSelect;
                    ((RecyclerView.Adapter) mAdapter).notifyItemChanged(mList.indexOf(dvrFile), "select_changed");
                } else {
                    Intent intent = new Intent(getContext(), FullPhotoActivity.class);
                    // The viewer receives the whole list plus the tapped position, taken from the
                    // view's glideid tag.
                    intent.putExtra("LIST", mList);
                    intent.putExtra("ITEM", (Integer) view.getTag(R.id.glideid));
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Clears every mark and the count on each switch of mode; isLoad follows isChoice, so paging
     * is blocked only in selection mode. The adapter check covers calls made before onCreateView
     * has built the adapter.
     */
    @Override
    public void onResponseFragment(boolean isChoice) {
        this.isChoice = isChoice;
        mSumItem = 0;
        if (isChoice){
            isLoad = true;
        }else {
            isLoad = false;
        }
        Iterator<DvrFile> iterator = mList.iterator();
        while (iterator.hasNext()){
            iterator.next().isSelect = false;
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChangeds();
        }
    }

    @Override
    public void onResponseDown(int path) {
        getDown(getActivity(), path, mList);
    }

    @Override
    public void onResponseAll() {
        // Marks all photos and blocks refresh and load-more; the tap count is not updated.
        isLoad = true;
        Iterator<DvrFile> iterator = mList.iterator();
        while (iterator.hasNext()){
            iterator.next().isSelect = true;
        }
        mAdapter.notifyDataSetChangeds();
    }
    /**
     * The argument is ignored and this fragment's own path is used. With nothing marked no dialog
     * is shown, and getDelete runs only from the confirmation callback.
     */
    @Override
    public void onResponseDelete(int path) {
        if (isSelectedEmpty()){
            return;
        }
        DialogUtil.showDialogDeleteFile(getActivity(), new Listener() {
            @Override
            public void onBack(String txt) {
                getDelete(PhotoFragment.this.path, mList);
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    //下拉刷新
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Blocked while isLoad is set; otherwise the posted runnable restarts at page 1 and
        // empties mList before updata requests the list again.
        try {
            if (isLoad){
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    pageNo = 1;
                    if (mList != null) {
                        mList.clear();
                    }
                    updata(false, path);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //上拉加载
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returns false when blocked, and true after posting setLoadData for the current pageNo,
        // which only result() advances.
        try {
            if (isLoad){
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                return false;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setLoadData(path, pageNo);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "result:----------------------------------------：加载异常" + e.getMessage());
        }
        return true;
    }

    @Override
    public void result(ResultData resultData) {
        // Parse errors and missing keys fall to the catch, which logs the raw reply but leaves the
        // indicators and the progress dialog as they are.
        try {
            String result = EntityParent.byteTurnString(resultData.getBytes());
            JSONObject obj = new JSONObject(result);
            int msg_id = obj.getInt("msg_id");
            if (msg_id == 1794) {

                int validTotal = obj.getInt("validTotal");
                int requestPath = obj.getInt("path");
                // Replies for other paths append nothing but still end the indicators and dismiss
                // the progress dialog below.
                if (requestPath == 2){
                    if (validTotal > 0){
                        playback = (EntityPlayback)EntityParent.jsonTurnEntity(result);
                        if (playback.getRval() == 0 ){
                            // Each file becomes a DvrFile with rvType 2 and the reply's path, with
                            // the path and its suffix narrowed to byte.
                            for (int i = 0; i < playback.getFile().size(); i++) {
                                DvrFile dvrFile = new DvrFile();
                                dvrFile.rvType = 2;
                                dvrFile.path = (byte)playback.getPath();
                                dvrFile.size = playback.getFile().get(i).getSize();
                                dvrFile.offset = playback.getFile().get(i).getOff();
                                dvrFile.date = playback.getFile().get(i).getDate();
                                dvrFile.suffix = (byte)playback.getFile().get(i).getSuf();
                                dvrFile.index = playback.getFile().get(i).getIndex();
                                mList.add(dvrFile);
                            }
                            mAdapter.notifyDataSetChangeds();
                            // pageNo moves on only after entries are appended, so after a failed
                            // or empty reply the next load-more asks for the same page.
                            pageNo++;
                            isLoadOver = true;
                        } else {
                            Log.i("xxx", "---------------------------: 加载照片数据失败： "+result);
                            ToastUtil.showShortMsg(R.string.data_get_fail);
                        }
                    } else {
                        // A validTotal of 0 still refreshes the adapter, so a list cleared by
                        // refresh shows as empty.
                        mAdapter.notifyDataSetChangeds();
                        ToastUtil.showShortMsg(R.string.no_data);
                    }
                }
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                mProgressDialog.dismiss();

            } else if (msg_id == 1797) {
                int requestPath = obj.getInt("path");
                // Delete replies count only when their path equals this fragment's path.
                if (path == requestPath){
                    Log.i("xxx", "---------------------------: 加载照片删除返回： "+result);
                    // This local hides the playback field, so the list reply stored there is left
                    // untouched.
                    EntityPlayback playback = (EntityPlayback)EntityParent.jsonTurnEntity(result);
                    if (playback.getRval() == 0){
                        if (playback.getPath() == 2) {
                            // After a successful delete the count and paging are reset and
                            // updata(true, path) reloads; the indicators and the progress dialog
                            // are not ended in this branch.
                            mSumItem = 0;
                            pageNo = 1;
                            updata(true, path);
                        }
                    }else {
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                        mProgressDialog.dismiss();
                        ToastUtil.showShortMsg(getResources().getString(R.string.delete_failure));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] json = resultData.getBytes();
            Log.i(TAG, "result: ======================================请求设置异常照片 ："+e.getMessage()+"  "+EntityParent.byteTurnString(json));
        }
    }
}
