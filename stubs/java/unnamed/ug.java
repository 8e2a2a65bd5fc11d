// Stand-in for OPPO push's data (pass-through) message (the type PushService hands to samuel(Context, ug)); samantha() is its content.
package unnamed;

public class ug {
    private final String content;

    public ug(String content) {
        this.content = content;
    }

    public String samantha() {
        return content;
    }
}
