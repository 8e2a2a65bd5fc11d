// Stand-in for DSBridge's completion handler: samuel() / samuel(value) finish a page call, samantha(value) sends progress.
package wendu.dsbridgex5;

public interface samantha {
    void samuel();

    void samuel(String value);

    void samantha(String value);
}
