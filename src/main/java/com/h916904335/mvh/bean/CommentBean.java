/*
 * Plain holder for one comment: its id, the author's id, head and name, the content and the time,
 * all as Strings, plus a status and a greats count as ints. It has only accessors, and its no-arg
 * constructor lets it be created empty and then filled through the setters.
 */
package com.h916904335.mvh.bean;

public class CommentBean {
    private String coId;
    private String coUserId;
    private String coUserHead;
    private String coUserName;
    private String coContent;
    private String coTime;
    /**
     * Defaults to 0 when never set; what each value means is not decided here.
     */
    private int coStatus;
    /**
     * int count that starts at 0; the setter accepts any value, including negatives.
     */
    private int coGreats;

    public CommentBean() {
    }

    public String getCoId() {
        return coId;
    }

    public void setCoId(String coId) {
        this.coId = coId;
    }

    public String getCoUserId() {
        return coUserId;
    }

    public void setCoUserId(String coUserId) {
        this.coUserId = coUserId;
    }

    public String getCoUserHead() {
        return coUserHead;
    }

    public void setCoUserHead(String coUserHead) {
        this.coUserHead = coUserHead;
    }

    public String getCoUserName() {
        return coUserName;
    }

    public void setCoUserName(String coUserName) {
        this.coUserName = coUserName;
    }

    public String getCoContent() {
        return coContent;
    }

    public void setCoContent(String coContent) {
        this.coContent = coContent;
    }

    public String getCoTime() {
        return coTime;
    }

    public void setCoTime(String coTime) {
        this.coTime = coTime;
    }

    public int getCoStatus() {
        return coStatus;
    }

    public void setCoStatus(int coStatus) {
        this.coStatus = coStatus;
    }

    public int getCoGreats() {
        return coGreats;
    }

    public void setCoGreats(int coGreats) {
        this.coGreats = coGreats;
    }
}
