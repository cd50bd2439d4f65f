/*
 * Fills a GridLayoutManager RecyclerView from a DvrFile list that mixes full-width date rows
 * (rvType 1) and thumbnail cells (rvType 2). A thumbnail is read first from the shared
 * DoubleBitmapCache by URL. On a miss, one DvrVideoBitmapTask per URL is started and tracked in a
 * map. Its callback finds the cell by its URL tag and loads the bitmap with Glide. Callers
 * register click listeners and append items through IAdapater, can refresh only check boxes with a
 * payload bind, and call cancleAllTask to cancel tasks and release references.
 */
package com.fenvofen.s530.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvofen.dvrlib.data.DvrFile;
import com.fenvofen.s530.MyApp;
import com.fenvofen.s530.R;
import com.fenvofen.s530.cache.DoubleBitmapCache;
import com.fenvofen.s530.interfac.IAdapater;
import com.fenvofen.s530.interfac.OnItemClick;
import com.fenvofen.s530.interfac.OnLongItemClick;
import com.fenvofen.s530.task.DvrVideoBitmapTask;
import com.fenvofen.s530.utils.CommonUtil;
import com.fenvofen.s530.utils.ScreenUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 此类用于(NOR，EVT，正常，紧急两个文件夹)进行管理采取缓存图片加载
 */

public class NorEvtAdapater extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IAdapater {

    /**
     * Each instance takes the shared cache from getInstance, so cancleAllTask drops only its own.
     */
    private DoubleBitmapCache doubleBitmapCache;
    /**
     * The constructor stores the caller's list itself, so setAddItem and cancleAllTask change that
     * same list.
     */
    private List<DvrFile> mList;
    /**
     * Span used by every non-photo row in the span lookup.
     */
    private int mColumnNum;
    private OnItemClick mOnItemClick;
    private OnLongItemClick mOnLongItemClick;
    private static String TAG = "xxrstpfrgxx 测试视频";
    /**
     * In-flight thumbnail tasks keyed by URL, which keeps each URL to one task at a time; only a
     * task's callback removes its entry.
     */
    private HashMap<String, DvrVideoBitmapTask> tasks = new HashMap<>();
    private int badgeType = -1;//1 紧急标识，其它为正常标识
    /**
     * Decoded once per adapter and passed to every DvrVideoBitmapTask it starts.
     */
    private Bitmap mBitmap = BitmapFactory.decodeResource(MyApp.context.getResources(), R.mipmap.damage_file);

    public NorEvtAdapater(Context context, List<DvrFile> list, int columNum, RecyclerView mRecyclerView, int badgeType) {
        doubleBitmapCache = DoubleBitmapCache.getInstance(context);
        this.mList = list;
        this.mColumnNum = columNum;
        // Used by task callbacks to find a cell by its URL tag, since the bound position may have
        // moved by the time a task finishes.
        this.mRecyclerView = mRecyclerView;
        this.badgeType = badgeType;
    }

    private RecyclerView mRecyclerView;

    @Override
    public void setOnLongItemClick(OnLongItemClick onLongItemClick) {
        this.mOnLongItemClick = onLongItemClick;
    }

    /**
     * IAdapater wrapper for a full refresh.
     */
    @Override
    public void notifyDataSetChangeds() {
        notifyDataSetChanged();
    }

    @Override
    public void setOnItemClick(OnItemClick onItemClick) {
        this.mOnItemClick = onItemClick;
    }

    @Override
    public void setAddItem(List<DvrFile> list) {
        // Appends to the shared list and redraws all rows instead of notifying only the inserted
        // range.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void stopTask(int position) {
        // Positions past the end are ignored. The task is cancelled but its map entry stays, so a
        // later bind of the same URL starts no new task while that entry remains.
        if (mList.size() > position) {
            String url = mList.get(position).getUrl();
            if (tasks.containsKey(url)) {
                tasks.get(url).cancel(true);
            }
        }
    }

    /**
     * Cancels every pending task, then drops the map, cache reference, listeners and holder, and
     * clears and releases the list, which empties the caller's list too. Afterwards getItemCount
     * returns 0. Any failure is printed, not thrown.
     */
    @Override
    public void cancleAllTask() {
        try {
            if (tasks != null) {
                for (DvrVideoBitmapTask mtask : tasks.values()) {
                    mtask.cancel(true);
                }
                tasks.clear();
                tasks = null;
            }
            if (viewHolder != null) {
                viewHolder = null;
            }

            if (doubleBitmapCache != null) {
                doubleBitmapCache = null;
            }

            if (mOnLongItemClick != null) {
                mOnLongItemClick = null;
            }

            if (mOnItemClick != null) {
                mOnItemClick = null;
            }
            if (mList != null) {
                mList.clear();
                mList = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RecyclerView.ViewHolder viewHolder = null;

    /**
     * Type 1 gives a date row and type 2 a photo cell. Inflating with the parent and false gives
     * the root the RecyclerView's layout params, which PhotoHolder then casts to
     * GridLayoutManager.LayoutParams.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                viewHolder = new MenuHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false));
                break;
            case 2:
                viewHolder = new PhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false));
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // With no payload, this is a full bind. With any payload, only the photo cell's check box
        // is refreshed, so the thumbnail and tasks are left alone.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof PhotoHolder) {
                PhotoHolder holderEx = (PhotoHolder) holder;
                if (mList.get(position).isSelect) {
                    holderEx.checkBox.setChecked(true);
                    holderEx.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holderEx.checkBox.setChecked(false);
                    holderEx.checkBox.setVisibility(View.GONE);
                }
            }
        }
    }

    private static int smallImageHeight = 90;
    private static int smallImageWidth = 192;
    private static int smallImageSize = 192 * 90 * 2;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof PhotoHolder) {
                PhotoHolder photo = (PhotoHolder) holder;
                // The downloaded mark is updated only for http URLs; for other URLs the mark keeps
                // whatever visibility the recycled view had.
                if (mList.get(position).getUrl().startsWith("http:")) {
                    photo.ivDownload.setVisibility(CommonUtil.isDownloaded(photo.ivDownload.getContext(), mList.get(position).getUrl()) ? View.VISIBLE : View.GONE);
                }
                // Two tags are kept: the position under glideid, read by the click handlers when
                // clicked, and the URL as the plain tag, which task callbacks find with
                // findViewWithTag.
                photo.imageView.setTag(R.id.glideid, position);
                photo.imageView.setTag(mList.get(position).getUrl());

                photo.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mOnLongItemClick != null) {
                            mOnLongItemClick.onLongItemClick(v, (int) v.getTag(R.id.glideid));
                        }
                        // Returning false leaves the long press unconsumed, so the tap listener
                        // can still fire when the finger lifts.
                        return false;
                    }
                });
                photo.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClick != null) {
                            int position = (int) v.getTag(R.id.glideid);
                            mOnItemClick.onItemClick(v, mList.get(position));
                        }
                    }
                });
                // A cache hit is shown at once and starts no task.
                Bitmap bitmap = doubleBitmapCache.get(mList.get(position).getUrl());
                if (bitmap != null) {
                    photo.imageView.setImageBitmap(bitmap);
                } else {
                    if (!tasks.containsKey(mList.get(position).getUrl())) {
                        String url = mList.get(position).getUrl();
                        // The callback uses the URL, not the position. If no visible view carries
                        // that tag now, the null view throws inside the try and the exception is
                        // only printed.
                        DvrVideoBitmapTask mTask = new DvrVideoBitmapTask(mList.get(position), mBitmap, new DvrVideoBitmapTask.DvrVideoBitmapCallBack() {
                            @Override
                            public void onPostExecute(Bitmap bitmap) {
                                ImageView imageView = mRecyclerView.findViewWithTag(url);
                                try {
                                    if (bitmap != null) {
                                        Glide.with(imageView.getContext())
                                                .setDefaultRequestOptions(new RequestOptions()
                                                        .centerCrop()
                                                        .error(R.drawable.load_photo)
                                                        .placeholder(R.drawable.load_photo))
                                                .load(bitmap)
                                                .into(imageView);
                                    } else {
                                        // A null result shows img_index instead of the Glide
                                        // placeholder.
                                        imageView.setImageResource(R.drawable.img_index);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Outside the try, so the entry is removed even when the view
                                // lookup or the load fails.
                                tasks.remove(url);
                            }
                        });
                        // Registered before execute, so a rebind while the task runs finds the
                        // entry and starts no duplicate.
                        tasks.put(mList.get(position).getUrl(), mTask);
                        mTask.execute(mList.get(position).getUrl());
                    }
                }

                photo.textView.setText(mList.get(position).getTime());

                // Both states are set because holders are recycled between rows.
                if (mList.get(position).isSelect) {
                    photo.checkBox.setChecked(true);
                    photo.checkBox.setVisibility(View.VISIBLE);
                } else {
                    photo.checkBox.setChecked(false);
                    photo.checkBox.setVisibility(View.GONE);
                }

                // The badge comes from the adapter's badgeType, not from the file name.
                if (badgeType == 1) {
                    photo.ivGeneral.setImageResource(R.drawable.iamge_emergency);
                } else {
                    photo.ivGeneral.setImageResource(R.drawable.image_general);
                }
                photo.ivGeneral.setVisibility(View.VISIBLE);
            } else if (holder instanceof MenuHolder) {
                MenuHolder holderMenu = (MenuHolder) holder;
                // Date rows show only strDate.
                holderMenu.textView.setText(mList.get(position).strDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // rvType picks the holder: 1 for a date row, 2 for a photo cell.
        return mList.get(position).rvType;
    }

    /**
     * Holds the date label of a full-width row.
     */
    private static class MenuHolder extends RecyclerView.ViewHolder {
        TextView textView;//日期戳

        public MenuHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.itme_tv01);
        }
    }

    /**
     * Holds the views of one thumbnail cell and sizes them once at creation.
     */
    static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;//时间
        CheckBox checkBox;//勾选
        ImageView ivGeneral;
        ImageView ivDownload;

        public PhotoHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.itme_iv01);
            ivDownload = itemView.findViewById(R.id.item_download);
            textView = itemView.findViewById(R.id.itme_tv01);
            checkBox = itemView.findViewById(R.id.itme_ck01);
            ivGeneral = itemView.findViewById(R.id.iv_general);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            // Same sizing as the list adapter: on a 1080 px screen with 36 px for the 12dp
            // dimension, the image is 348 × 195 and the cell 360 × 360, whatever mColumnNum is.
            param.width = (int) ((ScreenUtil.getScreenWidth(itemView.getContext()) - itemView.getContext().getResources().getDimension(R.dimen.dimen_12dp)) / 3);
            param.height = param.width * 9 / 16;
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.width = ScreenUtil.getScreenWidth(itemView.getContext()) / 3;
            layoutParams.height = ScreenUtil.getScreenWidth(itemView.getContext()) / 3;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared so a detached list is no longer held; callbacks that arrive later have no view
        // to search.
        mRecyclerView = null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The RecyclerView must already have a GridLayoutManager when the adapter is attached, or
        // this cast fails.
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Any row whose type is not 2 spans mColumnNum columns, and each photo cell takes
                // one column.
                if (mList.get(position).rvType != 2) {
                    return mColumnNum;
                } else {
                    return 1;
                }
            }
        });
    }
}
