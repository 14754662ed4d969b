// Stand-in for the Tencent IM SDK 4.x TIMManager: login state and message listeners of this app.
package com.tencent.imsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TIMManager {

    private static final TIMManager INSTANCE = new TIMManager();

    String loginUser;
    TIMUserConfig userConfig;
    final List<TIMMessageListener> listeners = new ArrayList<>();

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the context and config and always returns true. The SDK's init starts the SDK for
     * the app id in config and reports whether that worked.
     */
    public boolean init(Context context, TIMSdkConfig config) {
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    /** Any non-empty pair is accepted, unless the cloud refuses logins; the identifier becomes the logged-in user. */
    public void login(String identifier, String userSig, final TIMCallBack cb) {
        final int refused = TIMServerSide.loginError;
        final boolean ok = refused == 0 && identifier != null && !identifier.isEmpty() && userSig != null && !userSig.isEmpty();
        if (ok) {
            loginUser = identifier;
        }
        TIMServerSide.post(new Runnable() {
            @Override
            public void run() {
                if (refused != 0) {
                    cb.onError(refused, TIMServerSide.loginErrorDesc);
                    return;
                }
                if (!ok) {
                    cb.onError(6017, "invalid identifier or userSig");
                    return;
                }
                cb.onSuccess();
                TIMUserConfig c = userConfig;
                if (c != null && c.getConnectionListener() != null) {
                    c.getConnectionListener().onConnected();
                }
                if (c != null && c.getRefreshListener() != null) {
                    c.getRefreshListener().onRefresh();
                }
            }
        });
    }

    public void logout(final TIMCallBack cb) {
        loginUser = null;
        TIMServerSide.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onSuccess();
                }
            }
        });
    }

    public String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return TIMServerSide.conversation(loginUser == null ? "" : loginUser, peer, type);
    }

    /** The logged-in user's conversations that hold a message or a draft. */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        for (TIMConversation c : TIMServerSide.conversations(loginUser)) {
            if (!c.msgs.isEmpty() || c.hasDraft()) {
                list.add(c);
            }
        }
        return list;
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return TIMServerSide.conversations(loginUser).remove(getConversation(type, peer));
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }
}
