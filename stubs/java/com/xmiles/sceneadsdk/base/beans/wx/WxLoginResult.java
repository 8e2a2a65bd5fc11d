// Stand-in for the xmiles ad SDK's WxLoginResult: the WeChat authorization result.
package com.xmiles.sceneadsdk.base.beans.wx;

public class WxLoginResult {
}
