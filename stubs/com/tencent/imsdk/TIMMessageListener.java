// Stand-in for the Tencent IM SDK 4.x TIMMessageListener.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {

    /** Returning true keeps the messages from the listeners added after this one. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
