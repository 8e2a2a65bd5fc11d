/*
 * Runs the splash-screen ad and decides when to tell the host to leave this screen. startAd
 * records the activity and requests the ad, and the host reports its own readiness through
 * setPageReady. The pageReady and adDone flags are checked together in setPageReady, in the ad
 * callbacks and on a shared Handler. That Handler holds either a 30 s fallback or a 2 s delayed
 * finish, never both, because every post clears the queue first. Finishing always goes through
 * finishIfAble, which calls finishStartView only while the activity is alive and this view is
 * visible.
 */
package com.tornetra.animal_elimination.ui.widget

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.xmiles.sceneadsdk.adcore.ad.listener.SimpleAdListener
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.core.AdWorker
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.common.Analytics
import com.tornetra.animal_elimination.http.bean.UploadEcpmRequest
import com.tornetra.animal_elimination.http.bean.UploadOpenEcpmRequest

import com.orhanobut.logger.Logger

class StartView : FrameLayout {

    private var activity: Activity? = null
    private var finishCallback: FinishCallback? = null

    private var pageReady = false    // 页面就绪，可以跳转主页
    private var adDone = false       // 广告就绪，开始跳转主页
    private var readyToFinish = false // 准备结束启动页

    private var paused = false
    private var adLoaded = false
    private var adClicked = false
    private var isFirstLoad = false 
    /**
     * Set when the ad closes or its video ends before the page is ready. Cleared whenever
     * finishIfAble reaches the finish callback.
     */
    var mNoPermissionToMainPage = false //否设置 从启动页到主页不需要权限判断

    private val timeoutMillis = 30000L
    private val finishDelayMillis = 2000L
    /**
     * The no-argument constructor binds the Handler to the Looper of the constructing thread, so
     * all posted runnables run on that thread.
     */
    private val handler = Handler()

    private var adWorker: AdWorker? = null
    private var adContainer: FrameLayout? = null

    interface FinishCallback {
        fun finishStartView()
        fun onAdLoaded()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops any pending timeout or delayed finish so neither runs after detachment. The ad
        // worker is destroyed as well.
        handler.removeCallbacksAndMessages(null)
        adWorker?.destroy()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_start, this, true)
        adContainer = findViewById(R.id.fl_ad_container)
    }

    /**
     * Must be called before any finish can happen, because finishIfAble returns while activity is
     * null.
     */
    fun startAd(activity: Activity) {
        this.activity = activity
        loadAd(activity)

        // 屏蔽广告时，不做SDK预加载
        if (!AppContext.instance.isAdvertShield()) {
            SceneAdSdk.preLoadAd()
        }
    }

    fun setFinishStartViewCallback(callback: FinishCallback) {
        this.finishCallback = callback
    }

    /**
     * 页面就绪，可以跳转主页
     * true 准备好了；false 没有准备好
     */
    fun setPageReady(isReady: Boolean) {
        this.pageReady = isReady

        // If the ad finished earlier (closed, failed or timed out while the page was not ready),
        // the screen finishes at once. Otherwise a later ad callback or the timer finishes it.
        if (pageReady && adDone) {
            finishIfAble()
        }
    }

    /**
    true 第一次进入；false 不是第一次进入
     */
    fun setFirstInto(isFirst: Boolean) {
        this.isFirstLoad = isFirst
    }

    fun onResume() {
        paused = false
    }

    fun onPause() {
        // Finishes here only if an earlier tryFinish set readyToFinish and the view is still
        // shown.
        if (readyToFinish && visibility == View.VISIBLE) {
            tryFinish()
        }
        paused = true
    }

    //要不要设置 从启动页到主页不需要权限判断
    fun isNoPermissionToMainPage(): Boolean {
        return mNoPermissionToMainPage
    }

    /**
     * 加载开屏广告
     */
    private fun loadAd(activity: Activity) {

        // A hidden splash requests no ad, so no fallback timer is posted either.
        if (visibility != View.VISIBLE) {
            Logger.d("*** 启动页已隐藏，无法展示广告")
            return
        }

        handler.removeCallbacksAndMessages(null)
        // Fallback if no ad callback arrives within 30 s. Once posted, this timer counts the ad
        // as done, so the page finishes now if it is ready, or as soon as it becomes ready.
        handler.postDelayed({ adDone = true; scheduleFinish() }, timeoutMillis)
        // Clears earlier ad views before the new worker renders into the container.
        adContainer?.removeAllViews()

        // 启动页广告配置位置id
        val adPosition = getStartAdPosition()

        val adWorkerParams = AdWorkerParams()
        adWorkerParams.setBannerContainer(adContainer)

        adWorker = AdWorker(activity, SceneAdRequest(adPosition), adWorkerParams, object : SimpleAdListener() {
            override fun onAdLoaded() {
                Logger.d("*** onAdLoaded")
                adLoaded = true
                finishCallback?.onAdLoaded()
                // Shows the ad at once in the given activity. adDone stays false until the ad
                // closes, its video ends or it fails.
                adWorker?.show(activity)
            }

            override fun onAdFailed(errMsg: String?) {
                Logger.d("*** onAdFailed = $errMsg")
                adDone = true
                scheduleFinish()

                // 启动页广告请求失败上报
                Analytics.trackAdRequest(1, "启动页", adPosition, 0)
            }

            override fun onAdClicked() {
                Logger.d("*** onAdClicked")
                adClicked = true

                // 点击开屏广告信息上报
                Analytics.trackAdClick("启动页开屏广告", "", 5, adPosition, 1)
            }

            override fun onAdShowed() {
                Logger.d("*** onAdShowed")
                adLoaded = true
                // Cancels the 30 s fallback, so the ad is marked done by a later callback instead
                // of by the timer.
                handler.removeCallbacksAndMessages(null)

                val adInfo = adWorker?.adInfo
                if(adInfo!=null) {
                    val ecpm = adInfo.ecpm
                    AppContext.mSplashEcpm = ecpm
                    // The eCPM is stored even when it is zero, but only a positive value is
                    // uploaded to both endpoints.
                    if(ecpm>0){
                        com.tornetra.animal_elimination.http.HttpClient.postAndForget("/callshow-account/api/user/openScreenECPM", UploadEcpmRequest(ecpm))
                        com.tornetra.animal_elimination.http.HttpClient.postAndForget("/idiom-account/api/user/openEcpm", UploadOpenEcpmRequest(ecpm))
                    }
                }

                Analytics.trackUserPath("开屏")
                // 埋点使用---显示信息
                Analytics.trackAdShow("启动页开屏广告", "", 5, adPosition, 1)
                Analytics.trackAdRequest(1, "启动页", adPosition, 1)
            }

            override fun onAdClosed() {
                Logger.d("*** onAdClosed")
                adDone = true

                // When the page is ready, the container is emptied and hidden before finishing.
                // Otherwise only the flag is set, and adDone lets a later setPageReady(true)
                // finish the screen.
                if (pageReady) {
                    adContainer?.removeAllViews()
                    adContainer?.visibility = View.GONE
                    finishIfAble()

                } else {
                    mNoPermissionToMainPage = true
                }
            }

            override fun onVideoFinish() {
                Logger.d("*** onVideoFinish")
                adDone = true
                if (pageReady) {
                    finishIfAble()

                } else {
                    mNoPermissionToMainPage = true
                }
            }
        })

        // 加载广告
        adWorker?.load()
    }

    private fun tryFinish() {
        // The first call only sets readyToFinish, and any later call finishes.
        if (readyToFinish) {
            finishIfAble()

        } else {
            readyToFinish = true
        }
    }

    private fun scheduleFinish() {
        // Does nothing until the page is ready, which leaves adDone true for setPageReady to act
        // on. When the page is ready, it clears adDone, so setPageReady(true) no longer finishes
        // at once. It then replaces the queued timer with a finish 2 s later.
        if (pageReady) {
            adDone = false
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ finishIfAble() }, finishDelayMillis)
        }
    }

    private fun finishIfAble() {
        val activity = activity
        // Skips finishing while no activity has been given or while the activity is finishing or
        // destroyed.
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            return
        }
        if (visibility == View.VISIBLE) {
            mNoPermissionToMainPage = false
            finishCallback?.finishStartView()
        }
    }

    /**
     * One position id used by the ad request and by every analytics report in loadAd.
     */
    private fun getStartAdPosition(): String = "20"

}
