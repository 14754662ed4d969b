/*
 * Shows comments as RecyclerView rows, each with the commenter's name, time, text and a circular
 * avatar loaded by Glide. Tapping the avatar opens MyChatActivity for that commenter, passing the
 * user id, name and avatar as extras. The list and context are held by reference for the adapter's
 * life, and the context is used both to load images and to start the chat screen.
 */
package com.h916904335.mvh.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.CommentBean;
import com.h916904335.mvh.im.MyChatActivity;

import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.CommentViewHolder> {

    private List<CommentBean> list;
    private Context context;

    public CommentListAdapter(List<CommentBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment_list,parent,false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // Declared final because the click listener built below captures this bean and reads it
        // when tapped.
        final CommentBean commentBean=list.get(position);
        holder.userName.setText(commentBean.getCoUserName());
        holder.time.setText(commentBean.getCoTime());
        holder.contents.setText(commentBean.getCoContent());

        // The bundled head image shows while the avatar loads and again if loading fails, so a
        // missing or broken avatar URL still leaves a round placeholder.
        RequestOptions options=new RequestOptions()
                .circleCrop()
                .placeholder(R.mipmap.mine_my_head)
                .error(R.mipmap.mine_my_head);
        Glide.with(context).load(commentBean.getCoUserHead())
                .apply(options).into(holder.userHead);

        // A fresh listener is set on every bind, so a recycled holder opens the chat for the row
        // it now shows, not the one it showed before.
        holder.userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goChats=new Intent(context,MyChatActivity.class);
                // The "identify" extra keeps whatever type getCoUserId returns, while
                // MoreUsersAdapter turns the same id into a String first.
                goChats.putExtra("identify",commentBean.getCoUserId());
                goChats.putExtra("messages",commentBean.getCoUserName());
                goChats.putExtra("userHead",commentBean.getCoUserHead());
                context.startActivity(goChats);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder{

        TextView userName,time,contents;
        ImageView userHead;

        public CommentViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder, so each bind only sets text and images.
            userName= itemView.findViewById(R.id.item_comment_tv_userName);
            contents= itemView.findViewById(R.id.item_comment_tv_content);
            time= itemView.findViewById(R.id.item_comment_tv_time);
            userHead= itemView.findViewById(R.id.item_comment_list_userHead);
        }
    }
}
