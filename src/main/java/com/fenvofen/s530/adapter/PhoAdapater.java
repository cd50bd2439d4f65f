/*
 * Feeds the photo grid from a list of DvrFile: each row shows the capture time, a downloaded
 * badge, a selection checkbox and a Glide-loaded image of the file's url. Clicks and long clicks
 * report through listeners set by the caller, with the list position read from the image's tag. A
 * bind with payloads only refreshes the checkbox, and cancleAllTask clears and drops the list so
 * the grid then counts zero items.
 */
package com.fenvofen.s530.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvofen.dvrlib.data.DvrFile;
import com.fenvofen.s530.R;
import com.fenvofen.s530.interfac.IAdapater;
import com.fenvofen.s530.interfac.OnItemClick;
import com.fenvofen.s530.interfac.OnLongItemClick;
import com.fenvofen.s530.utils.CommonUtil;

import java.util.List;

/**
 * 照片(PHO文件夹)适配器，缩略图由 Glide 加载照片本身
 */
public class PhoAdapater extends RecyclerView.Adapter<NorEvtAdapater.PhotoHolder> implements IAdapater {

    private Context mContext;
    private List<DvrFile> mList;
    private OnItemClick mOnItemClick;
    private OnLongItemClick mOnLongItemClick;

    public PhoAdapater(Context context, List<DvrFile> list, int columNum) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public void cancleAllTask() {
        mOnItemClick = null;
        mOnLongItemClick = null;
        if (mList != null) {
            // The constructor stores the caller's list itself, so clear empties the caller's list
            // as well before the reference is dropped.
            mList.clear();
            mList = null;
        }
    }

    @Override
    public void stopTask(int position) {
    }

    @Override
    public void notifyDataSetChangeds() {
        notifyDataSetChanged();
    }

    @Override
    public void setAddItem(List<DvrFile> list) {
        // Appends to the list given at construction, so the caller's list grows too, then redraws
        // every row.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void setOnItemClick(OnItemClick onItemClick) {
        this.mOnItemClick = onItemClick;
    }

    @Override
    public void setOnLongItemClick(OnLongItemClick onLongItemClick) {
        this.mOnLongItemClick = onLongItemClick;
    }

    @Override
    public NorEvtAdapater.PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NorEvtAdapater.PhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(NorEvtAdapater.PhotoHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // Empty payloads mean a full bind; any payload, whatever its content, only re-applies
            // the selection state and skips the image reload.
            onBindViewHolder(holder, position);
        } else {
            bindSelect(holder, mList.get(position));
        }
    }

    @Override
    public void onBindViewHolder(NorEvtAdapater.PhotoHolder holder, int position) {
        DvrFile dvrFile = mList.get(position);
        // The position under R.id.glideid is what PhotoFragment hands to FullPhotoActivity.
        holder.imageView.setTag(R.id.glideid, position);
        holder.imageView.setOnClickListener(v -> {
            if (mOnItemClick != null) {
                // The position is read from the tag when clicked, so the listener gets the item
                // this holder is bound to at that moment.
                mOnItemClick.onItemClick(v, mList.get((int) v.getTag(R.id.glideid)));
            }
        });
        holder.imageView.setOnLongClickListener(v -> {
            if (mOnLongItemClick != null) {
                mOnLongItemClick.onLongItemClick(v, (int) v.getTag(R.id.glideid));
            }
            // Returning false leaves the long press unconsumed, so the click listener can also
            // fire on release.
            return false;
        });
        // The badge shows when CommonUtil finds a downloaded copy under the url's file name.
        holder.ivDownload.setVisibility(CommonUtil.isDownloaded(mContext, dvrFile.getUrl()) ? View.VISIBLE : View.GONE);
        holder.ivGeneral.setVisibility(View.GONE);
        holder.textView.setText(dvrFile.getTime());
        bindSelect(holder, dvrFile);
        Glide.with(mContext)
                .setDefaultRequestOptions(new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.load_photo)
                        .placeholder(R.drawable.load_photo))
                .load(dvrFile.getUrl())
                .into(holder.imageView);
    }

    private void bindSelect(NorEvtAdapater.PhotoHolder holder, DvrFile dvrFile) {
        holder.checkBox.setChecked(dvrFile.isSelect);
        // The checkbox is shown only when selected, so unselected photos show no box at all.
        holder.checkBox.setVisibility(dvrFile.isSelect ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
