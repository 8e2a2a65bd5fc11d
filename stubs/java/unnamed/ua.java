// Stand-in for OPPO push's app message (the message type PushService hands to samuel(Context, ua)); samuel() is its content.
package unnamed;

public class ua {
    private final String content;

    public ua(String content) {
        this.content = content;
    }

    public String samuel() {
        return content;
    }
}
