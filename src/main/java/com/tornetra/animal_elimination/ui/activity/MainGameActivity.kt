/*
 * Hosts the game. On start it uploads device info and picks display flags from the server. It may
 * then show a privacy dialog and a splash ad, and finally loads the game page into a navigation
 * host and tracks its load progress. Control runs from init through delaySaveDeviceInfo,
 * setDeviceInfo and possibly requestShieldConfig into setupStartPage and then showStartAd, and
 * every network failure still reaches setupStartPage(false). Load progress is driven by a
 * self-reposting handler until an EventBus event posts the finish message. Shared boolean fields
 * decide when game music plays, based on the start view finishing, the game loading and pause or
 * resume state.
 */
package com.tornetra.animal_elimination.ui.activity

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.navigation.findNavController

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.huawei.android.hms.agent.HMSAgent
import com.huawei.android.hms.agent.common.handler.ConnectHandler
import com.huawei.android.hms.agent.push.handler.GetTokenHandler
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.smtt.sdk.QbSdk
import com.umeng.socialize.UMShareAPI
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest
import com.xmiles.sceneadsdk.gdtcore.apk.GdtApkType
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.appupdate.AppUpdateManager
import com.tornetra.animal_elimination.base.BaseActivity
import com.tornetra.animal_elimination.common.Analytics
import com.tornetra.animal_elimination.common.ServerUrls
import com.tornetra.animal_elimination.http.bean.CommonFilterRequest
import com.tornetra.animal_elimination.http.bean.CommonFilterResponse
import com.tornetra.animal_elimination.http.bean.HttpResult
import com.tornetra.animal_elimination.http.bean.SetDeviceInfoResponse
import com.tornetra.animal_elimination.http.bean.ShieldConfigResponse
import com.tornetra.animal_elimination.http.header.BaseRequestData
import com.tornetra.animal_elimination.ui.dialog.DMDialog
import com.tornetra.animal_elimination.ui.dialog.PrivacyAgreementDialog
import com.tornetra.animal_elimination.ui.widget.StartView
import com.tornetra.animal_elimination.utils.DateTimeUtils
import com.tornetra.animal_elimination.utils.AppPrefs
import com.tornetra.animal_elimination.utils.ChannelUtils
import com.tornetra.animal_elimination.utils.DeviceBrand
import com.tornetra.animal_elimination.utils.DisplayUtils
import com.tornetra.animal_elimination.utils.PermissionDeniedListener
import com.tornetra.animal_elimination.utils.PermissionRequester
import com.tornetra.animal_elimination.web.X5WebFragment
import com.tornetra.base.utils.ApkDownloader

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_main_game.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

import com.orhanobut.logger.Logger
import com.tornetra.animal_elimination.common.AppEvent
import com.tornetra.animal_elimination.http.HttpCallback
import com.tornetra.animal_elimination.common.DownloadTaskEvent
import io.reactivex.functions.Consumer

/**
 * @description 主界面的活动类。
 */
class MainGameActivity : BaseActivity(), View.OnLongClickListener, StartView.FinishCallback {
    /**
     * Upper bound for the progress overlay: setupGameProgress hides it after 30 000 ms if no
     * finish message arrived first.
     */
    private val TIME_LOAD_GAME_TIMEOUT = 30 * 1000L
    /**
     * Message code for one progress tick; CallbackHandler reposts code 2 every 1000 ms, so this
     * value is what keeps the ticks coming.
     */
    private val MSG_LOAD_PROGRESS = 2
    /**
     * Message code for load completion; it falls into CallbackHandler's else branch, which clears
     * all pending ticks after the callback has run.
     */
    private val MSG_LOAD_FINISH = 3

    /** 是否游戏加载完成 */
    private var mGameLoaded = false

    /** 用于延迟上传设备信息的 Handler */
    private val mDeviceInfoHandler = Handler()

    /** 用于存储上一次调用设备信息接口的时间 */
    private var mSetDeviceInfoPreTime = 0L

    /** 是否设置了设备信息 */
    private var mIsSetDeviceInfo = false

    /** banner 广告位 */
    private var mBannerAdPosition = "2139 "

    /** 是否隐藏应用商店审核内容 */
    private var mIsStoreCheckHide = true

    /** 是否关闭广告 */
    private var mIsAdvertShield = true

    /** banner 广告加载器对象 */
    private var mBannerAdWorker: com.xmiles.sceneadsdk.adcore.core.AdWorker? = null

    /** 是否是应用启动之后第一次进入 */
    private var mIsFistInto = true

    /** 是否只展示启动页 */
    private var mJustShowStart = false

    /**
     * Starts true so replayGameMusic defers playback until the first onResume; onResume sets it
     * false and onPause sets it true.
     */
    private var mIsPaused = true

    /** 缓存的初始渠道号 */
    private var mChannelId: String = ChannelUtils.getChannel()

    /** 用于标记渠道号是否有变化 */
    private var mIsChannelIdChanged = false

    /** 游戏音乐是否正在播放 */
    private var mIsGameMusicPlaying = false

    /** 是否启动页完毕 */
    private var mIsStartViewFinish = false

    /** 是否需要在 onResume 的时候重播游戏音乐 */
    private var mNeedToReplayGameMusic = false

    /** 是否已准备好首次加载 */
    private var mIsReadyForFirstLoad = false

    /** 处理游戏加载进度及加载完成的消息 */
    private val mCallback = Handler.Callback { message ->
        val what = message?.what
        // Each tick advances the bar one step; the repeat comes from CallbackHandler, not from
        // this callback.
        if (what == MSG_LOAD_PROGRESS) {
            gpb_main.updateProgress()
        } else if (what == MSG_LOAD_FINISH) {
            // Set before the music check so replayGameMusic and finishStartView both see the game
            // as loaded.
            mGameLoaded = true
            gpb_main.updateProgress(true)
            // The overlay is hidden one second after the bar is filled; user type is reported only
            // on first launch or after the server returned a different channel.
            gpb_main.postDelayed({
                cl_main_progress.visibility = View.GONE
                if (mIsFistInto || mIsChannelIdChanged) {
                    Analytics.setUserType(
                        AppContext.instance.isUserTypeA(),
                        AppContext.instance.eightUserType, true
                    )
                }
            }, 1000)
            // Music starts only if the user already got past showStartAd; replayGameMusic
            // additionally waits for the start view to finish and the activity to be resumed.
            if (!mIsGameMusicPlaying && mIsReadyForFirstLoad) {
                replayGameMusic()
            }
            Analytics.trackGameLoad("成功进入游戏首页")
        }
        // Returning true marks every message as handled by this callback.
        true
    }

    /**
     * The handler holds the callback weakly and reposts progress ticks by itself after each one is
     * handled.
     */
    private val mHandler = CallbackHandler(mCallback)

    override fun getLayoutId(): Int = R.layout.activity_main_game

    override fun beforeContentView() {
        EventBus.getDefault().register(this)
        // Zero animation ids turn off the enter transition.
        overridePendingTransition(0, 0)
        hideVirtualButton()
        initDisplayCutout()
    }

    override fun init(savedInstanceState: Bundle?) {
        setupDebugMode()
        // Read first because delaySaveDeviceInfo, showStartAd and needShowPrivacyAgreementDialog
        // all branch on this flag.
        mIsFistInto = AppPrefs.getBoolean("isFirstInto", true)
        mJustShowStart = intent.getBooleanExtra("justShowStart", false)
        // Stores the launch target, or -1 when the intent carries none, so onResume and the branch
        // below read it back.
        AppPrefs.putInt("justActivityType", intent.getIntExtra("justActivityType", -1))
        Analytics.trackUserPath("启动页")
        Analytics.trackPageView("启动页")
        // The full start-up chain runs only when not launched just to show the start page.
        if (!mJustShowStart) {
            delaySaveDeviceInfo()
            setupPushService()
            checkUserLogout()
        } else {
            // When a launch type is present the start view is hidden; either way it is marked
            // ready at once.
            if (AppPrefs.getInt("justActivityType", -1) != -1) {
                sv_main_start.visibility = View.GONE
            }
            sv_main_start.setPageReady(true)
        }
        // Start time is rewritten on every launch, while first start time is written only while
        // isFirstInto is still true, which showStartAd clears.
        AppPrefs.putLong("app_start_time", System.currentTimeMillis())
        //如果是第一次启动，记录第一次启动时间
        if (mIsFistInto) {
            AppPrefs.putLong("app_first_start_time", System.currentTimeMillis())
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // Unlike init, a missing launch type here keeps the stored value instead of
            // overwriting it with -1.
            if (intent.getIntExtra("justActivityType", -1) != -1) {
                AppPrefs.putInt("justActivityType", intent.getIntExtra("justActivityType", -1))
            }
        }
        // A null intent resets the flag to false; when true, the splash ad is shown again over the
        // running game.
        mJustShowStart = intent?.getBooleanExtra("justShowStart", false) ?: false
        if (mJustShowStart) {
            showAd()
        }
    }

    override fun onLongClick(v: View?): Boolean {
        // The second dialog button disables the debug label, so its long click can't open the
        // dialog again.
        if (v != null && v.id == R.id.tv_debug_mode) {
            DMDialog(this, View.OnClickListener {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }, View.OnClickListener {
                v.isEnabled = false
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }).show()
        }
        // Consumes the long click for any view passed in.
        return true
    }

    private fun setupDebugMode() {
        tv_debug_mode.setOnLongClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Cleared before the replay check below so music deferred while paused can start now.
        mIsPaused = false
        // Lets the start page show again only once the game has finished loading.
        if (mGameLoaded) {
            AppContext.instance.setCanShowStart(true)
        }
        sv_main_start.onResume()
        // Bar setup is repeated 500 ms later, in addition to the immediate hideVirtualButton call
        // below.
        sv_main_start.postDelayed({
            initStatusBar()
            BarUtils.setNavBarVisibility(this@MainGameActivity, false)
        }, 500)
        hideVirtualButton()
        // Plays music that replayGameMusic deferred while the activity was paused.
        if (mNeedToReplayGameMusic) {
            replayGameMusic()
        }
        LogUtils.e("BannerDialog", "跳转类型：" + AppPrefs.getInt("justActivityType", -1))
    }

    override fun onPause() {
        super.onPause()
        mIsPaused = true
        sv_main_start.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideVirtualButton()
        }
    }

    override fun onBackPressed() {
        // The web fragment gets the first chance to consume back; then the install-dialog check
        // may swallow it and finish later through realFinish.
        val webFragment = getFragment(X5WebFragment::class.java)
        if (webFragment != null && webFragment.isAdded) {
            val webResult = webFragment.onBackPressed()
            if (webResult) {
                return
            }
        }
        if (checkShowGdtInstallDialog()) {
            return
        }
        super.onBackPressed()
    }

    override fun finish() {
        // Every finish request passes the install-dialog check; when a dialog is shown, finishing
        // happens from its callback.
        if (checkShowGdtInstallDialog()) {
            return
        }
        super.finish()
    }

    private fun realFinish() {
        // Calls the parent finish directly so the dialog callback does not re-enter the overridden
        // finish and run the check again.
        super.finish()
    }

    /**
     * 检查是否弹出 GDT 安装弹窗
     * @return true 表示已弹出 GDT 安装弹窗
     */
    private fun checkShowGdtInstallDialog(): Boolean {
        // Timestamp written by the callbacks below when a dialog result is recorded.
        val timeMillis = AppPrefs.getLong("sp_show_gdt_install_dialog_time")
        // The check is skipped when DateTimeUtils.isToday accepts the stored time, or while
        // store-check hiding is on.
        if (DateTimeUtils.isToday(timeMillis) || AppContext.instance.isStoreCheckHide()) {
            return false
        }
        // Returns true right away; the activity finishes later, when either callback runs.
        com.xmiles.sceneadsdk.gdtcore.apk.GdtApkChecker.checkInstallDialog(object : com.xmiles.sceneadsdk.gdtcore.apk.GdtApkCheckCallback {
            override fun onNoInstallDialog(type: GdtApkType.Type?) {
                // A NO_APP result records no time, so the check runs again on the next exit.
                if (type != GdtApkType.Type.NO_APP) {
                    AppPrefs.putLong("sp_show_gdt_install_dialog_time", System.currentTimeMillis())
                }
                realFinish()
            }

            override fun onInstallDialogClosed(type: GdtApkType.Type?) {
                if (type != GdtApkType.Type.NO_APP) {
                    AppPrefs.putLong("sp_show_gdt_install_dialog_time", System.currentTimeMillis())
                }
                realFinish()
            }
        })
        return true
    }

    /** 设置启动页 */
    private fun setupStartPage(isLoadSuccess: Boolean) {
        // When store-check hiding is on, QbSdk.disableSensitiveApi is called before the page is
        // chosen.
        if (mIsStoreCheckHide) {
            QbSdk.disableSensitiveApi()
        }
        // The decline listener only toasts and tracks the click; only the accept listener
        // continues into showStartAd.
        if (needShowPrivacyAgreementDialog(isLoadSuccess)) {
            PrivacyAgreementDialog(this, View.OnClickListener {
                this.toast("请您同意授权，否则将无法使用" + getString(R.string.app_name))
                Analytics.trackElementClick("首页", 17, "不同意")
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }, View.OnClickListener {
                showStartAd()
                Analytics.trackElementClick("首页", 17, "同意")
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }).show()
            Analytics.trackElementShow("启动页", 16)
        } else {
            showStartAd()
        }
    }

    /** 显示开屏广告 */
    private fun showStartAd() {
        // Marks that the user got past the privacy step, which the load-finish handler requires
        // before starting music.
        mIsReadyForFirstLoad = true
        // On the first acceptance, the deferred SDK init runs once and the agreement is persisted.
        if (!AppContext.isAgreePolicy) {
            AppContext.isAgreePolicy = true
            AppContext.instance.initDangerSDK()
            AppPrefs.putBoolean("isAgreePrivacyAgreement", true)
        }
        // With ads shielded, the start view is told to go straight to the main page;
        // checkAppUpdate later reads this to call finishStartView.
        if (mIsAdvertShield) {
            sv_main_start.mNoPermissionToMainPage = true
        } else {
            showAd()
        }
        // The game page load, the permission request and the config fetch start here whichever ad
        // branch ran.
        showPage()
        requestPermission()
        getSystemConfig()
        // Cleared only here, so a launch that never reaches showStartAd counts as a first launch
        // again next time.
        if (mIsFistInto) {
            AppPrefs.putBoolean("isFirstInto", false)
        }
    }


    /**
     * On success, a flag present under data.idiom_need_banner_dialog overwrites
     * BannerDialogManager.enabled and starts the scheduler when true; a missing data object or key
     * leaves the current value alone.
     */
    private object IdiomBannerConfigCallback : Consumer<JSONObject> {
        override fun accept(jsonResponse: JSONObject) {
            handleConfig(jsonResponse)
        }

        private fun handleConfig(jsonResponse: JSONObject) {
            val data = jsonResponse.optJSONObject("data")
            val booleanValue = data?.optJSONObject("idiom_need_banner_dialog")?.optBoolean("15730", false)
            booleanValue?.let { newValue ->
                com.tornetra.animal_elimination.bannerdialog.BannerDialogManager.enabled = newValue
                if (com.tornetra.animal_elimination.bannerdialog.BannerDialogManager.enabled) {
                    com.tornetra.animal_elimination.bannerdialog.BannerDialogScheduler.start()
                }
            }
        }
    }

    /**
     * On request failure the scheduler still starts if the flag was already enabled.
     */
    private object BannerConfigErrorCallback : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            handleError(error)
        }

        private fun handleError(error: Throwable) {
            if (com.tornetra.animal_elimination.bannerdialog.BannerDialogManager.enabled) {
                com.tornetra.animal_elimination.bannerdialog.BannerDialogScheduler.start()
            }
        }
    }

    private fun getSystemConfig() {
        // Body is BaseRequestData serialized by Gson, plus a keyList naming the single config key.
        val keyArray = JSONArray(arrayOf("idiom_need_banner_dialog"))
        val json = JSONObject(Gson().toJson(BaseRequestData()))
        json.put("keyList", keyArray)
        com.tornetra.animal_elimination.http.HttpClient.postForJson(
            "/callshow-account/api/sys/confList", json.toString(),
            IdiomBannerConfigCallback,
            BannerConfigErrorCallback
        )
    }

    /** 显示游戏加载进度，超时后隐藏 */
    private fun setupGameProgress() {
        // Shows the overlay, drops any old ticks or finish messages, and starts a new tick chain.
        cl_main_progress.visibility = View.VISIBLE
        mHandler.removeCallbacksAndMessages(null)
        mHandler.sendEmptyMessage(MSG_LOAD_PROGRESS)
        // Fallback: after 30 s the overlay is hidden and the tick chain stopped even if no finish
        // message came; the null check covers a view that is gone.
        cl_main_progress.postDelayed({
            if (cl_main_progress != null && cl_main_progress.visibility == View.VISIBLE) {
                cl_main_progress.visibility = View.GONE
                mHandler.removeCallbacksAndMessages(null)
            }
        }, TIME_LOAD_GAME_TIMEOUT)
    }

    /** 隐藏底部虚拟按钮 */
    private fun hideVirtualButton() {
        // Errors from the bar helper are only printed, so start-up goes on.
        try {
            BarUtils.setNavBarVisibility(this, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun delaySaveDeviceInfo() {
        // Start time for the launcher_trace duration computed in setDeviceInfo's success handler.
        mSetDeviceInfoPreTime = System.currentTimeMillis()
        // First launch waits 1000 ms before uploading, and an AppEvent with what 0 cuts the wait
        // short; later launches upload immediately.
        if (mIsFistInto) {
            mDeviceInfoHandler.removeCallbacksAndMessages(null)
            mDeviceInfoHandler.postDelayed({
                setDeviceInfo()
            }, 1000)
        } else {
            setDeviceInfo()
        }
    }

    /** 上传设备信息到服务器 */
    private fun setDeviceInfo() {
        //防止重复调用
        if (mIsSetDeviceInfo) {
            // Guard so the delayed post and the event path upload at most once per activity
            // instance.
            return
        }
        // Set before the request, so a failed request is not retried by this method.
        mIsSetDeviceInfo = true
        com.tornetra.animal_elimination.http.HttpClient.post(
            "/callshow-account/api/user/setDeviceInfo",
            BaseRequestData(), object : HttpCallback<HttpResult<SetDeviceInfoResponse>> {
                override fun onSuccess(data: HttpResult<SetDeviceInfoResponse>) {
                    // Null becomes empty, so both null and empty channels take the
                    // setupStartPage(false) branch.
                    var channel = data.getData().getOriginalChannel()
                    if (channel == null) channel = ""
                    if (!TextUtils.isEmpty(channel)) {
                        // Compared with the channel cached when the activity was created; a change
                        // makes the load-finish handler report user type again.
                        mIsChannelIdChanged = mChannelId != channel!!
                        mChannelId = channel!!
                        AppPrefs.saveChannel(channel!!)
                        // A true result from ChannelUtils.isPackagedChannel(channel) leaves both flags to
                        // the shield-config request. Otherwise both are forced off here.
                        if (ChannelUtils.isPackagedChannel(channel)) {
                            requestShieldConfig()
                        } else {
                            mIsStoreCheckHide = false
                            mIsAdvertShield = false
                            AppContext.instance.setStoreCheckHide(mIsStoreCheckHide)
                            AppContext.instance.setAdvertShield(mIsAdvertShield)
                            setupStartPage(true)
                        }
                    } else {
                        setupStartPage(false)
                    }
                    // Traced on every success with the elapsed time since delaySaveDeviceInfo,
                    // e.g. a start at 1000 and a response at 1800 gives 800 ms.
                    val jsonObject = JSONObject()
                    jsonObject.put("launcher_trace_scene", "归因")
                    jsonObject.put("launcher_trace_duration", System.currentTimeMillis() - mSetDeviceInfoPreTime)
                    Analytics.trackEvent("launcher_trace", jsonObject)
                }
            }, Consumer<Throwable> {
                // Failure still moves start-up on, but isLoadSuccess false makes
                // needShowPrivacyAgreementDialog return false, and both flags keep their current
                // values, initially true.
                setupStartPage(false)
            })
    }

    /** 设置推送服务 */
    private fun setupPushService() {
        // On Huawei devices HMS push is connected, and the token is requested from the connect
        // callback.
        if (DeviceBrand.isHuawei()) {
            HMSAgent.connect(this, HmsConnectHandler)
        }
        notifyChannel()
    }

    /** 检查用户登出操作 */
    private fun checkUserLogout() {
        SceneAdSdk.checkUserLogout(this)
        SceneAdSdk.checkUserLogoutOffline()
    }

    /** 是否需要展示隐私政策提示 */
    private fun needShowPrivacyAgreementDialog(isLoadSuccess: Boolean): Boolean {
        // All three must hold; for example, a first launch on a packaged channel whose device-info
        // call failed skips the dialog and goes straight to showStartAd.
        return mIsFistInto // 是第一次启动应用
                && ChannelUtils.isPackagedChannel()
                && isLoadSuccess // 设备信息接口执行成功
    }

    /** 请求通用过滤配置 */
    private fun requestCommonFilter() {
        // Sets only the store-check flag from isFilter and saves it in SPUtils under
        // isStoreCheckHide before setupStartPage(true); failure calls setupStartPage(false).
        com.tornetra.animal_elimination.http.HttpClient.post(
            "/callshow-account/api/common_filter",
            CommonFilterRequest(3), object : HttpCallback<HttpResult<CommonFilterResponse>> {
                override fun onSuccess(data: HttpResult<CommonFilterResponse>) {
                    mIsStoreCheckHide = data.getData().isFilter()
                    SPUtils.getInstance().put("isStoreCheckHide", mIsStoreCheckHide)
                    AppContext.instance.setStoreCheckHide(mIsStoreCheckHide)
                    setupStartPage(true)
                }
            }, Consumer<Throwable> {
                setupStartPage(false)
            })
    }

    /** 请求屏蔽配置 */
    private fun requestShieldConfig() {
        com.tornetra.animal_elimination.http.HttpClient.post(
            "/callshow-account/api/feature/shieldConfig",
            BaseRequestData(), object : HttpCallback<HttpResult<ShieldConfigResponse>> {
                override fun onSuccess(data: HttpResult<ShieldConfigResponse>) {
                    // Both flags come from the response and are pushed to AppContext before
                    // setupStartPage(true), which reads them.
                    mIsStoreCheckHide = data.getData().getStoreCheckHide()
                    mIsAdvertShield = data.getData().getAdvertShield()
                    AppContext.instance.setStoreCheckHide(mIsStoreCheckHide)
                    AppContext.instance.setAdvertShield(mIsAdvertShield)
                    setupStartPage(true)
                }
            }, Consumer<Throwable> {
                setupStartPage(false)
            })
    }

    /** 申请权限 */
    private fun requestPermission() {
        // Below API 23 no runtime permissions are requested and the update check runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionRequester.of(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).withDeniedHandler(object : PermissionDeniedListener {
                // A denial also leads to checkAppUpdate, so the start view still becomes ready.
                override fun onDenied(permission: Array<out String>, activity: Activity) {
                    checkAppUpdate()
                }
            }).withCallback { isOpen ->
                if (!isOpen) {
                    // A refusal is saved in prefs and toasted; a grant triggers a second
                    // device-info upload that only saves a non-empty channel and passes
                    // ChannelUtils.getChannel to the ad SDK.
                    AppPrefs.putBoolean("userPermissionType", true)
                    this.toast("权限申请失败")
                } else {
                    // 上传设备信息
                    com.tornetra.animal_elimination.http.HttpClient.post(
                        "/callshow-account/api/user/setDeviceInfo",
                        BaseRequestData(), object : HttpCallback<HttpResult<SetDeviceInfoResponse>> {
                            override fun onSuccess(data: HttpResult<SetDeviceInfoResponse>) {
                                var channel = data.getData().getOriginalChannel()
                                if (channel == null) channel = ""
                                if (!TextUtils.isEmpty(channel)) {
                                    AppPrefs.saveChannel(channel!!)
                                    SceneAdSdk.updateActivityChannel(ChannelUtils.getChannel())
                                }
                            }
                        })
                }
                // Runs for either result, so the start view is released however the permission
                // request ends.
                checkAppUpdate()
            }.request(this)
        } else {
            checkAppUpdate()
        }
    }

    /** 检查版本更新 */
    private fun checkAppUpdate() {
        // The runnable runs once the update check is done; it marks the start view ready and, when
        // ads are shielded, closes the start view at once.
        AppUpdateManager.getInstance().checkUpdate(this, Runnable {
            sv_main_start.setPageReady(true)
            if (sv_main_start.isNoPermissionToMainPage()) {
                finishStartView()
            }
        })
    }

    //展示应用页面
    private fun showPage() {
        showMainGamePage()
    }

    /** 显示开屏广告 */
    private fun showAd() {
        // Skips when the activity is finishing or destroyed, since the start view needs a live
        // activity to show the ad.
        if (isFinishing || isDestroyed) {
            return
        }
        // Music is paused 100 ms after the ad view is made visible.
        sv_main_start?.postDelayed({
            pauseGameMusic()
        }, 100)
        sv_main_start.setFirstInto(mIsFistInto)
        sv_main_start.visibility = View.VISIBLE
        // The start view calls finishStartView on this activity when it is done.
        sv_main_start.setFinishStartViewCallback(this@MainGameActivity)
        sv_main_start.startAd(this@MainGameActivity)
    }

    /** 显示游戏主界面 */
    private fun showMainGamePage() {
        LogUtils.eTag("ccbtest", "showMainGamePage")
        // The URL depends on the store-check flag as it stands when showPage runs.
        val url = if (mIsStoreCheckHide) ServerUrls.storeCheckUrl() else ServerUrls.gameUrl()
        val navController = findNavController(R.id.fragment_main)
        val bundle = Bundle()
        bundle.putString("url", url)
        // Passes the URL as the "url" argument to the main destination, then starts the progress
        // overlay.
        navController.navigate(R.id.main, bundle)
        setupGameProgress()

    }

    private fun initDisplayCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            // On API 28 and up, content may extend into the cutout area on short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
    }

    /** 是否需要适配渠道通知 */
    private fun notifyChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
    }

    /** 创建渠道通知 */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        try {
            //获取通知渠道管理器
            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel is created only when this id is not registered yet; an existing channel
            // is left as it is.
            if (null == mNotificationManager.getNotificationChannel("1000")) {
                val notificationChannel = NotificationChannel(
                    "1000",
                    "答题大侠",
                    NotificationManager.IMPORTANCE_HIGH
                )
                notificationChannel.setShowBadge(true)
                notificationChannel.description = "答题大侠通知"
                notificationChannel.enableLights(true)
                notificationChannel.enableVibration(true)
                notificationChannel.setShowBadge(true)
                notificationChannel.lightColor = Color.GREEN
                mNotificationManager.createNotificationChannel(notificationChannel)
            }
        } catch (e: Exception) {
            // Failures are printed and ignored.
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1000 with RESULT_OK finishes through the overridden finish, so the
        // install-dialog check still applies; every other result goes to the share SDK.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            finish()
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun replayGameMusic() {
        // Plays only when not already playing, the start view has finished and the game has
        // loaded; while paused it is deferred to onResume through mNeedToReplayGameMusic.
        if (!mIsGameMusicPlaying) {
            if (mIsStartViewFinish && mGameLoaded) {
                if (mIsPaused) {
                    mNeedToReplayGameMusic = true
                    return
                }
                mNeedToReplayGameMusic = false
                // Set before the fragment call; pauseGameMusic is what clears it.
                mIsGameMusicPlaying = true
                val webFragment = getFragment(X5WebFragment::class.java)
                if (webFragment != null && webFragment.isAdded) {
                    webFragment.replayGameMusic()
                }
            }
        }
    }

    private fun pauseGameMusic() {
        // Does nothing unless replayGameMusic has marked music as playing.
        if (!mIsGameMusicPlaying) {
            return
        }
        mIsGameMusicPlaying = false
        val webFragment = getFragment(X5WebFragment::class.java)
        if (webFragment != null && webFragment.isAdded) {
            webFragment.pauseGameMusic()
        }
    }

    /** 华为推送 token 回调 */
    private object HmsTokenHandler : GetTokenHandler {
        override fun onResult(code: Int) {
            Logger.d("华为推送 connect = $code", *Array(0) { _ -> })
        }
    }

    private object HmsConnectHandler : ConnectHandler {
        override fun onConnect(connect: Int) {
            // The token is requested from the connect callback whatever connect code arrives.
            HMSAgent.Push.getToken(HmsTokenHandler)
        }
    }

    override fun finishStartView() {
        // If the game already loaded, music resumes and the overlay hides 500 ms later; otherwise
        // the load-finish handler starts music once loading completes.
        mIsStartViewFinish = true
        if (mGameLoaded && !mIsGameMusicPlaying) {
            sv_main_start?.postDelayed({
                replayGameMusic()
                cl_main_progress.visibility = View.GONE
            }, 500)
        }
        sv_main_start?.visibility = View.GONE
    }

    override fun onAdLoaded() {
    }

    private fun loadBannerAd() {
        // No banner is loaded without a stored access token.
        if (TextUtils.isEmpty(AppPrefs.getString("access_token"))) {
            return
        }
        fl_bottom_banner.visibility = View.VISIBLE
        val params: AdWorkerParams = AdWorkerParams()
        params.bannerContainer = fl_bottom_banner

        // The worker shows the banner as soon as it loads; after showing, the container is resized
        // to the screen width.
        mBannerAdWorker = com.xmiles.sceneadsdk.adcore.core.AdWorker(
            this, SceneAdRequest("2136"), params,
            object : com.xmiles.sceneadsdk.adcore.ad.listener.SimpleAdListener() {
                override fun onAdLoaded() {
                    mBannerAdWorker?.show(this@MainGameActivity)
                }

                override fun onAdShowed() {

                    mBannerAdWorker?.adWorkerParams?.bannerContainer?.let { layout ->
                        layout.post {
                            // Read after layout via post, then capped at 55 dp converted to
                            // pixels; e.g. a 70 dp banner gets 55 dp, while a 50 dp banner keeps
                            // 50 dp.
                            val measuredHeight = layout.measuredHeight

                            val maxHeight = DisplayUtils.dp(55f)
                            val height = if (measuredHeight > maxHeight) {
                                maxHeight
                            } else {
                                measuredHeight
                            }

                            val layoutParams = layout.layoutParams
                            layoutParams.width = DisplayUtils.screenWidth()
                            layoutParams.height = height
                            layout.layoutParams = layoutParams
                        }
                    }
                }

                override fun onAdFailed(s: String?) {
                    Log.i("luckyMoney", "onAdFailed 2136" + " msg = " + s)
                }
            })

        mBannerAdWorker?.load()
    }

    /**
     * Holds its callback weakly, so messages are ignored once the callback is gone; after each
     * handled message it reposts code 1 after 2000 ms or code 2 after 1000 ms, and clears the
     * queue for any other code.
     */
    private class CallbackHandler(callback: Handler.Callback) : Handler() {
        private val callbackRef: WeakReference<Handler.Callback>

        init {
            callbackRef = WeakReference(callback)
        }

        override fun handleMessage(msg: Message?) {
            // A null message is dropped.
            msg ?: return
            callbackRef?.let { ref ->
                ref.get()?.let { callback ->
                    callback.handleMessage(msg)
                    when (msg.what) {
                        1 -> {
                            sendEmptyMessageDelayed(msg.what, 2000)
                        }

                        2 -> {
                            sendEmptyMessageDelayed(msg.what, 1000)
                        }

                        else -> {
                            // Clearing here ends the tick chain once the finish message has been
                            // handled.
                            removeCallbacksAndMessages(null)
                        }
                    }
                }
            }
        }
    }

    /**
     * On the main thread, what 0 cancels the delayed upload and uploads now (ignored if already
     * uploaded), and what 1 posts the load-finish message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMainEvent(event: AppEvent?) {
        when (event?.what) {
            0 -> {                // 保存设备信息
                mDeviceInfoHandler.removeCallbacksAndMessages(null)
                setDeviceInfo()
            }

            1 -> {                // 游戏加载完成
                mHandler.sendEmptyMessage(MSG_LOAD_FINISH)
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleDownloadTaskEvent(event: DownloadTaskEvent?) {
        // Only events with what 1 start a download; the task is cast to JSONObject.
        if (event != null && event.what == 1) {
            val jsonObject = event.task as JSONObject
            jsonObject?.let {
                val taskId = jsonObject.optInt("taskId")
                val packageName = jsonObject.optString("packageName")
                val appName = jsonObject.optString("appName")
                val downloadUrl = jsonObject.optString("downloadUrl")
                // Downloads only when both storage permissions are already granted; otherwise the
                // event is dropped without asking for them.
                if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                // The download title is the app name followed by a fixed suffix.
                ApkDownloader.getInstance(AppContext.instance)!!
                    .download(taskId, packageName, appName, "$appName" + "下载", downloadUrl)

            }

        }
    }
}
