// Stand-in for the xmiles ad SDK's ad worker: loads a placeholder ad, shows it in the container (or over the
// activity), reports shown / clicked / closed to the listener and ad_show / ad_click to the app's statistics.
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xmiles.sceneadsdk.adcore.ad.listener.SimpleAdListener;
import com.xmiles.sceneadsdk.adcore.core.bean.AdInfo;
import com.xmiles.sceneadsdk.adcore.core.bean.ErrorInfo;
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AdWorker {
    private final SceneAdRequest request;
    private final AdWorkerParams params;
    private final SimpleAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInfo adInfo;
    private ViewGroup shownIn;
    private FrameLayout adView;

    public AdWorker(Activity activity, SceneAdRequest request, AdWorkerParams params, SimpleAdListener listener) {
        this.request = request;
        this.params = params;
        this.listener = listener;
    }

    // Load: the request needs a position, an initialized SDK and the app's request header.
    public void load() {
        // Nothing is fetched: load only checks the request and SDK state, then reports success on
        // the main thread, where the xmiles SDK requests an ad from its ad sources.
        handler.post(() -> {
            if (TextUtils.isEmpty(request.getPosition())) {
                listener.onAdFailed("ad position is empty");
            } else if (!SceneAdSdk.hasSdkInit()) {
                listener.onAdFailed("SceneAdSdk is not initialized");
            } else if (SceneAdSdk.requestHeader() == null) {
                listener.onAdFailed("no request header");
            } else {
                adInfo = new AdInfo(0);
                listener.onAdLoaded();
            }
        });
    }

    public void show(Activity activity) {
        if (adInfo == null) {
            listener.onAdShowFailed(new ErrorInfo("no ad loaded"));
            return;
        }
        ViewGroup container = params.getBannerContainer();
        shownIn = container != null ? container : (ViewGroup) activity.findViewById(android.R.id.content);
        adView = new FrameLayout(activity);
        adView.setBackgroundColor(Color.LTGRAY);
        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(v -> {
            listener.onAdClicked();
            SceneAdSdk.track(activity, "ad_click", event());
        });
        TextView close = new TextView(activity);
        close.setText("✕");
        close.setPadding(24, 8, 24, 8);
        close.setOnClickListener(v -> {
            removeAd();
            listener.onAdClosed();
        });
        adView.addView(ad, new FrameLayout.LayoutParams(-1, -1));
        adView.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        shownIn.addView(adView, new ViewGroup.LayoutParams(-1, -1));
        listener.onAdShowed();
        SceneAdSdk.track(activity, "ad_show", event());
    }

    public AdWorkerParams getAdWorkerParams() {
        return params;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    // Destroy: drops a pending load and the shown ad.
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAd();
        adInfo = null;
    }

    private void removeAd() {
        if (shownIn != null) shownIn.removeView(adView);
        shownIn = null;
    }

    private JSONObject event() {
        try {
            return new JSONObject().put("adPlacement", request.getPosition()).put("ad_source_type", 0).put("ecpm", adInfo.getEcpm());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
