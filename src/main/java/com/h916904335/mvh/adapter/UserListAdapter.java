/*
 * Shows a row of round user avatars, loading each string in the list as an image source. Every
 * avatar shares the single click listener given through setmOnClick.
 */
package com.h916904335.mvh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserListViewHolder> {
    private List<String> list;
    private Context context;
    private View.OnClickListener mOnClick;

    public UserListAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Only rows bound after this call get the new listener; rows already on screen keep the one
     * from their last bind.
     */
    public void setmOnClick(View.OnClickListener mOnClick) {
        this.mOnClick = mOnClick;
    }

    @Override
    public UserListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_list, parent, false);
        return new UserListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserListViewHolder holder, int position) {
        // Avatars are cropped to a circle and fall back to the default head image while loading or
        // on error.
        RequestOptions options = new RequestOptions().circleCrop()
                .placeholder(R.mipmap.mine_my_head).error(R.mipmap.mine_my_head);
        Glide.with(context).load(list.get(position)).apply(options).into(holder.userHead);
        holder.userHead.setOnClickListener(mOnClick);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class UserListViewHolder extends RecyclerView.ViewHolder {
        ImageView userHead;

        public UserListViewHolder(View itemView) {
            super(itemView);
            userHead = itemView.findViewById(R.id.item_user_list_userHead);
        }
    }
}
