/*
 * Connects a ChatView to one IM conversation, fetched from the TIMManager singleton by type and
 * peer id. start() subscribes to the shared MessageEvent observable, loads the newest page of
 * history, shows any saved draft and marks the chat read. stop() must be called to unsubscribe, or
 * the observable keeps holding this presenter and its view. The SDK delivers results through
 * callbacks that call back into the view.
 */
package com.h916904335.mvh.im;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMMessageDraft;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * One chat with one peer: history, sending, read marks and the draft.
 */
public class ChatPresenter implements Observer {

    /**
     * Page size for every history load: each getMessage call asks for at most 20 messages.
     */
    private static final int LAST_MESSAGE_NUM = 20;
    private ChatView view;
    private TIMConversation conversation;

    public ChatPresenter(ChatView view, String identify, TIMConversationType type) {
        this.view = view;
        conversation = TIMManager.getInstance().getConversation(type, identify);
    }

    //进入聊天：监听新消息，加载历史，显示草稿，置为已读
    public void start() {
        // Subscribing before the history load means a message that arrives while history loads
        // still reaches update().
        MessageEvent.getInstance().addObserver(this);
        getMessage(null);
        TIMConversationExt ext = new TIMConversationExt(conversation);
        if (ext.hasDraft()) {
            view.showDraft(ext.getDraft());
        }
        readMessages();
    }

    public void stop() {
        MessageEvent.getInstance().deleteObserver(this);
    }

    /**
     * The message is listed at once in its sending state; the callback then redraws it.
     */
    public void sendMessage(final TIMMessage message) {
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                view.onSendMessageFail(code, desc, message);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                view.onSendMessageSuccess(msg);
                // Rebroadcasts the sent message so other observers see it; this presenter's own
                // update() ignores it because isSelf() is true.
                MessageEvent.getInstance().onNewMessage(msg);
            }
        });
        view.showMessage(message);
    }

    /**
     * @param message 从这条之前加载，null 为最新的
     */
    public void getMessage(TIMMessage message) {
        // Passing the oldest shown message pages backwards. On error the failure is only logged,
        // so the view gets no callback and shows nothing new.
        new TIMConversationExt(conversation).getMessage(LAST_MESSAGE_NUM, message, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                Log.i("<<<<chat", "get message error " + code + " " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                view.showMessage(messages);
            }
        });
    }

    public void readMessages() {
        // Called with no message and no callback, so whether marking the chat read succeeds is
        // never observed.
        new TIMConversationExt(conversation).setReadMessage(null, null);
    }

    //保存草稿，空内容清除草稿
    public void saveDraft(String text) {
        TIMMessageDraft draft = null;
        // TextUtils.isEmpty treats null and "" alike, so both leave draft null.
        if (!TextUtils.isEmpty(text)) {
            TIMTextElem elem = new TIMTextElem();
            elem.setText(text);
            draft = new TIMMessageDraft();
            draft.addElem(elem);
        }
        new TIMConversationExt(conversation).setDraft(draft);
    }

    /**
     * Shows the peer's new messages in this chat and marks them read. The user's own messages are
     * already listed when sent.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof TIMMessage)) {
            return;
        }
        TIMMessage message = (TIMMessage) data;
        TIMConversation from = message.getConversation();
        // Matches on both type and peer, because the same peer id can belong to a conversation of
        // another type. Messages from other chats are ignored here.
        if (!message.isSelf() && from.getType() == conversation.getType()
                && from.getPeer().equals(conversation.getPeer())) {
            view.showMessage(message);
            readMessages();
        }
    }
}
