// Stand-in for the xmiles ad SDK's WxUserLoginResult: the SDK user signed in through WeChat.
package com.xmiles.sceneadsdk.base.beans.wx;

public class WxUserLoginResult {
    private final String userId;

    public WxUserLoginResult(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
