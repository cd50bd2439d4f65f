/*
 * RecyclerView adapter that holds a list of models and binds each position by handing its model to
 * the holder's setDate. The holder is an inner class of the adapter, so it shares the adapter's
 * model type M. Subclasses still create holders in onCreateViewHolder.
 */
package com.fenvofen.library.view.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.RecyclerViewHolder, M>
        extends RecyclerView.Adapter<VH> {

    private List<M> mDataList = new ArrayList<>();

    public void addDataList(List<M> dataList) {
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void replaceDataList(List<M> dataList) {
        // Removing all of the list's own elements empties it, with the same effect as clear.
        mDataList.removeAll(mDataList);
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    protected M getItem(int pos) {
        return mDataList.get(pos);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Binding only delegates: the holder fills its views from the model in setDate.
        holder.setDate(getItem(position));
    }

    /**
     * Non-static, so each holder belongs to an adapter instance, and setDate receives that
     * adapter's M.
     */
    abstract public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        /**
         * The view type is kept so that setDate can branch on it.
         */
        protected int mViewType;

        public RecyclerViewHolder(View itemView, int viewType) {
            super(itemView);
            mViewType = viewType;
        }

        public abstract void setDate(M data);

        protected final <V extends View> V findViewById(int resId) {
            return itemView.findViewById(resId);
        }
    }

}
