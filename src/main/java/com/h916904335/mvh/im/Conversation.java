/*
 * Base class for entries in a conversation list. Equality and hashing depend only on identify. The
 * natural order puts the entry with the newest last-message time first. Subclasses supply that
 * time, the summary, unread count, avatar and name, and the mark-read and hide actions.
 */
package com.h916904335.mvh.im;

public abstract class  Conversation implements Comparable {

    //会话对象的标示
    protected String identify;
    //昵称
    protected String name;
    //头像
    protected String headImg;

    public String getIdentify(){
        return identify;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Conversation that = (Conversation) o;

        // identify must be non-null here. Two entries with the same identify are equal even if
        // their names or avatars differ.
        return identify.equals(that.identify);

    }

    @Override
    public int hashCode() {
        int result = identify.hashCode();
        // Because only identify feeds the hash, equal entries always hash alike, as equals
        // requires.
        result = 31 * result;
        return result;
    }

    @Override
    public int compareTo(Object another) {
        if (!(another instanceof Conversation)) {
            // Any non-Conversation argument is rejected, matching the Comparable contract.
            throw new ClassCastException();
        }

        Conversation anotherConversation = (Conversation) another;
        // The subtraction is reversed to give descending order. If this entry's time is 200 and
        // the other's is 100, the gap is -100, so -1 is returned and this entry sorts first.
        // Comparing the sign avoids narrowing the long gap to int.
        long timeGap = anotherConversation.getLastMessageTime() - getLastMessageTime();
        return timeGap > 0 ? 1 : timeGap < 0 ? -1 : 0;
    }

    //获取对应的最新一条消息的时间
    public abstract long getLastMessageTime();

    //获取对应的最新一条消息的摘要
    public abstract String getLastMessageSummary();

    //获取当前的未读消息数
    public abstract int getUnreadNum();

    //获取会话头像
    public abstract String getAvatar();

    //获取会话名称
    public abstract String getName();

    //将当前会话置为已读
    public abstract void readAllMessage();

    //将当前会话标为屏蔽
    public abstract void putInHole();

}
