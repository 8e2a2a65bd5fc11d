/*
 * Provides a debug screen that loads ads by a position id typed into one of three text fields:
 * splash, rewarded video and feed. Each ad kind has its own `AdWorker` field and loading flag, and
 * the button handlers route into `showSplashAd`, `showVideoAd` or `showFeedAd`. Each method
 * destroys the previous worker of its kind, builds a new one with a `SceneAdRequest` for the id,
 * and calls `load`. The listener then shows the ad on `onAdLoaded`. The loading flag blocks
 * further taps for that kind until the load succeeds or fails. Splash and feed ads render into
 * their own `FrameLayout` containers, which are shown on load and hidden when the ad closes or its
 * video is skipped or finished. The video ad has no container and only logs its events.
 */
package com.tornetra.animal_elimination.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout

import com.blankj.utilcode.util.LogUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.bean.ErrorInfo
import com.xmiles.sceneadsdk.adcore.core.AdWorker
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.base.BaseActivity

class AdDebugActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_ad_debug
    }

    /**
     * Each click reads the current text of its field as-is, with no trimming, and hands it to the
     * matching `show` method. The click is then reported to `SensorsDataAutoTrackHelper`.
     */
    override fun init(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.btn_splash_debug).setOnClickListener { view ->
            val adId = findViewById<EditText>(R.id.et_splash_id)
            showSplashAd(adId.text.toString())
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        findViewById<Button>(R.id.btn_video_debug).setOnClickListener { view ->
            val adId = findViewById<EditText>(R.id.et_video_id)
            showVideoAd(adId.text.toString())
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        findViewById<Button>(R.id.btn_feed_debug).setOnClickListener { view ->
            val adId = findViewById<EditText>(R.id.et_feed_id)
            showFeedAd(adId.text.toString())
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    /**
     * Kept in a field so the next request can destroy it and the listener can call `show` on it.
     */
    private var mSplashAdWorker: AdWorker? = null
    /**
     * Set true right after `load` and cleared in `onAdLoaded` or `onAdFailed`. While true, further
     * splash taps are ignored.
     */
    private var mSplashAdLoading = false;

    private fun showSplashAd(position: String) {
        // An empty field does nothing.
        if (TextUtils.isEmpty(position)) {
            return
        }
        if (mSplashAdLoading) {
            return
        }
        // Only one splash worker is alive at a time, so the previous one is destroyed before being
        // replaced.
        mSplashAdWorker?.destroy()
        val adWorkerParams = AdWorkerParams()
        // The splash ad is drawn into this container.
        adWorkerParams.setBannerContainer(findViewById<FrameLayout>(R.id.splash_ad_container))
        mSplashAdWorker = AdWorker(
            this,
            SceneAdRequest(position),
            adWorkerParams,
            object : com.xmiles.sceneadsdk.adcore.ad.listener.SimpleAdListener() {
                // Old views are cleared and the container is made visible before `show`, so the
                // new ad renders into an empty, visible container.
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    LogUtils.e(TAG, "onAdLoaded")

                    findViewById<FrameLayout>(R.id.splash_ad_container).removeAllViews()
                    findViewById<FrameLayout>(R.id.splash_ad_container).visibility = View.VISIBLE
                    mSplashAdWorker?.show(this@AdDebugActivity)
                    mSplashAdLoading = false
                }

                // Clearing the flag lets the same button retry with the same or another id.
                override fun onAdFailed(msg: String?) {
                    super.onAdFailed(msg)
                    mSplashAdLoading = false
                }

                // These overrides only pass through to `SimpleAdListener`.
                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdShowed() {
                    super.onAdShowed()
                    LogUtils.e(TAG, "onAdShowed")
                }

                override fun onAdShowFailed() {
                    super.onAdShowFailed()
                }

                override fun onAdShowFailed(errorInfo: ErrorInfo?) {
                    super.onAdShowFailed(errorInfo)
                }

                // Closing, skipping or finishing the ad all clear and hide the container.
                override fun onAdClosed() {
                    super.onAdClosed()
                    this.hideAdContainer()
                }

                override fun onSkippedVideo() {
                    super.onSkippedVideo()
                    this.hideAdContainer()
                }

                override fun onVideoFinish() {
                    super.onVideoFinish()
                    this.hideAdContainer()
                }

                override fun onStimulateSuccess() {
                    super.onStimulateSuccess()
                }

                override fun onRewardFinish() {
                    super.onRewardFinish()
                }

                // Sets the container to `GONE`, so it takes no layout space until the next
                // `onAdLoaded` makes it visible.
                private fun hideAdContainer() {
                    findViewById<FrameLayout>(R.id.splash_ad_container).removeAllViews()
                    findViewById<FrameLayout>(R.id.splash_ad_container).visibility = View.GONE
                }
            })
        mSplashAdWorker?.load()
        mSplashAdLoading = true;
    }

    private var mVideoAdWorker: AdWorker? = null
    private var mVideoAdLoading = false;

    /**
     * Works like `showSplashAd`, but the video worker gets default `AdWorkerParams` with no
     * container. Each callback also logs its event, prefixed with the position id so several ids
     * can be told apart in the log.
     */
    private fun showVideoAd(position: String) {
        if (TextUtils.isEmpty(position)) {
            return
        }
        // Repeat taps are ignored until this video load succeeds or fails.
        if (mVideoAdLoading) {
            return
        }
        mVideoAdWorker?.destroy()
        mVideoAdWorker = AdWorker(
            this,
            SceneAdRequest(position),
            AdWorkerParams(),
            object : com.xmiles.sceneadsdk.adcore.ad.listener.SimpleAdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The ad is shown as soon as it loads, and the flag is then cleared.
                    mVideoAdWorker?.show(this@AdDebugActivity)
                    mVideoAdLoading = false

                    LogUtils.e(TAG, "$position:onAdLoaded")
                }

                override fun onAdFailed(msg: String?) {
                    super.onAdFailed(msg)
                    mVideoAdLoading = false

                    // The failure message from the SDK is included, and it may be null.
                    LogUtils.e(TAG, "$position:onAdFailed:$msg")
                }

                override fun onAdClicked() {
                    super.onAdClicked()

                    LogUtils.e(TAG, "$position:onAdClicked")
                }

                override fun onAdShowed() {
                    super.onAdShowed()

                    LogUtils.e(TAG, "$position:onAdShowed")
                }

                override fun onAdShowFailed() {
                    super.onAdShowFailed()

                    LogUtils.e(TAG, "$position:onAdShowFailed")
                }

                override fun onAdShowFailed(errorInfo: ErrorInfo?) {
                    super.onAdShowFailed(errorInfo)

                    // `errorInfo` may be null, in which case the logged message reads null.
                    LogUtils.e(TAG, "$position:onAdShowFailed:${errorInfo?.message}")
                }

                override fun onAdClosed() {
                    super.onAdClosed()

                    LogUtils.e(TAG, "$position:onAdClosed")
                }

                // A skipped video only calls through and logs nothing.
                override fun onSkippedVideo() {
                    super.onSkippedVideo()
                }

                override fun onVideoFinish() {
                    super.onVideoFinish()

                    LogUtils.e(TAG, "$position:onVideoFinish")
                }

                override fun onStimulateSuccess() {
                    super.onStimulateSuccess()

                    LogUtils.e(TAG, "$position:onStimulateSuccess")
                }

                // Logged after `onStimulateSuccess`, which marks the reward step.
                override fun onRewardFinish() {
                    super.onRewardFinish()

                    LogUtils.e(TAG, "$position:onRewardFinish")
                }
            })
        mVideoAdWorker?.load()
        mVideoAdLoading = true;
    }

    private var mFeedAdWorker: AdWorker? = null
    private var mFeedAdLoading = false;

    /**
     * Follows the same load-and-show flow as `showSplashAd`, but renders into `feed_ad_container`.
     * Its own worker and loading flag are independent of the splash ones, so a splash and a feed
     * load can run at the same time.
     */
    private fun showFeedAd(position: String) {
        if (TextUtils.isEmpty(position)) {
            return
        }
        if (mFeedAdLoading) {
            return
        }
        // The container params are built before the old worker is destroyed. Both steps happen
        // before the new `AdWorker` is constructed, so the order between them does not matter.
        val adWorkerParams = AdWorkerParams()
        adWorkerParams.setBannerContainer(findViewById<FrameLayout>(R.id.feed_ad_container))
        mFeedAdWorker?.destroy()
        mFeedAdWorker = AdWorker(
            this,
            SceneAdRequest(position),
            adWorkerParams,
            object : com.xmiles.sceneadsdk.adcore.ad.listener.SimpleAdListener() {
                // Clears the feed container, makes it visible, shows the ad and clears the loading
                // flag, in the same order as the splash handler.
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    LogUtils.e(TAG, "onAdLoaded")

                    findViewById<FrameLayout>(R.id.feed_ad_container).removeAllViews()
                    findViewById<FrameLayout>(R.id.feed_ad_container).visibility = View.VISIBLE
                    mFeedAdWorker?.show(this@AdDebugActivity)
                    mFeedAdLoading = false
                }

                // Without this reset, every later feed tap would return early at the loading
                // guard.
                override fun onAdFailed(msg: String?) {
                    super.onAdFailed(msg)
                    mFeedAdLoading = false
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdShowed() {
                    super.onAdShowed()
                    LogUtils.e(TAG, "onAdShowed")
                }

                override fun onAdShowFailed() {
                    super.onAdShowFailed()
                }

                override fun onAdShowFailed(errorInfo: ErrorInfo?) {
                    super.onAdShowFailed(errorInfo)
                }

                // Closing, skipping or finishing all route to `hideAdContainer`.
                override fun onAdClosed() {
                    super.onAdClosed()
                    this.hideAdContainer()
                }

                override fun onSkippedVideo() {
                    super.onSkippedVideo()
                    this.hideAdContainer()
                }

                override fun onVideoFinish() {
                    super.onVideoFinish()
                    this.hideAdContainer()
                }

                override fun onStimulateSuccess() {
                    super.onStimulateSuccess()
                }

                override fun onRewardFinish() {
                    super.onRewardFinish()
                }

                // Uses the feed container rather than the splash one, so the two ad kinds never
                // hide each other.
                private fun hideAdContainer() {
                    findViewById<FrameLayout>(R.id.feed_ad_container).removeAllViews()
                    findViewById<FrameLayout>(R.id.feed_ad_container).visibility = View.GONE
                }
            })
        mFeedAdWorker?.load()
        mFeedAdLoading = true;
    }

    companion object {
        /**
         * This shared tag is used for all log lines on this screen.
         */
        const val TAG = "AdDebug"
    }
}
