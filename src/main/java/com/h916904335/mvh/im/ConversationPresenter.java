/*
 * Feeds the conversation list view from the IM SDK. The constructor subscribes to the MessageEvent
 * and RefreshEvent singletons, and update routes each new message to view.updateMessage and each
 * SDK refresh to view.refresh. getConversation builds the first list on the main thread: it keeps
 * only C2C conversations, hands them to initView, then fetches each one's latest message
 * asynchronously. delConversation deletes a conversation with its local messages and queues a
 * redraw.
 */
package com.h916904335.mvh.im;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Feeds the conversation list: the C2C conversations with their last messages, then every new
 * message and refresh.
 */
public class ConversationPresenter implements Observer {

    private ConversationView view;
    /**
     * Bound to the main looper, so every posted Runnable touches the view on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ConversationPresenter(ConversationView view) {
        this.view = view;
        // These subscriptions last until update sees the fragment detached; the presenter has no
        // other unsubscribe path.
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The list has no stop call: once its fragment is gone, stop listening.
        if (view instanceof Fragment && !((Fragment) view).isAdded()) {
            MessageEvent.getInstance().deleteObserver(this);
            RefreshEvent.getInstance().deleteObserver(this);
            return;
        }
        if (observable instanceof MessageEvent) {
            // MessageEvent can notify with null as a redraw request, and the cast passes that null
            // on to the view unchanged.
            view.updateMessage((TIMMessage) data);
        } else if (observable instanceof RefreshEvent) {
            view.refresh();
        }
    }

    /**
     * Runs later on the main thread: the view makes its adapter after calling this.
     */
    public void getConversation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<TIMConversation> list = new ArrayList<>();
                for (TIMConversation conversation : TIMManagerExt.getInstance().getConversationList()) {
                    if (conversation.getType() == TIMConversationType.C2C) {
                        list.add(conversation);
                    }
                }
                // The view gets its list before any getMessage request is made, so it exists
                // before the callbacks that feed it start arriving.
                view.initView(list);
                for (TIMConversation conversation : list) {
                    // Asks for a single message per conversation, so onSuccess receives at most
                    // that one message.
                    new TIMConversationExt(conversation).getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                        @Override
                        public void onError(int code, String desc) {
                            Log.i("<<<<conversation", "get message error " + code + " " + desc);
                        }

                        @Override
                        public void onSuccess(List<TIMMessage> messages) {
                            // A conversation with no messages yields an empty list and leaves its
                            // row as initView drew it.
                            if (messages.size() > 0) {
                                view.updateMessage(messages.get(0));
                            }
                        }
                    });
                }
            }
        });
    }

    //删除会话和本地消息；行移除后刷新列表（未读红点）
    public boolean delConversation(TIMConversationType type, String id) {
        // The refresh is queued, not run. When this is called on the main thread, the deletion
        // below has finished before the refresh runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.refresh();
            }
        });
        // Returns the SDK's result of the deletion. The queued refresh runs whether or not it
        // succeeded.
        return TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(type, id);
    }
}
