/*
 * Callbacks that a chat screen implements. They cover showing single or batched messages, feedback
 * while a message is sending and when it succeeds or fails, and the user's send actions for text,
 * image, photo and location. Voice recording is split into start, cancel and end steps, and there
 * are hooks for drafts, recalled messages and toasts.
 */
package com.h916904335.mvh.im;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;

public interface ChatView {
    //显示消息
    void showMessage(TIMMessage message);
    //显示一组消息
    void showMessage(List<TIMMessage> messages);
    //清空所有消息
    void clearAllMessage();
    //显示消息发送时不同的界面
    void sending();
    void onSendMessageSuccess(TIMMessage message);
    /**
     * code and desc carry the failure reported for the given message.
     */
    void onSendMessageFail(int code, String desc, TIMMessage message);
    //发送
    void sendText();
    void sendImage();
    void sendPhoto();
    void sendLocate();
    void startSendVoice();
    void cancelSendVoice();
    void endSendVoice();

    //显示草稿
    void showDraft(TIMMessageDraft draft);
    //显示某人撤回了一条消息
    void showRevokeMessage(TIMMessageLocator locator);
    //显示土司
    void showToast(String msg);
}
