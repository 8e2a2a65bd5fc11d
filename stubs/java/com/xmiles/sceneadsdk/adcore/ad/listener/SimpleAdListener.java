// Stand-in for the xmiles ad SDK's ad listener: callers override the events they need.
package com.xmiles.sceneadsdk.adcore.ad.listener;

import com.xmiles.sceneadsdk.adcore.core.bean.ErrorInfo;

public abstract class SimpleAdListener {
    public void onAdLoaded() {}

    public void onAdFailed(String msg) {}

    public void onAdShowed() {}

    public void onAdShowFailed() {}

    public void onAdShowFailed(ErrorInfo errorInfo) {}

    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onRewardFinish() {}

    public void onSkippedVideo() {}

    public void onStimulateSuccess() {}

    public void onVideoFinish() {}
}
