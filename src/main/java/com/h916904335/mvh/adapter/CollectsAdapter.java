/*
 * Supplies RecyclerView rows for a list of GoldRichBean items, inflating one item_collects_list
 * layout per holder; binding currently leaves every row as the inflated layout shows it, and the
 * row count follows the size of the list passed in.
 */
package com.h916904335.mvh.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.GoldRichBean;

import java.util.List;

public class CollectsAdapter extends RecyclerView.Adapter<CollectsAdapter.CollectsViewHolder> {

    private List<GoldRichBean> list;

    public CollectsAdapter(List<GoldRichBean> list) {
        this.list = list;
    }

    @Override
    public CollectsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to RecyclerView, which adds it itself when laying
        // out.
        View view=LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_collects_list,parent,false);
        return new CollectsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CollectsViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The list is kept by reference, so a null list fails here with a NullPointerException and
        // later changes to it show only after a notify call.
        return list.size();
    }

    class CollectsViewHolder extends RecyclerView.ViewHolder{

        public CollectsViewHolder(View itemView) {
            super(itemView);
        }
    }
}
