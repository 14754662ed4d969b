package com.h916904335.mvh.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.h916904335.mvh.BaseApplication;
import com.h916904335.mvh.R;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;

/**
 * One chat message as the chat list shows it. The wrapped TIMMessage decides the side (isSelf)
 * and the sending / failed state.
 */
public abstract class Message {

    protected TIMMessage message;

    public TIMMessage getMessage() {
        return message;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    //在聊天列表中显示消息
    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);

    //消息摘要，会话列表中显示
    public abstract String getSummary();

    //保存消息内容
    public abstract void save();

    /**
     * Shows the side of this message and hides the other, and returns its bubble.
     */
    protected ViewGroup getBubbleView(ChatAdapter.ViewHolder viewHolder) {
        if (message.isSelf()) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            return viewHolder.rightMessage;
        }
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.leftPanel.setVisibility(View.VISIBLE);
        return viewHolder.leftMessage;
    }

    //清空气泡，复用的条目不保留上一条消息的内容
    protected void clearView(ChatAdapter.ViewHolder viewHolder) {
        ViewGroup bubble = getBubbleView(viewHolder);
        bubble.removeAllViews();
        bubble.setOnClickListener(null);
    }

    //发送中显示进度，发送失败显示错误图标
    protected void showStatus(ChatAdapter.ViewHolder viewHolder) {
        TIMMessageStatus status = message.status();
        viewHolder.sending.setVisibility(status == TIMMessageStatus.Sending ? View.VISIBLE : View.GONE);
        viewHolder.error.setVisibility(status == TIMMessageStatus.SendFail ? View.VISIBLE : View.GONE);
    }

    /**
     * A revoked message shows only the revoke notice in place of both sides.
     */
    protected boolean checkRevoke(ChatAdapter.ViewHolder viewHolder) {
        String summary = getRevokeSummary();
        if (summary == null) {
            return false;
        }
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.VISIBLE);
        viewHolder.systemMessage.setText(summary);
        return true;
    }

    //已撤回时返回撤回提示，否则为null
    protected String getRevokeSummary() {
        if (message.status() != TIMMessageStatus.HasRevoked) {
            return null;
        }
        return BaseApplication.getInstance().getString(message.isSelf() ? R.string.revoke_self : R.string.revoke_other);
    }
}
