// Stand-in for the anti-addiction SDK's game-version entry: hasPassed(callback) is true when the user has passed
// the real-name check; otherwise the callback hears why not.
package com.xmiles.antiaddictionsdk.api;

public class GameAntiAddiction {
    private static final GameAntiAddiction INSTANCE = new GameAntiAddiction();

    public static GameAntiAddiction getInstance() {
        return INSTANCE;
    }

    public boolean hasPassed(GameAntiAddictionCallback callback) {
        if (AntiAddictionSdk.getInstance().isAdult()) return true;
        callback.onNotPassed("未完成实名认证");
        return false;
    }
}
