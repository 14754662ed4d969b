/*
 * Feeds a RecyclerView with chat lines from a list the caller owns. Every row inflates the same
 * layout, which holds both a left and a right bubble, and binding shows one and hides the other
 * according to the bean's type. The holder looks up the four views once, so rebinding a recycled
 * row only toggles visibility and sets text.
 */
package com.h916904335.mvh.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.ChatBean;

import java.util.List;

/**
 * Chat bubbles: type 0 is a message the user sent (right side), type 1 one received (left side).
 */
public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.ChatViewHolder> {
    /**
     * Only this value selects the left bubble; any other type, 0 or not, is drawn on the right.
     */
    public static final int TYPE_RECEIVE = 1;

    /**
     * Kept by reference, so changes the caller makes to this list show once it notifies the
     * adapter.
     */
    private List<ChatBean> chatList;

    public ChatRoomAdapter(List<ChatBean> chatList) {
        this.chatList = chatList;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_room, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        ChatBean bean = chatList.get(position);
        // Both areas are set on every bind because a recycled holder may still show the other
        // side's bubble.
        if (bean.getType() == TYPE_RECEIVE) {
            holder.leftArea.setVisibility(View.VISIBLE);
            holder.rightArea.setVisibility(View.GONE);
            holder.leftMsg.setText(bean.getContent());
        } else {
            holder.leftArea.setVisibility(View.GONE);
            holder.rightArea.setVisibility(View.VISIBLE);
            holder.rightMsg.setText(bean.getContent());
        }
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {
        LinearLayout leftArea;
        LinearLayout rightArea;
        TextView leftMsg;
        TextView rightMsg;

        public ChatViewHolder(View itemView) {
            super(itemView);
            leftArea = itemView.findViewById(R.id.item_chat_ll_left);
            rightArea = itemView.findViewById(R.id.item_chat_ll_right);
            leftMsg = itemView.findViewById(R.id.item_chat_tv_leftMsg);
            rightMsg = itemView.findViewById(R.id.item_chat_tv_rightMsg);
        }
    }
}
