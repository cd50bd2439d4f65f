/*
 * Contract for an adapter of DvrFile items: cancelling tasks one by one or all at once, refreshing
 * data, supplying items, and setting click and long-press listeners.
 */
package com.fenvofen.s530.interfac;

import com.fenvofen.dvrlib.data.DvrFile;

import java.util.List;

public interface IAdapater {
    void cancleAllTask();

    void stopTask(int position);

    void notifyDataSetChangeds();

    void setAddItem(List<DvrFile> dvrAllFileInfoList);

    void setOnItemClick(OnItemClick onItemClick);

    void setOnLongItemClick(OnLongItemClick onLongItemClick);
}
