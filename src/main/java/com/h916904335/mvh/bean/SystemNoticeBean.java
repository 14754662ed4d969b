/*
 * Plain data holder for one notice as shown to the user: six fields with getters and setters and
 * no logic, so each setter stores its argument as given and each getter returns it unchanged. The
 * ints start at 0 and the strings at null until set. By the class's own rule, a new bean whose
 * noticeRead is never set therefore counts as read.
 */
package com.h916904335.mvh.bean;

/**
 * One system notice. noticeRead 0 means read; noticeContent is HTML.
 */
public class SystemNoticeBean {
    private int noticeId;
    private String noticeName;
    private String noticeContent;
    private String noticeTime;
    private int noticeRead;
    private int noticeType;

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeName() {
        return noticeName;
    }

    public void setNoticeName(String noticeName) {
        this.noticeName = noticeName;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    public int getNoticeRead() {
        return noticeRead;
    }

    public void setNoticeRead(int noticeRead) {
        this.noticeRead = noticeRead;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }
}
