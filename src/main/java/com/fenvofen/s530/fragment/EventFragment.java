/*
 * Shows the DVR files of path 1 in a three-column grid, loading them the first time the page is
 * both visible and built, and again on pull-to-refresh or load-more. Each request is sent through
 * BaseFragment; result parses the reply, appends DvrFile entries to the shared mList, notifies the
 * adapter and advances pageNo. The host switches selection mode, select-all, download and delete
 * through the IFragment callbacks. In selection mode a tap toggles an item; otherwise the tap
 * opens the player, or briefly warns about a file whose offset is negative. A successful delete
 * reply triggers a fresh load of the list.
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

import org.json.JSONObject;

public class EventFragment extends BaseFragment implements IFragment, BGARefreshLayout.BGARefreshLayoutDelegate {

    private View view;

    /**
     * Starts at 1 and goes up after each successful list reply; load-more asks for pageNo * 15
     * entries.
     */
    private int pageNo = 1;
    /**
     * Fixed path this page requests; replies for other paths are not added to the list.
     */
    private int path = 1;
    private boolean isChoice = false;
    private int mSumItem = 0; //选中的item数量
    private CommomDialog dialog = null;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Either this or onCreateView may run last, so both call start; its flags make only the
        // first qualifying call load.
        isVisible = isVisibleToUser;
        start(isVisible, isInit, isLoadOver, path);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_event, container, false);
        // isInit must be set before start so the first load can run if the page is already
        // visible.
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

        // The adapter shares mList, so appending in result and calling notifyDataSetChangeds is
        // enough to show new entries.
        mAdapter = new NorEvtAdapater(MyApp.context, mList, 3, mRecyclerView, 1);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.setAdapter((RecyclerView.Adapter) mAdapter);
        mAdapter.setOnItemClick(new OnItemClick() {
            @Override
            public void onItemClick(View view, DvrFile dvrFile) {
                // In selection mode a tap flips isSelect and redraws just that item, with a
                // payload marking a change of selection.
                if (isChoice) {

                    //计算出选中的数量
                    if (!dvrFile.isSelect) {
                        if (mSumItem < 1) {
                            mSumItem++;
                        }
                    } else {
                        mSumItem--;
                    }
                    Log.i("xxx", "---------------------------: " + mSumItem);
                    dvrFile.isSelect = !dvrFile.isSelect;
                    ((RecyclerView.Adapter) mAdapter).notifyItemChanged(mList.indexOf(dvrFile), "select_changed");
                } else {
                    // A negative offset marks the file as unplayable: a tip dialog appears and
                    // closes itself after 2000 ms.
                    if (dvrFile.offset < 0) {
                        dialog = new CommomDialog(getActivity(), R.style.dialog,
                                getResources().getString(R.string.damage_video), 1);
                        dialog.setTitle(getResources().getString(R.string.tips));
                        dialog.setCancelAndSubmitHide(true);
                        dialog.show();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 2000);
                    } else {

                        Intent intent = new Intent(getContext(), PlayVideoActivity.class);
                        // The position stored under the view's R.id.glideid tag picks the entry
                        // whose URL and date go to the player.
                        intent.putExtra("PLAY_URL", mList.get((int) view.getTag(R.id.glideid)).getUrl());
                        intent.putExtra("dateTime", mList.get((int) view.getTag(R.id.glideid)).strDate);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onResponseFragment(boolean isChoice) {
        // Entering or leaving selection mode resets the counter and clears every selection; isLoad
        // blocks reloads while choosing.
        this.isChoice = isChoice;
        this.mSumItem = 0;
        if (isChoice) {
            isLoad = true;
        } else {
            isLoad = false;
        }
        //取消所有选中
        for (DvrFile file : mList) {
            file.isSelect = false;
        }
        if (mAdapter != null) mAdapter.notifyDataSetChangeds();
    }

    @Override
    public void onResponseDown(int path) {
        getDown(getActivity(), path, mList);
    }

    @Override
    public void onResponseAll() {
        // Selecting all also sets isLoad, so refresh stays blocked until selection mode is left.
        isLoad = true;
        for (DvrFile file : mList) {
            file.isSelect = true;
        }
        mAdapter.notifyDataSetChangeds();
    }

    @Override
    public void onResponseDelete(int path) {
        if (isSelectedEmpty()) return;
        DialogUtil.showDialogDeleteFile(getActivity(), new Listener() {
            @Override
            public void onBack(String s) {
                // Always deletes on this fragment's own path field, whatever path the host passed
                // in.
                getDelete(EventFragment.this.path, mList);
            }
        });

    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        try {
            // While selecting, the pull is ended at once so the list and the user's selection stay
            // intact.
            if (isLoad == true) {
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Posted to the main handler; resets paging and clears the list, then reloads
                    // without the progress dialog.
                    pageNo = 1;
                    if (mList != null)
                        mList.clear();
                    updata(false, path);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        try {
            // Returning false tells the layout no load-more runs; returning true keeps its
            // indicator until result ends it.
            if (isLoad == true) {
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                return false;
            }
            // 加载更多
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Uses the current pageNo; after the first page it is 2, so 30 entries are
                    // requested.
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
    public void result(ResultData result) {
        try {
            String jsons = EntityParent.byteTurnString(result.getBytes());
            JSONObject json = new JSONObject(jsons);
            int msgId = json.getInt("msg_id");
            // A reply to the list request; validTotal is the count the DVR reports, and only path
            // 1 updates this page.
            if (msgId == 1794) {
                int validTotal = json.getInt("validTotal");
                int path = json.getInt("path");
                if (path == 1) {
                    if (validTotal > 0) {
                        playback = (EntityPlayback) EntityParent.jsonTurnEntity(jsons);
                        Log.i("xxx", "---------------------------: 紧急录像： " + jsons);
                        if (playback.getRval() == 0) {
                            // Each file in the reply becomes a DvrFile of rvType 2, the type the
                            // selection checks count.
                            for (int i = 0; i < playback.getFile().size(); i++) {
                                DvrFile entity = new DvrFile();
                                entity.rvType = 2;
                                entity.path = (byte) playback.getPath();
                                entity.size = playback.getFile().get(i).getSize();
                                entity.offset = playback.getFile().get(i).getOff();
                                entity.date = playback.getFile().get(i).getDate();
                                entity.suffix = (byte) playback.getFile().get(i).getSuf();
                                entity.index = playback.getFile().get(i).getIndex();
                                mList.add(entity);
                            }
                            mAdapter.notifyDataSetChangeds();
                            // pageNo advances for the next load-more, and isLoadOver stops start
                            // from loading again.
                            pageNo++;
                            isLoadOver = true;
                        } else {
                            Log.i("xxx", "---------------------------: 加载照片数据失败： " + jsons);
                            ToastUtil.showShortMsg(R.string.data_get_fail);
                        }
                    } else {
                        mAdapter.notifyDataSetChangeds();
                        ToastUtil.showShortMsg(R.string.no_data);
                    }
                }
                // Reached for any path value, so the refresh animations and the dialog end even
                // when the reply was for another page.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                mProgressDialog.dismiss();
            } else if (msgId == 1797) {
                int path = json.getInt("path");
                // Delete replies for another path are ignored, leaving that page to handle them.
                if (this.path != path)
                    return;
                EntityPlayback playback = (EntityPlayback) EntityParent.jsonTurnEntity(jsons);
                if (playback.getRval() == 0) {
                    if (playback.getPath() == 1) {
                        // After a successful delete the list is reloaded from page 1 with the
                        // dialog, which also drops the deleted entries.
                        pageNo = 1;
                        updata(true, this.path);
                    }
                } else {
                    mRefreshLayout.endRefreshing();
                    mRefreshLayout.endLoadingMore();
                    mProgressDialog.dismiss();
                    ToastUtil.showShortMsg(getResources().getString(R.string.delete_failure));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] bytes = result.getBytes();
            // Any parse failure is logged with the raw payload; the UI state is left as it was.
            Log.i(TAG, "result: ======================================请求设置异常 紧急录像 ：" + e.getMessage() + "  " + EntityParent.byteTurnString(bytes));

        }
    }


}
