// Stand-in for the xmiles ad SDK's device-id info: cdid is the Shumeng query id (empty: no Shumeng service here).
package com.xmiles.sceneadsdk.adcore.core;

public class MdidInfo {
    public final String cdid;

    public MdidInfo(String cdid) {
        this.cdid = cdid;
    }
}
