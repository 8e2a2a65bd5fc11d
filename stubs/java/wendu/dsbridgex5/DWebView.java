// Stand-in for DSBridge's DWebView (X5 flavour): keeps the object given to setJavascriptInterface and dispatches
// page calls to its @JavascriptInterface methods by name, each taking a JSONObject and, for asynchronous calls, a
// completion handler. The page calls window._dsbridge.call(method, argJson); an argJson holding "_dscbstub" names
// the page's callback, which gets each answer as a string (and is deleted when the call completes).
package wendu.dsbridgex5;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class DWebView extends WebView {
    private Object bridge;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String method, String argJson) {
                return DWebView.this.call(method, argJson);
            }
        }, "_dsbridge");
    }

    public void setJavascriptInterface(Object object) {
        bridge = object;
    }

    /** A page call: synchronous answers come back as a string, asynchronous ones go to the page's callback. */
    public String call(String method, String argJson) {
        JSONObject arg = parse(argJson);
        Object callback = arg.remove("_dscbstub");
        if (callback == null) return invoke(method, arg, null);
        invoke(method, arg, new PageCallback(callback.toString()));
        return "";
    }

    /** An asynchronous page call whose answers go to the given handler. */
    public void call(String method, String argJson, CompletionHandler handler) {
        invoke(method, parse(argJson), handler);
    }

    private static JSONObject parse(String argJson) {
        try {
            return argJson == null || argJson.isEmpty() ? new JSONObject() : new JSONObject(argJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private String invoke(String name, JSONObject arg, Object handler) {
        int arity = handler == null ? 1 : 2;
        if (bridge != null) for (Method m : bridge.getClass().getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (!m.getName().equals(name) || !m.isAnnotationPresent(JavascriptInterface.class) || p.length != arity
                    || p[0] != JSONObject.class || (handler != null && !p[1].isInstance(handler))) continue;
            try {
                Object result = handler == null ? m.invoke(bridge, arg) : m.invoke(bridge, arg, handler);
                return result == null ? "" : result.toString();
            } catch (Exception e) {
                Log.e("DWebView", "bridge method " + name + " failed", e);
                return "";
            }
        }
        Log.e("DWebView", "no bridge method " + name + " taking " + arity + " argument(s)");
        return "";
    }

    /** Runs a script ("javascript:" prefix optional) in the page, on the main thread. */
    public void evaluateJavascript(String script) {
        final String js = script.startsWith("javascript:") ? script.substring("javascript:".length()) : script;
        Runnable run = () -> evaluateJavascript(js, null);
        if (Looper.myLooper() == Looper.getMainLooper()) run.run();
        else post(run);
    }

    private class PageCallback implements CompletionHandler {
        private final String name;

        PageCallback(String name) {
            this.name = name;
        }

        private void send(String value, boolean done) {
            DWebView.this.evaluateJavascript(name + "(" + JSONObject.quote(value == null ? "" : value) + ");" + (done ? "delete window." + name + ";" : ""));
        }

        public void complete() { send("", true); }

        public void complete(String value) { send(value, true); }

        public void setProgressData(String value) { send(value, false); }
    }
}
