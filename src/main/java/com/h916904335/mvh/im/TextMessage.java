/*
 * Wraps a text TIMMessage, whether received, built from typed text to send, or rebuilt from a
 * saved draft to get a summary. showMessage and getSummary both read the text through getText,
 * which joins the message's text elements. Revoked messages show and summarize as the revoke
 * notice instead.
 */
package com.h916904335.mvh.im;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMMessageDraft;

public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    //发送的文本消息
    public TextMessage(String text) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
    }

    //草稿，只用于取摘要
    public TextMessage(TIMMessageDraft draft) {
        message = new TIMMessage();
        for (TIMElem elem : draft.getElems()) {
            // Every draft element is copied, including non-text ones, which getText later ignores.
            message.addElement(elem);
        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        if (checkRevoke(viewHolder)) {
            return;
        }
        // Empties the reused bubble first, so a recycled row does not keep the previous message's
        // views.
        clearView(viewHolder);
        TextView textView = new TextView(context);
        textView.setTextSize(16);
        textView.setTextColor(Color.BLACK);
        textView.setText(getText());
        getBubbleView(viewHolder).addView(textView);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        String str = getRevokeSummary();
        if (str != null) {
            return str;
        }
        // A draft without text elements gives an empty summary.
        return getText();
    }

    @Override
    public void save() {

    }

    //所有文本元素连在一起
    private String getText() {
        StringBuilder builder = new StringBuilder();
        // Concatenates text in element order and skips other types. For example, Text "Hi ", an
        // image, then Text "there" yields "Hi there".
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (elem.getType() == TIMElemType.Text) {
                builder.append(((TIMTextElem) elem).getText());
            }
        }
        return builder.toString();
    }
}
