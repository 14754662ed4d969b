// Stand-in for the Tencent IM SDK 4.x TIMConversation: one user's chat with one peer, kept in memory.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageDraft;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {

    final String owner;
    final String peer;
    final TIMConversationType type;
    /** Oldest first. */
    final List<TIMMessage> msgs = new ArrayList<>();
    private TIMMessageDraft draft;

    TIMConversation(String owner, String peer, TIMConversationType type) {
        this.owner = owner;
        this.peer = peer;
        this.type = type;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** Stores the message, then (on the main thread) hands it to the peer and reports the result. */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        msg.msgId = TIMServerSide.nextId();
        msg.sender = owner;
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.status = TIMMessageStatus.Sending;
        msg.read = true;
        msg.conversation = this;
        msgs.add(msg);
        TIMServerSide.post(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                if (!owner.equals(TIMManager.getInstance().getLoginUser())) {
                    code = 6014;
                } else if (TIMServerSide.push(owner, peer, msg) == null) {
                    code = 20007;
                }
                msg.status = code == 0 ? TIMMessageStatus.SendSucc : TIMMessageStatus.SendFail;
                if (cb == null) {
                    return;
                }
                if (code == 0) {
                    cb.onSuccess(msg);
                } else {
                    cb.onError(code, code == 6014 ? "not logged in" : "blocked by the receiver");
                }
            }
        });
    }

    /** Up to count messages older than last (all when last is null), newest first. */
    public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
        int end = msgs.size();
        if (last != null) {
            end = 0;
            while (end < msgs.size() && !msgs.get(end).msgId.equals(last.msgId)) {
                end++;
            }
        }
        final List<TIMMessage> list = new ArrayList<>();
        for (int i = end - 1; i >= 0 && list.size() < count; i--) {
            list.add(msgs.get(i));
        }
        TIMServerSide.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(list);
            }
        });
    }

    public long getUnreadMessageNum() {
        long n = 0;
        for (TIMMessage m : msgs) {
            if (!m.read) {
                n++;
            }
        }
        return n;
    }

    /** Marks the messages up to and including last as read (all when last is null). */
    public void setReadMessage(TIMMessage last, final TIMCallBack cb) {
        for (TIMMessage m : msgs) {
            m.read = true;
            if (last != null && m.msgId.equals(last.msgId)) {
                break;
            }
        }
        if (cb != null) {
            TIMServerSide.post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess();
                }
            });
        }
    }

    public boolean hasDraft() {
        return draft != null;
    }

    public TIMMessageDraft getDraft() {
        return draft;
    }

    /** A null or empty draft clears it. */
    public void setDraft(TIMMessageDraft draft) {
        this.draft = draft == null || draft.getElems().isEmpty() ? null : draft;
    }
}
