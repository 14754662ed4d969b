package com.h916904335.mvh.bean;

/**
 * One line of the chat room list: its text and a view type.
 */
public class ChatBean {
    private String content;
    private int type;

    public ChatBean(String content, int type) {
        this.content = content;
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }
}
