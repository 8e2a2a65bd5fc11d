// Stand-in for the xmiles ad SDK's SceneAdParams: the app's SDK settings; keeps the ones the stand-in uses.
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;

import com.xmiles.sceneadsdk.adcore.logout.IBeforeLogoutHint;
import com.xmiles.sceneadsdk.base.common.statistics.IThirdPartyStatistics;

import unnamed.gkq;

public class SceneAdParams {
    SceneAdSdk.samuel callback;
    evelyn headerProvider;
    Class<? extends IBeforeLogoutHint> beforeLogoutHint;
    Class<? extends IThirdPartyStatistics> statistics;
    gkq sceneListener;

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
        public Builder jasmine(String value) { return this; }
        public Builder samantha(String value) { return this; }
        public Builder evelyn(String value) { return this; }
        public Builder i(String value) { return this; }
        public Builder r(String value) { return this; }
        public Builder f(String value) { return this; }
        public Builder w(String value) { return this; }
        public Builder E(String value) { return this; }
        public Builder severn(String value) { return this; }
        public Builder jazmine(String value) { return this; }
        public Builder thames(String value) { return this; }
        public Builder ximalaya(String value) { return this; }
        public Builder taiwusihe(String value) { return this; }
        public Builder talimu(String value) { return this; }
        public Builder c(String value) { return this; }
        public Builder jasmine(Class<? extends Activity> startActivity) { return this; }

        public Builder samuel(SceneAdSdk.samuel callback) {
            p.callback = callback;
            return this;
        }

        public Builder samuel(evelyn headerProvider) {
            p.headerProvider = headerProvider;
            return this;
        }

        public Builder samantha(Class<? extends IBeforeLogoutHint> hint) {
            p.beforeLogoutHint = hint;
            return this;
        }

        public Builder samuel(Class<? extends IThirdPartyStatistics> statistics) {
            p.statistics = statistics;
            return this;
        }

        public Builder samuel(gkq sceneListener) {
            p.sceneListener = sceneListener;
            return this;
        }

        public SceneAdParams samuel() {
            return p;
        }
    }
}
