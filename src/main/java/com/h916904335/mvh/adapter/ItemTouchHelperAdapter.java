/*
 * Declares four callbacks an adapter implements to react when a row is moved onto another row,
 * dismissed, selected or cleared.
 */
package com.h916904335.mvh.adapter;

import android.support.v7.widget.RecyclerView;

public interface ItemTouchHelperAdapter {
    void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

    void onItemDissmiss(RecyclerView.ViewHolder viewHolder);

    void onItemSelect(RecyclerView.ViewHolder viewHolder);

    void onItemClear(RecyclerView.ViewHolder viewHolder);
}
