// Stand-in for the xmiles ad SDK's SceneAdParams: the app's SDK settings; keeps the ones the stand-in uses.
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;

import com.xmiles.sceneadsdk.adcore.logout.IBeforeLogoutHint;
import com.xmiles.sceneadsdk.base.common.statistics.IThirdPartyStatistics;

import unnamed.SceneSdkUserListener;

public class SceneAdParams {
    SceneAdSdk.InitCallback callback;
    IRequestHeaderProvider headerProvider;
    Class<? extends IBeforeLogoutHint> beforeLogoutHint;
    Class<? extends IThirdPartyStatistics> statistics;
    SceneSdkUserListener sceneListener;

    public static Builder builder() {
        return new Builder();
    }

    // Settings of the real SDK's ad networks and accounts that the stand-in has no use for are taken and dropped.
    public static class Builder {
        private final SceneAdParams p = new SceneAdParams();

        public Builder samuel(boolean value) { return this; }
        public Builder summer(boolean value) { return this; }
        public Builder simon(boolean value) { return this; }
        public Builder jeremiah(boolean value) { return this; }
        public Builder thames(boolean value) { return this; }
        public Builder samantha(int value) { return this; }
        public Builder adAppId(String value) { return this; }
        public Builder appId(String value) { return this; }
        public Builder baiduAppId(String value) { return this; }
        public Builder gdymAppId(String value) { return this; }
        public Builder ylhAppId(String value) { return this; }
        public Builder csjAppId(String value) { return this; }
        public Builder sigmobAppId(String value) { return this; }
        public Builder E(String value) { return this; }
        public Builder severn(String value) { return this; }
        public Builder productId(String value) { return this; }
        public Builder thames(String value) { return this; }
        public Builder ximalaya(String value) { return this; }
        public Builder appName(String value) { return this; }
        public Builder wxAppId(String value) { return this; }
        public Builder currencyName(String value) { return this; }
        public Builder launchActivity(Class<? extends Activity> startActivity) { return this; }

        public Builder initCallback(SceneAdSdk.InitCallback callback) {
            p.callback = callback;
            return this;
        }

        public Builder requestHeaderProvider(IRequestHeaderProvider headerProvider) {
            p.headerProvider = headerProvider;
            return this;
        }

        public Builder beforeLogoutHint(Class<? extends IBeforeLogoutHint> hint) {
            p.beforeLogoutHint = hint;
            return this;
        }

        public Builder thirdPartyStatistics(Class<? extends IThirdPartyStatistics> statistics) {
            p.statistics = statistics;
            return this;
        }

        public Builder sceneSdkUserListener(SceneSdkUserListener sceneListener) {
            p.sceneListener = sceneListener;
            return this;
        }

        public SceneAdParams build() {
            return p;
        }
    }
}
