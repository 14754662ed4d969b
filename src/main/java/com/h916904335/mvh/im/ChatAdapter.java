/*
 * Binds IM messages to one recycled row layout that contains both a left and a right panel.
 * getView reuses a view and its holder through the view tag, sets the time line from the message
 * timestamps, loads both round avatars with Glide and wires the peer avatar's click. It then hands
 * the holder to the item's own showMessage. The gap check compares each item with the one before
 * it by position, so the list must be in time order.
 */
package com.h916904335.mvh.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Chat rows: the peer's messages on the left, the user's own on the right. A time line is shown
 * above the first message and above any message more than five minutes after the one before.
 */
public class ChatAdapter extends ArrayAdapter<Message> {

    private String otherHead;
    private String myHead;
    private View.OnClickListener headListener;
    /**
     * One formatter shared by all rows; it is given milliseconds, so the second-based timestamps
     * are multiplied by 1000 first.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private RequestOptions options = new RequestOptions().circleCrop()
            .placeholder(R.mipmap.mine_my_head).error(R.mipmap.mine_my_head);

    /**
     * @param headListener 对方头像的点击
     */
    public ChatAdapter(Context context, List<Message> objects, String otherHead, String myHead,
                       View.OnClickListener headListener) {
        super(context, R.layout.item_message, objects);
        this.otherHead = otherHead;
        this.myHead = myHead;
        this.headListener = headListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_message, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Message data = getItem(position);
        long time = data.getMessage().timestamp();
        // Timestamps are in seconds, so 300 is five minutes. A message at 1000 after one at 650
        // gets a time line (gap 350), but one at 1200 after one at 1000 does not (gap 200). A gap
        // of exactly 300 shows no line.
        if (position == 0 || time - getItem(position - 1).getMessage().timestamp() > 300) {
            viewHolder.systemMessage.setVisibility(View.VISIBLE);
            viewHolder.systemMessage.setText(df.format(new Date(time * 1000)));
        } else {
            viewHolder.systemMessage.setVisibility(View.GONE);
        }
        // Both avatars load on every row, including the hidden side. Because Glide ties each
        // request to its ImageView, a recycled row's earlier load is replaced rather than shown.
        Glide.with(getContext()).load(otherHead).apply(options).into(viewHolder.leftAvatar);
        Glide.with(getContext()).load(myHead).apply(options).into(viewHolder.rightAvatar);
        // Only the peer's avatar gets the click listener; the user's own avatar stays without one.
        viewHolder.leftAvatar.setOnClickListener(headListener);
        data.showMessage(viewHolder, getContext());
        return convertView;
    }

    /**
     * Holds one row's views so findViewById runs once per inflated view. The fields are
     * package-private so that classes in this package can fill them.
     */
    public static class ViewHolder {
        RelativeLayout leftPanel, rightPanel;
        FrameLayout leftMessage, rightMessage;
        ImageView leftAvatar, rightAvatar, error;
        ProgressBar sending;
        TextView systemMessage;

        ViewHolder(View view) {
            leftPanel = view.findViewById(R.id.item_message_rl_left);
            rightPanel = view.findViewById(R.id.item_message_rl_right);
            leftMessage = view.findViewById(R.id.item_message_fl_leftBubble);
            rightMessage = view.findViewById(R.id.item_message_fl_rightBubble);
            leftAvatar = view.findViewById(R.id.item_message_iv_leftHead);
            rightAvatar = view.findViewById(R.id.item_message_iv_rightHead);
            error = view.findViewById(R.id.item_message_iv_error);
            sending = view.findViewById(R.id.item_message_pb_sending);
            systemMessage = view.findViewById(R.id.item_message_tv_system);
        }
    }
}
