/*
 * Turns a received TIMMessage into the matching Message subclass, chosen by the type of its first
 * element. Text and face elements both become a TextMessage.
 */
package com.h916904335.mvh.im;

import com.tencent.imsdk.TIMMessage;

public class MessageFactory {

    /**
     * A private constructor means the class is used only through its static method.
     */
    private MessageFactory() {

    }

    public static Message getMessage(TIMMessage data) {

        Message message = null;
        // Only element 0 is inspected. Any element type not listed leaves the result null, so
        // callers must check for null.
        switch (data.getElement(0).getType()) {
            case Text:
            case Face:
                message = new TextMessage(data);
                break;
            case Image:
                message = new ImageMessage(data);
                break;
            case Sound:
                message = new VoiceMessage(data);
                break;
            case Custom:
                message = new CustomMessage(data);
                break;
            case Location:
                message = new LocateMessage(data);
                break;
        }
        return message;
    }
}
