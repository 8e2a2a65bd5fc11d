// Stand-in for Meizu push's PushSwitchStatus: the push id the status reports.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
    private final String pushId;

    public PushSwitchStatus(String pushId) {
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }
}
