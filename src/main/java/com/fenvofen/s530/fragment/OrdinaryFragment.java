/*
 * Lists recordings from one device storage path (path 0) in a three-column grid and lets the user
 * mark items for download or delete. Pull-to-refresh and load-more post their requests through
 * mHandler. result() parses each JSON reply: a list reply appends a page to mList and advances
 * pageNo, and a successful delete reply resets paging and reloads. Selection mode is switched by
 * onResponseFragment or onResponseAll and sets isLoad, which makes both refresh callbacks end at
 * once so the list is not rebuilt while items are marked. Outside selection mode a tap opens
 * playback.
 */
package com.fenvofen.s530.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.fenvofen.dvrlib.data.DvrFile;
import com.fenvofen.dvrlib.module.wifi.ResultData;
import com.fenvofen.s530.MyApp;
import com.fenvofen.s530.R;
import com.fenvofen.s530.activity.PlayVideoActivity;
import com.fenvofen.s530.adapter.NorEvtAdapater;
import com.fenvofen.s530.dialog.CommomDialog;
import com.fenvofen.s530.entity.EntityParent;
import com.fenvofen.s530.entity.EntityPlayback;
import com.fenvofen.s530.interfac.IFragment;
import com.fenvofen.s530.interfac.OnItemClick;
import com.fenvofen.s530.utils.DialogUtil;
import com.fenvofen.s530.utils.Listener;
import com.fenvofen.s530.utils.ToastUtil;

import java.util.Iterator;

import org.json.JSONObject;

public class OrdinaryFragment extends BaseFragment implements IFragment, BGARefreshLayout.BGARefreshLayoutDelegate {
    private View view;
    /**
     * Next page to request. It starts at 1, goes back to 1 on pull-to-refresh and after a delete,
     * and rises by one each time result() appends a page, so after the first page a load-more asks
     * for page 2.
     */
    private int pageNo = 1;
    /**
     * Storage path this fragment lists; delete replies for a different path are ignored.
     */
    private int path = 0;
    /**
     * True while the grid is in selection mode, where taps toggle marks instead of opening
     * playback.
     */
    private boolean isChoice = false;
    /**
     * Count of marked items as tracked by taps; reset to 0 whenever selection mode is switched.
     */
    private int mSumItem = 0;
    /**
     * Kept in a field so the delayed runnable can dismiss the most recently shown notice.
     */
    private CommomDialog dialog = null;

    /**
     * Both this and onCreateView pass the current visible, created and loaded flags to start(), so
     * whichever of the two happens last reports the full state.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        isVisible = isVisibleToUser;
        start(isVisible, isInit, isLoadOver, path);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ordinary, container, false);
        // Set before start() below so that the call sees the view as created.
        isInit = true;
        findViews();
        initFresh();
        // Registers this fragment for the pull-down and pull-up callbacks below.
        mRefreshLayout.setDelegate(this);
        start(isVisible, isInit, isLoadOver, path);
        return view;
    }

    private void findViews() {
        mRefreshLayout = view.findViewById(R.id.rl_refresh);
        mRecyclerView = view.findViewById(R.id.m_recycler_view);
        // The adapter shares mList with this fragment, so every append or clear of mList has to be
        // followed by a notify call on the adapter.
        mAdapter = new NorEvtAdapater(MyApp.context, mList, 3, mRecyclerView, 2);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.setAdapter((RecyclerView.Adapter) mAdapter);
        mAdapter.setOnItemClick(new OnItemClick() {
            @Override
            public void onItemClick(View view, DvrFile dvrFile) {
                if (isChoice) {
                    if (!dvrFile.isSelect) {
                        // The count only rises while it is below 1, so it stays at 1 however many
                        // items are marked, but every unmark lowers it.
                        if (mSumItem < 1) {
                            mSumItem++;
                        }
                    } else {
                        mSumItem--;
                    }
                    Log.i("xxx", "---------------------------: " + mSumItem);
                    // The flag is flipped after the count check has read the old state; the item
                    // is then rebound alone with a select_changed payload at its index in mList.
                    dvrFile.isSelect = !dvrFile.isSelect;
                    ((RecyclerView.Adapter) mAdapter).notifyItemChanged(mList.indexOf(dvrFile), "select_changed");
                } else {
                    // damaged recording: show a short notice instead of playing
                    if (dvrFile.offset < 0) {
                        // The notice has its buttons hidden, and the runnable posted below closes
                        // it after 2000 ms; the return keeps playback from starting.
                        dialog = new CommomDialog(getActivity(), R.style.dialog, getResources().getString(R.string.damage_video), 1);
                        dialog.setTitle(OrdinaryFragment.this.getResources().getString(R.string.tips));
                        dialog.setCancelAndSubmitHide(true);
                        dialog.show();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 2000);
                        return;
                    }
                    Intent intent = new Intent(getContext(), PlayVideoActivity.class);
                    // The URL and date are read from the list entry at the position stored in the
                    // clicked view's glideid tag, not from dvrFile itself.
                    intent.putExtra("PLAY_URL", mList.get((int)view.getTag(R.id.glideid)).getUrl());
                    intent.putExtra("dateTime", mList.get((int)view.getTag(R.id.glideid)).strDate);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Every switch of mode clears all marks and the tap count; isLoad follows isChoice, so refresh
     * and load-more are blocked only while selecting.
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
        mAdapter.notifyDataSetChangeds();
    }

    @Override
    public void onResponseDown(int path) {
        getDown(getActivity(), path, mList);
    }

    /**
     * Marks every entry and blocks refresh and load-more through isLoad; mSumItem is left as it
     * was.
     */
    @Override
    public void onResponseAll() {
        isLoad = true;
        Iterator<DvrFile> iterator = mList.iterator();
        while (iterator.hasNext()){
            iterator.next().isSelect = true;
        }
        mAdapter.notifyDataSetChangeds();
    }
    /**
     * The path argument is not used, because deletion uses this fragment's own path. Nothing
     * happens when no entry is marked, and getDelete runs only from the confirmation dialog's
     * callback.
     */
    @Override
    public void onResponseDelete(int path) {
        if (isSelectedEmpty()){
            return;
        }
        DialogUtil.showDialogDeleteFile(getActivity(), new Listener() {
            @Override
            public void onBack(String txt) {
                getDelete(OrdinaryFragment.this.path, mList);
            }
        });
    }

    //下拉刷新
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // While isLoad is set, both indicators are ended at once and no request is made. Otherwise
        // the reset runs on mHandler: pageNo returns to 1 and mList is emptied before updata asks
        // for the first page.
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
        // Returns false when blocked so the layout does not stay in its loading state, and true
        // once the request for the current pageNo is posted; pageNo itself only advances when
        // result() appends the reply.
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
        // A parse failure or a missing key lands in the catch below, which logs the raw payload;
        // in that case the indicators and the progress dialog are not ended.
        try {
            String result = EntityParent.byteTurnString(resultData.getBytes());
            JSONObject obj = new JSONObject(result);

            int msg_id = obj.getInt("msg_id");
            if (msg_id == 1794) {
                Log.i("xxx", "---------------------------: 一般录像： "+result);

                // Only replies for path 0 are appended. Replies for other paths still end the
                // refresh indicators and dismiss the progress dialog below.
                int validTotal = obj.getInt("validTotal");
                int requestPath = obj.getInt("path");
                if (requestPath == 0){
                    if (validTotal > 0){
                        playback = (EntityPlayback)EntityParent.jsonTurnEntity(result);
                        if (playback.getRval() == 0 ){
                            // Each file entry becomes a DvrFile with rvType 2, and the reply's
                            // path and each suffix are narrowed to byte.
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
                            // The next load-more asks for the following page, for example page 2
                            // after page 1 has arrived.
                            pageNo++;
                            isLoadOver = true;
                        } else {
                            Log.i("xxx", "---------------------------: 加一般录像： "+result);
                            ToastUtil.showShortMsg(R.string.data_get_fail);
                        }
                    } else {
                        // When validTotal is 0 nothing is added, but the adapter is still
                        // refreshed so a list emptied by pull-to-refresh shows as empty.
                        mAdapter.notifyDataSetChangeds();
                        ToastUtil.showShortMsg(R.string.no_data);
                    }
                }
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                mProgressDialog.dismiss();
            } else if (msg_id == 1797) {
                // Delete replies are acted on only when their path equals this fragment's path.
                int requestPath = obj.getInt("path");
                if (path == requestPath){
                    EntityPlayback entity = (EntityPlayback)EntityParent.jsonTurnEntity(result);
                    Log.i("xxx", "---------------------------: S删除： "+entity.getRval());
                    if (entity.getRval() == 0){
                        if (entity.getPath() == 0) {
                            // On success with path 0, paging restarts at 1 and updata(true, path)
                            // reloads; this branch does not end the indicators or dismiss the
                            // progress dialog itself.
                            pageNo = 1;
                            updata(true,path);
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
            Log.i(TAG, "result: ======================================请求设置异常一般录像 ："+e.getMessage()+"  "+EntityParent.byteTurnString(json));
        }
    }
}
