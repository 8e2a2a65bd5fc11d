// Stand-in for the xmiles ad SDK's IBeforeLogoutHint: the app's hook run before the account is cancelled.
package com.xmiles.sceneadsdk.adcore.logout;

public interface IBeforeLogoutHint {
    void run();
}
