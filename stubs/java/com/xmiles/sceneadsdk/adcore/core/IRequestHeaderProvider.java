// Stand-in for the xmiles ad SDK's request-header provider: the app supplies the header JSON for the SDK's requests.
package com.xmiles.sceneadsdk.adcore.core;

import org.json.JSONObject;

public interface IRequestHeaderProvider {
    JSONObject getRequestHeader();
}
