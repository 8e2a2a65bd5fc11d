// Stand-in for DSBridge's completion handler: complete() / complete(value) finish a page call, setProgressData(value) sends progress.
package wendu.dsbridgex5;

public interface CompletionHandler {
    void complete();

    void complete(String value);

    void setProgressData(String value);
}
