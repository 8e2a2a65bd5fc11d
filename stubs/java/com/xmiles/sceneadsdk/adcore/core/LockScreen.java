// Stand-in for the xmiles ad SDK's lock-screen feature switch.
package com.xmiles.sceneadsdk.adcore.core;

public class LockScreen {
    private boolean enable = true;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
