// Stand-in for the xmiles ad SDK's ErrorInfo: why an ad could not be shown.
package com.xmiles.sceneadsdk.adcore.core.bean;

public class ErrorInfo {
    private final String message;

    public ErrorInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
