// Stand-in for the xmiles ad SDK's loaded-ad info: getEcpm() is the ad's eCPM.
package com.xmiles.sceneadsdk.adcore.core.bean;

public class AdInfo {
    private final double ecpm;

    public AdInfo(double ecpm) {
        this.ecpm = ecpm;
    }

    public double getEcpm() {
        return ecpm;
    }
}
