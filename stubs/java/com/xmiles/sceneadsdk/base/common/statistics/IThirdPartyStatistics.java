// Stand-in for the xmiles ad SDK's IThirdPartyStatistics: the SDK hands its ad events (ad_show, ad_click) to the app.
package com.xmiles.sceneadsdk.base.common.statistics;

import android.content.Context;

import org.json.JSONObject;

public interface IThirdPartyStatistics {
    void execUpload(Context context, String eventName, JSONObject jsonObject);
}
