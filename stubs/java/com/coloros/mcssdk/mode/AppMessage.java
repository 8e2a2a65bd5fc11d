// Stand-in for OPPO push's app message (the message type PushService hands to processMessage(Context, AppMessage)); getContent() is its content.
package com.coloros.mcssdk.mode;

public class AppMessage {
    private final String content;

    public AppMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
