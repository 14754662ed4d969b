/*
 * Lists users from CommentBean records as RecyclerView rows, each with a name, a time and a
 * circular avatar. Tapping anywhere on a row opens MyChatActivity for that user, sending the id as
 * a String together with the name and avatar. The list and context are held by reference for the
 * adapter's life, and the context is used to load images and start the activity.
 */
package com.h916904335.mvh.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.CommentBean;
import com.h916904335.mvh.im.MyChatActivity;

import java.util.List;

public class MoreUsersAdapter extends RecyclerView.Adapter<MoreUsersAdapter.MoreViewHolder> {

    private List<CommentBean> list;
    private Context context;

    public MoreUsersAdapter(List<CommentBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public MoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_more_users,parent,false);
        return new MoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MoreViewHolder holder, int position) {
        // Declared final because the row's click listener captures it and reads it when tapped.
        final CommentBean moreUser=list.get(position);

        holder.name.setText(moreUser.getCoUserName());
        holder.time.setText(moreUser.getCoTime());

        // The bundled head image stands in while the avatar loads and again if the load fails.
        RequestOptions options=new RequestOptions()
                .circleCrop()
                .placeholder(R.mipmap.mine_my_head)
                .error(R.mipmap.mine_my_head);
        Glide.with(context).load(moreUser.getCoUserHead())
                .apply(options).into(holder.head);

        // The listener sits on the row's outer LinearLayout, so a tap anywhere in the row starts
        // the chat, not only a tap on the avatar.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,MyChatActivity.class);
                // Appending "" turns the id into a String, so the extra is a String whatever type
                // getCoUserId returns.
                intent.putExtra("identify", moreUser.getCoUserId()+"");
                intent.putExtra("messages",moreUser.getCoUserName());
                intent.putExtra("userHead",moreUser.getCoUserHead());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MoreViewHolder extends RecyclerView.ViewHolder{

        ImageView head;
        TextView name,time,money;
        LinearLayout item;

        /**
         * Each holder looks up its views once, so binding a recycled row only sets values.
         */
        public MoreViewHolder(View itemView) {
            super(itemView);
            item= itemView.findViewById(R.id.item_more_ll_item);
            head= itemView.findViewById(R.id.item_more_iv_head);
            name= itemView.findViewById(R.id.item_more_tv_name);
            time=itemView.findViewById(R.id.item_more_tv_time);
            money=itemView.findViewById(R.id.item_more_tv_money);
        }
    }
}
