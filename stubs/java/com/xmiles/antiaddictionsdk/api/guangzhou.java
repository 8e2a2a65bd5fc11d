// Stand-in for the anti-addiction SDK's game-version entry: guangzhou(callback) is true when the user has passed
// the real-name check; otherwise the callback hears why not.
package com.xmiles.antiaddictionsdk.api;

public class guangzhou {
    private static final guangzhou INSTANCE = new guangzhou();

    public static guangzhou guangzhou() {
        return INSTANCE;
    }

    public boolean guangzhou(chengdu callback) {
        if (samuel.samuel().isAdult()) return true;
        callback.guangzhou("未完成实名认证");
        return false;
    }
}
