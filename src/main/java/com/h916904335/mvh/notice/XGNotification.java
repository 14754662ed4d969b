package com.h916904335.mvh.notice;

/**
 * A shown push notification: title, content and the local time it was shown.
 */
public class XGNotification {

    private String title;
    private String content;
    private String update_time;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
