/*
 * Shows IM conversations as swipeable rows with the peer's name, last message, time, avatar and an
 * unread badge. The adapter acts as the ItemSlideHelper callback: once attached to a RecyclerView
 * it registers the helper, then reports each row's slide range and which row sits under a touch.
 * Tapping a row marks it read and opens MyChatActivity. The two buttons revealed by a swipe either
 * delete the conversation through the presenter or call putInHole, and both then drop the row from
 * the shared list. Every click looks up its position again when tapped, and does nothing if the
 * row no longer has one.
 */
package com.h916904335.mvh.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.im.Conversation;
import com.h916904335.mvh.im.ConversationPresenter;
import com.h916904335.mvh.im.MyChatActivity;
import com.h916904335.mvh.im.RefreshEvent;
import com.tencent.imsdk.TIMConversationType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * As the ItemSlideHelper callback, this adapter answers how far a row may slide and which holder
 * lies under a touch point.
 */
public class MsgRemindAdapter extends RecyclerView.Adapter<MsgRemindAdapter.RemindViewHolder>
        implements ItemSlideHelper.Callback{

    /**
     * The constructor replaces this empty list with the caller's, so both share one list and
     * removals here change the caller's list too.
     */
    private List<Conversation> mDatas = new ArrayList<>();
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Context context;
    /**
     * Used only by the check button, to delete the conversation through the IM SDK.
     */
    private ConversationPresenter conversationPresenter;
    /**
     * Set only in onAttachedToRecyclerView; getChildViewHolder and findTargetView read it, and the
     * helper that calls them is also registered there.
     */
    private RecyclerView mRecyclerView;

    public MsgRemindAdapter(Context context, List<Conversation> mDatas, ConversationPresenter conversationPresenter) {
        this.context=context;
        this.mDatas=mDatas;
        this.conversationPresenter=conversationPresenter;
    }

    @Override
    public RemindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_remind, parent, false);

        return new RemindViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView=recyclerView;
        // The helper gets this adapter as its callback, which is why the callback methods below
        // are needed; each attach adds another listener.
        mRecyclerView.addOnItemTouchListener(new ItemSlideHelper(mRecyclerView.getContext(),this));
    }

    @Override
    public void onBindViewHolder(final RemindViewHolder holder, int position) {

        final Conversation conversation = mDatas.get(position);
        // A count of 0 hides the badge entirely rather than showing "0"; this also resets a
        // recycled holder that last showed a badge.
        if (conversation.getUnreadNum() == 0) {
            holder.chatBot.setVisibility(View.GONE);
        } else {
            holder.chatBot.setVisibility(View.VISIBLE);
            holder.chatBot.setText(""+conversation.getUnreadNum());
        }

        String name = conversation.getName();
        long lastTime = conversation.getLastMessageTime();
        Log.i("<<<<msg adapter","<<lastMessageTime>>"+lastTime);
        // The last message time is in seconds and Date needs milliseconds, so 60 becomes 60000.
        Date date = new Date(lastTime * 1000);
        // Formatted with the device's default time zone in the fixed pattern year-month-day
        // hour:minute:second.
        holder.chatTime.setText(df.format(date));
        holder.userName.setText(name);
        holder.content.setText(conversation.getLastMessageSummary());

        RequestOptions options=new RequestOptions()
                .circleCrop()
                .placeholder(R.mipmap.mine_my_head);
        Glide.with(context).load(conversation.getAvatar())
                .apply(options).into(holder.userHead);

        holder.msgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than bind time, because removals above
                // this row may have shifted it. A row being removed has none.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // Marking the conversation read and rebinding the row hides its unread badge
                // before the chat opens.
                mDatas.get(pos).readAllMessage();
                notifyItemChanged(pos);
                Intent intent = new Intent(context, MyChatActivity.class);
                intent.putExtra("messages", conversation.getName());
                intent.putExtra("identify", conversation.getIdentify());
                intent.putExtra("userHead", conversation.getAvatar());
                context.startActivity(intent);
            }
        });

        holder.msgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The row is removed below whatever delConversation returns; the result is only
                // logged.
                boolean delete = conversationPresenter.delConversation(TIMConversationType.C2C, conversation.getIdentify());
                Log.i("<<<<msg", "delete>>>" + delete);
                // The conversation is marked read and the row rebound before removeData takes it
                // out of the list at the same position.
                mDatas.get(pos).readAllMessage();
                notifyItemChanged(pos);
                removeData(pos);
            }
        });

        holder.msgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The conversation is handed to putInHole and its row removed from the list, with
                // no call to the presenter.
                mDatas.get(pos).putInHole();
                removeData(pos);
                // The list redraws as after an IM refresh, showing its empty text once no row is left.
                RefreshEvent.getInstance().onRefresh();
            }
        });
    }

    @Override
    public int getItemCount() {

        return mDatas.size();
    }

    public class RemindViewHolder extends RecyclerView.ViewHolder {

        /**
         * msgCheck and msgDelete are the buttons a swipe reveals; chatBot is the unread badge.
         */
        TextView userName, content, msgCheck, msgDelete,
                chatTime,chatBot;
        LinearLayout msgItem;
        ImageView userHead;

        public RemindViewHolder(View itemView) {
            super(itemView);

            userName = itemView.findViewById(R.id.chat_remind_tv_userName);
            content = itemView.findViewById(R.id.chat_remind_tv_content);
            msgCheck = itemView.findViewById(R.id.chat_remind_tv_check);
            msgDelete = itemView.findViewById(R.id.chat_remind_tv_delete);
            msgItem = itemView.findViewById(R.id.chat_remind_ll_msgItem);
            userHead= itemView.findViewById(R.id.chat_remind_iv_userHead);
            chatTime= itemView.findViewById(R.id.chat_remind_tv_chatTime);
            chatBot= itemView.findViewById(R.id.item_remind_tv_redBot);
        }
    }

    /**
     * Only a LinearLayout root whose second and third children are the revealed buttons can slide;
     * any other root returns 0, so that row does not slide.
     */
    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        if (holder.itemView instanceof LinearLayout) {
            // The sum uses the declared layout widths, so the buttons need fixed pixel sizes; for
            // example, 80 and 80 give a range of 160, while MATCH_PARENT (-1) or WRAP_CONTENT (-2)
            // would give a negative range.
            LinearLayout ll = (LinearLayout) holder.itemView;
            //在适配器中获取划出项的总宽度
            return ll.getChildAt(1).getLayoutParams().width + ll.getChildAt(2).getLayoutParams().width;

        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View childView) {
        // Delegates to the RecyclerView captured at attach time, so the helper can map a touched
        // view to its holder.
        return mRecyclerView.getChildViewHolder(childView);
    }

    @Override
    public View findTargetView(float x, float y) {
        // Returns the row under the touch point, or null when the point lies between rows or
        // outside them.
        return mRecyclerView.findChildViewUnder(x, y);
    }

    //移除数据
    public void removeData(int pos) {
        // The index must lie within 0 to size minus 1, or remove throws; notifyItemRemoved then
        // animates the removal and shifts later rows up, which is why the click handlers read
        // their position at tap time.
        mDatas.remove(pos);
        notifyItemRemoved(pos);
    }
}
