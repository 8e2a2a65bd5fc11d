/*
 * Implements the ad SDK's before-logout hook: run() switches the SDK's lock-screen feature off.
 */
package com.tornetra.animal_elimination.xmad

import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.logout.IBeforeLogoutHint

class BeforeLogoutHint : IBeforeLogoutHint{
    override fun run() {
        //关闭锁屏功能
        SceneAdSdk.lockScreen().setEnable(false);
    }
}
