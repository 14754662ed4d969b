/*
 * Callbacks that a conversation list screen implements. They handle the initial fill from SDK
 * conversations and a full refresh. They also cover targeted updates for group info, contacts and
 * a new message, and removal of an entry by its identify.
 */
package com.h916904335.mvh.im;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;

import java.util.List;

public interface ConversationView {
    //初始化会话列表
    void initView(List<TIMConversation> conversationList);
    //刷新会话列表
    void refresh();
    //更新群信息
    void updateGroupInfo(TIMGroupCacheInfo groupInfo);
    //更新联系人
    void updateFriendshipMessage();
    //更新最新消息
    void updateMessage(TIMMessage message);
    //移除会话
    void removeConversation(String identify);
}
