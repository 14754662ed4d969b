package com.h916904335.mvh.im;

import android.content.Context;
import android.view.View;

import com.tencent.imsdk.TIMMessage;

/**
 * A control message: it is not shown, neither in the chat nor in the conversation list.
 */
public class CustomMessage extends Message {

    public CustomMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
    }

    @Override
    public String getSummary() {
        return "";
    }

    @Override
    public void save() {

    }
}
