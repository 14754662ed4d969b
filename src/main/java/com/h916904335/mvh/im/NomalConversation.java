/*
 * Conversation entry backed by an SDK TIMConversation, whose peer becomes the identify used for
 * equality. Name, avatar, chat id and last message are set from outside after construction. The
 * summary and the time compare the cached last message with any stored draft, so the newer of the
 * two wins. The unread count, mark-read and blocking go through the SDK conversation extension and
 * the friendship manager.
 */
package com.h916904335.mvh.im;

import com.h916904335.mvh.BaseApplication;
import com.h916904335.mvh.R;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;

import java.util.ArrayList;
import java.util.List;

public class NomalConversation extends Conversation {

    private TIMConversation conversation;
    /**
     * Cached latest message. It stays null until setLastMessage is called, and then the summary
     * and time fall back to the draft, or to an empty string and 0.
     */
    private Message lastMessage;

    /**
     * Id that putInHole adds to the blacklist. It is separate from identify and stays null until
     * setChatId is called.
     */
    private String  chatId;

    public NomalConversation(TIMConversation conversation) {

        this.conversation = conversation;
        this.identify = conversation.getPeer();

    }

    public void setLastMessage(Message lastMessage){

        this.lastMessage = lastMessage;

    }

    public void setName(String name){
        this.name = name;
    }

    public void setHeadImg(String headImg){
        this.headImg = headImg;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }

    @Override
    public String getAvatar() {
        return headImg;
    }

    @Override
    public String getLastMessageSummary() {
        TIMConversationExt ext = new TIMConversationExt(conversation);
        if (ext.hasDraft()) {
            // A draft is summarized as text with the localized draft prefix placed in front.
            TextMessage draft = new TextMessage(ext.getDraft());
            if (lastMessage == null) {
                return BaseApplication.getInstance().getString(R.string.conversation_draft) + draft.getSummary();
            } else {
                // The draft wins only when it is strictly newer. With the message at 100 and the
                // draft at 120, the draft is shown. When the times are equal, the message is
                // shown.
                if (lastMessage.getMessage().timestamp() < ext.getDraft().getTimestamp()) {
                    return BaseApplication.getInstance().getString(R.string.conversation_draft) + draft.getSummary();
                } else {
                    return lastMessage.getSummary();
                }
            }
        } else {
            if (lastMessage == null) {
                return "";
            } else {
                return lastMessage.getSummary();
            }
        }
    }
    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getUnreadNum() {
        // A null conversation reports 0 unread.
        if (conversation == null) {
            return 0;
        } else {
            TIMConversationExt ext = new TIMConversationExt(conversation);
            // The SDK count is a long and is narrowed to int here.
            return (int) ext.getUnreadMessageNum();
        }
    }

    @Override
    public void readAllMessage() {
        if (conversation != null) {
            TIMConversationExt ext = new TIMConversationExt(conversation);
            ext.setReadMessage(null, null);
        }
    }

    @Override
    public void putInHole() {
        List<String> list = new ArrayList<>();
        // Blocking uses chatId, not identify. The null callback means the outcome is not observed.
        list.add(chatId);
        TIMFriendshipManagerExt.getInstance().addBlackList(list,null);
    }

    @Override
    public long getLastMessageTime() {
        TIMConversationExt ext = new TIMConversationExt(conversation);
        // Mirrors the choice in getLastMessageSummary, so the list order matches the text shown.
        // With no message and no draft the time is 0, which sorts the entry last under
        // Conversation.compareTo.
        if (ext.hasDraft()) {
            if (lastMessage == null) {
                return ext.getDraft().getTimestamp();
            } else {
                if (lastMessage.getMessage().timestamp() < ext.getDraft().getTimestamp()) {
                    return ext.getDraft().getTimestamp();
                } else {
                    return lastMessage.getMessage().timestamp();
                }
            }
        } else {
            if (lastMessage == null) {
                return 0;
            } else {
                return lastMessage.getMessage().timestamp();
            }
        }
    }
}
