// Stand-in for the Tencent IM SDK 4.x TIMMessage: one message with its elements.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {

    private final List<TIMElem> elems = new ArrayList<>();
    String msgId = "";
    String sender;
    long timestamp = System.currentTimeMillis() / 1000;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    TIMConversation conversation;
    boolean read = true;

    /**
     * Always returns 0 here. The SDK returns non-zero when it refuses an element.
     */
    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public long getElementCount() {
        return elems.size();
    }

    /** In seconds. */
    public long timestamp() {
        return timestamp;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public boolean isSelf() {
        return sender == null || conversation == null || sender.equals(conversation.owner);
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** The same message as kept in another user's conversation. */
    TIMMessage copyInto(TIMConversation c) {
        TIMMessage m = new TIMMessage();
        m.elems.addAll(elems);
        m.msgId = msgId;
        m.sender = sender;
        m.timestamp = timestamp;
        m.status = TIMMessageStatus.SendSucc;
        m.read = false;
        m.conversation = c;
        c.msgs.add(m);
        return m;
    }
}
