// Stand-in for OPPO push's data (pass-through) message (the type PushService hands to processMessage(Context, SptDataMessage)); getContent() is its content.
package com.coloros.mcssdk.mode;

public class SptDataMessage {
    private final String content;

    public SptDataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
