// Stand-in for the xmiles ad SDK's IWxCallback: WeChat sign-in results of the SDK's web pages.
package com.xmiles.sceneadsdk.base.beans.wx;

public interface IWxCallback {
    void loginCallback(WxUserLoginResult bean);

    void onWxLoginAuthorizeResult(WxLoginResult result);
}
