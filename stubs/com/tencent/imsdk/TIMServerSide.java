// Stand-in for the Tencent IM cloud (not an SDK class): what the server keeps and pushes, for tests.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * deliver(from, to, ...) is what the cloud pushes when user "from" writes to user "to": the message
 * lands in to's conversation with from as unread, and to's message listeners hear of it on the main
 * thread when to is the logged-in user. Ids are the server's user ids as strings.
 */
public final class TIMServerSide {

    private static final Map<String, List<TIMConversation>> STORES = new HashMap<>();
    private static final Map<String, Set<String>> BLACK_LISTS = new HashMap<>();
    private static long lastId;
    /** Error the cloud answers every login with (0: none), and its text. */
    static int loginError;
    static String loginErrorDesc;

    private TIMServerSide() {
    }

    /** Returns to's copy of the message, or null when to has blocked from. */
    public static TIMMessage deliver(String fromId, String toId, TIMMessage msg) {
        msg.msgId = nextId();
        msg.sender = fromId;
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.read = true;
        msg.conversation = conversation(fromId, toId, TIMConversationType.C2C);
        msg.conversation.msgs.add(msg);
        TIMMessage copy = push(fromId, toId, msg);
        msg.status = copy == null ? TIMMessageStatus.SendFail : TIMMessageStatus.SendSucc;
        return copy;
    }

    public static TIMMessage deliver(String fromId, String toId, String text) {
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        return deliver(fromId, toId, msg);
    }

    /** The messages owner keeps with peer, oldest first. */
    public static List<TIMMessage> history(String owner, String peer) {
        return new ArrayList<>(conversation(owner, peer, TIMConversationType.C2C).msgs);
    }

    /** The users owner has blocked (live set). */
    public static Set<String> blackList(String owner) {
        Set<String> set = BLACK_LISTS.get(owner);
        if (set == null) {
            set = new HashSet<>();
            BLACK_LISTS.put(owner, set);
        }
        return set;
    }

    /** Another device logged in with the same account: the user status listener hears onForceOffline. */
    public static void forceOffline() {
        final TIMManager manager = TIMManager.getInstance();
        if (manager.loginUser == null) {
            return;
        }
        manager.loginUser = null;
        post(new Runnable() {
            @Override
            public void run() {
                TIMUserConfig c = manager.userConfig;
                if (c != null && c.getUserStatusListener() != null) {
                    c.getUserStatusListener().onForceOffline();
                }
            }
        });
    }

    /** The cloud refuses every login from now on with this error, e.g. 6200 when it can't be reached. */
    public static void refuseLogins(int code, String desc) {
        loginError = code;
        loginErrorDesc = desc;
    }

    /** Forgets all users' data and the login; message listeners stay (app singletons hold them). */
    public static void reset() {
        loginError = 0;
        STORES.clear();
        BLACK_LISTS.clear();
        TIMManager.getInstance().loginUser = null;
        TIMManager.getInstance().userConfig = null;
    }

    static String nextId() {
        return String.valueOf(++lastId);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static List<TIMConversation> conversations(String owner) {
        if (owner == null) {
            return new ArrayList<>();
        }
        List<TIMConversation> list = STORES.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            STORES.put(owner, list);
        }
        return list;
    }

    static TIMConversation conversation(String owner, String peer, TIMConversationType type) {
        List<TIMConversation> list = conversations(owner);
        for (TIMConversation c : list) {
            if (c.peer.equals(peer)) {
                return c;
            }
        }
        TIMConversation c = new TIMConversation(owner, peer, type);
        list.add(c);
        return c;
    }

    /** Puts the message into to's conversation with from and tells to's listeners. */
    static TIMMessage push(String from, String to, TIMMessage msg) {
        if (blackList(to).contains(from)) {
            return null;
        }
        final TIMMessage copy = msg.copyInto(conversation(to, from, TIMConversationType.C2C));
        final TIMManager manager = TIMManager.getInstance();
        if (to.equals(manager.loginUser)) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (TIMMessageListener l : new ArrayList<>(manager.listeners)) {
                        if (l.onNewMessages(new ArrayList<>(Collections.singletonList(copy)))) {
                            break;
                        }
                    }
                }
            });
        }
        return copy;
    }
}
