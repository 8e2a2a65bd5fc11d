// Stand-in for Xiaomi push's MiPushMessage: a pass-through or notification message and whom it was sent to.
package com.xiaomi.mipush.sdk;

/**
 * This stub carries five fields only, unlike Xiaomi's class, which also has a title, a description
 * and an extra map.
 */
public class MiPushMessage {
    private final String messageId;
    private final String content;
    private final String topic;
    private final String alias;
    private final String userAccount;

    public MiPushMessage(String messageId, String content, String topic, String alias, String userAccount) {
        this.messageId = messageId;
        this.content = content;
        this.topic = topic;
        this.alias = alias;
        this.userAccount = userAccount;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", content=" + content + ", topic=" + topic
                + ", alias=" + alias + ", userAccount=" + userAccount + "}";
    }
}
