/*
 * Boots the app's third-party services only in the process whose name equals the package name, and
 * in any other process only gives WebView a per-process data directory. Services that need privacy
 * consent are fully started only when the saved consent flag is true; otherwise they are only
 * pre-initialized. The companion holds process-wide state (token, OAID, scene SDK uuid, SDK user
 * id) that buildRequestHeader turns into a RequestHeader, which the ad SDK pulls through
 * headerProvider. Activity lifecycle callbacks count started activities to track foreground state,
 * and after ten seconds in the background they arm needShowAd so that a later qualifying resume
 * opens TransferActivity with justShowStart.
 */
package com.tornetra.animal_elimination

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView

import androidx.multidex.MultiDexApplication

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.LogUtils
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.umcrash.UMCrash
import com.xmiles.sceneadsdk.adcore.core.SceneAdParams
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.core.IRequestHeaderProvider
import com.xmiles.sceneadsdk.base.beans.wx.IWxCallback
import com.xmiles.sceneadsdk.base.beans.wx.WxLoginResult
import com.xmiles.sceneadsdk.base.beans.wx.WxUserLoginResult
import com.xmiles.sceneadsdk.encode.AESUtils
import com.tornetra.animal_elimination.common.Analytics
import com.tornetra.animal_elimination.common.ExceptionIgnoringInstrumentation
import com.tornetra.animal_elimination.http.header.RequestHeader
import com.tornetra.animal_elimination.ui.activity.TransferActivity
import com.tornetra.animal_elimination.utils.AppPrefs
import com.tornetra.animal_elimination.utils.ChannelUtils
import com.tornetra.animal_elimination.utils.DebugModeHelper
import com.tornetra.animal_elimination.utils.DeviceInfo
import com.tornetra.animal_elimination.utils.MainThreadRunner
import com.tornetra.animal_elimination.utils.NotchHeight
import com.tornetra.animal_elimination.bannerdialog.BannerDialogManager
import com.tornetra.animal_elimination.push.IServicePush
import com.tornetra.animal_elimination.xmad.BeforeLogoutHint
import com.tornetra.animal_elimination.xmad.ThirdPartyStatistics

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

import com.google.gson.Gson

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.LogStrategy
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import unnamed.SceneSdkUserListener
import com.tornetra.animal_elimination.push.AppPushService
import com.tornetra.animal_elimination.common.AppEvent

class AppContext : MultiDexApplication(), Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * Assigned in onCreate; buildRequestHeader reads instance.isUserTypeA, eightUserType and
         * mPushList, so calling it before onCreate throws because the lateinit property is still
         * unset.
         */
        lateinit var instance: AppContext
        /**
         * Loaded from the "access_token" pref in the main process and replaced by setToken, which
         * turns null into "".
         */
        private var mAccessToken: String? = null //access_token
        /**
         * Set by sceneAdListener and saved as "scene_sdk_uuid"; buildRequestHeader falls back to
         * that pref while this is null or empty.
         */
        var mSceneSdkUUID: String? = null  //场景SDK uuid
        /**
         * Filled asynchronously by initMiitSdk or oaidListener, so it can still be null while
         * other SDKs start.
         */
        var mOaId: String? = null //设备id
        var mSplashEcpm = 0.toDouble()//广告ECPM值
        var isAgreePolicy: Boolean = false
        private var mSdkUserId: String = ""//sdk 用户id
        @JvmField
        var isLiveing = false//启动10秒后置为true
        private val liveFlagSetter = Runnable { isLiveing = true }

        /**
         * Builds a fresh header on every call from live values. OAID and scene uuid fall back to
         * the "oaid" and "scene_sdk_uuid" prefs when the in-memory value is null or empty, and
         * become "" if both are missing.
         */
        fun buildRequestHeader(): RequestHeader {
            //phone_id
            val deviceId: String = DeviceInfo.deviceId()
            var oaid = mOaId
            if (TextUtils.isEmpty(mOaId)) {
                oaid = AppPrefs.getString("oaid")
            }
            var sceneUUid = mSceneSdkUUID
            if (TextUtils.isEmpty(mSceneSdkUUID)) {
                sceneUUid = AppPrefs.getString("scene_sdk_uuid")
            }
            // phoneid, imei and phoneNumber are always sent empty, and pversion is fixed at 102.
            val header = RequestHeader().apply {
                access_token = mAccessToken
                pversion = 102
                phoneid = ""
                cversion = DeviceInfo.versionCode()
                cversionname = DeviceInfo.versionName()
                channel = ChannelUtils.getChannel()
                lang = DeviceInfo.language()
                this.imei = ""
                dpi = DeviceInfo.resolution()
                sys = DeviceInfo.osVersion()
                phone = DeviceInfo.phoneModel()
                platform = "android"
                brand = DeviceInfo.brand()
                prdid = "YOUR_PRODUCT_ID"
                phoneNumber = ""
                deviceid = DeviceInfo.deviceId()
                //设备标识
                this.oaid = oaid ?: ""
                shumeng_query_id = SceneAdSdk.getMdidInfo().cdid
                scene_sdk_uuid = sceneUUid ?: ""
                // ab_user_type and eight_user_type come from the last character of the device id;
                // with an empty device id each call uses a new random UUID, so both can change
                // between headers.
                ab_user_type = if (instance.isUserTypeA()) "A" else "B"
                eight_user_type = instance.eightUserType
                // getMustangUserNum is only called once SceneAdSdk reports it has initialized;
                // before that the header carries 0.
                mustang_user_number = if (SceneAdSdk.hasSdkInit()) SceneAdSdk.getMustangUserNum() else 0
            }
            // Both signatures encrypt raw ids with AESUtils; the device id is the value read at
            // the top of this method.
            header.signatureI = AESUtils.encrypt(DeviceInfo.androidId())
            header.signatureD = AESUtils.encrypt(deviceId)
            header.sdk_userid = mSdkUserId
            //有推送绑定时带上第一个推送id
            if (instance.mPushList.size > 0) {
                val push = instance.mPushList[0]
                val pushId = push.id
                header.gt_cid = pushId ?: ""
                val firstPush = instance.mPushList[0]
                header.gt_type = firstPush.type
            }
            return header
        }
    }


    /**
     * 获取8组用户随机值
     */
    val eightUserType: Int
        get() {
            return try {
                var uid = DeviceInfo.deviceId()
                if (TextUtils.isEmpty(uid)) {
                    uid = UUID.randomUUID().toString()
                }
                val s = uid.substring(uid.length - 1) //uid最后一位数 8组随机值
                val z = s.toCharArray()[0]
                getGroup(z)
            } catch (e: Exception) {
                LogUtils.e("8组用户分群解析错误")
                0
            }
        }

    /**
     * Digits keep their value and letters count as 10 to 35 regardless of case, then the result is
     * taken mod 8: '9' gives 1, and 'f' or 'F' gives 15%8 = 7; any other character gives 0.
     */
    private fun getGroup(z: Char): Int {
        return if ('0' <= z && '9' >= z) {
            (z - '0') % 8
        } else if ('a' <= z && 'z' >= z) {
            (z - 'a' + 10) % 8
        } else if ('A' <= z && 'Z' >= z) {
            (z - 'A' + 10) % 8
        } else {
            0
        }
    }


    //A类用户：uid最后一位字符的ASCII为奇数
    //B类用户：uid最后一位字符的ASCII为偶数
    fun isUserTypeA(): Boolean {
        // Uses the parity of the raw character code, not its digit value: '7' (55) and 'a' (97)
        // are odd and give A, while '8' (56) and 'b' (98) give B; an exception makes the user A.
        return try {
            var uid = DeviceInfo.deviceId()
            if (TextUtils.isEmpty(uid)) {
                uid = UUID.randomUUID().toString()
            }
            val s = uid.substring(uid.length - 1) //uid最后一位数
            val z = s.toCharArray()[0]
            z.toInt() % 2 != 0//判断uid是否为奇数
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    /**
     * Set true on every start and false only when the started-activity count drops to 0; each
     * change is copied into BannerDialogManager.isAppForeground.
     */
    var isForeground: Boolean = false

    /**
     * Armed by adRunable ten seconds after the app goes to the background, and cleared on every
     * main-process resume after canJumpStartActivity has read it, so only the first resume after a
     * long enough absence can qualify.
     */
    private var needShowAd: Boolean = false
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped; canJumpStartActivity
     * requires exactly 1.
     */
    private var mForegroundActivityCount: Int = 0
    /**
     * Last started activity, never cleared on stop; read only by getNotchHeight.
     */
    private var mLastActivity: Activity? = null
    /**
     * Null is stored as "", which buildRequestHeader then sends as the access token.
     */
    fun setToken(token: String?) {
        mAccessToken = token ?: ""
    }

    private var mIServicePush: IServicePush? = null//推送接口
    private var mIsHandlerMessagePush: Boolean = false//是否处理消息推送
    /**
     * Defaults to true, and while it stays true canJumpStartActivity always returns false, so the
     * resume-time start screen stays off until setStoreCheckHide(false) is called.
     */
    private var mIsStoreCheckHide: Boolean = true//应用商店预览模式显示隐藏广告入口
    private var mIsAdVertShield: Boolean = true//隐藏广告开关
    /**
     * Kept in insertion order and deduplicated by id in setPushId; the header reads the first
     * entry and getPushId reads the last.
     */
    private val mPushList = ArrayList<com.tornetra.animal_elimination.push.bean.PushIdBean>()//推送list

    /**
     * One more gate in canJumpStartActivity, toggled through setCanShowStart.
     */
    private var mCanShowStart = true

    /**
     * Lifecycle callbacks are registered in every process, but the resume handling only acts in
     * the main process; the heavy SDK setup below runs only in that process too.
     */
    override fun onCreate() {
        super.onCreate()
        MainThreadRunner.postDelayed(liveFlagSetter, 10000L)
        instance = this

        // Must be read before initDangerSDK, which chooses between pre-init and full init from
        // this flag.
        isAgreePolicy = AppPrefs.getBoolean("isAgreePrivacyAgreement")

        registerActivityLifecycleCallbacks(this)

        if (shouldInit()) {
            Analytics.trackUserPath("APP启动")
            mAccessToken = AppPrefs.getString("access_token")
            var isFirstOpenApp = false
            // A stored value that is not positive counts as the first launch, and the current time
            // is saved so later launches skip this branch.
            if (AppPrefs.getLong("firstOpenAppTime") <= 0) {
                isFirstOpenApp = true
                AppPrefs.putLong("firstOpenAppTime", System.currentTimeMillis())
            }
            //初始化渠道号
            ChannelUtils.loadPackagedChannel(this)
            //初始化Logger日志工具
            initLogger()
            // Runs after the packaged channel is loaded, like every later call that passes
            // ChannelUtils.getChannel().
            initSensorsAnalyticsSDK(isFirstOpenApp)
            initCocosLocalStorage()
            // The OAID lookup runs on an io thread, so mOaId may still be null while the SDKs
            // below initialize, and headers built meanwhile use the "oaid" pref instead.
            initMiitSdk()
            initDangerSDK()
            initX5Settings()
            // LogUtils output is turned off only after the init steps above have run.
            LogUtils.getConfig().run {
                isLogSwitch = false
            }
        } else {
            // Non-main processes only set the WebView directory suffix and start none of the SDKs.
            webviewSetPath()
        }
    }

    private fun initX5Settings() {
        // Two boolean TBS settings are passed to QbSdk in insertion order.
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
    }

    /**
     * 未同意隐私协议时只做预初始化
     */
    private fun preInitDangerSDK() {
        //umeng 初始化
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", ChannelUtils.getChannel())
        UMConfigure.setLogEnabled(false)
        // Pre-init gets the same params object as full init, including the header provider and
        // user listener.
        SceneAdSdk.preInit(this, getSceneAdParams())
    }

    /**
     * 初始化需要用户同意隐私协议后才能启用的SDK
     */
    fun initDangerSDK() {
        // Public so it can be called again once consent is given; the caller must have set
        // isAgreePolicy to true first, because only onCreate loads it from prefs. Without consent
        // only pre-init runs and the method returns.
        if (!isAgreePolicy) {
            preInitDangerSDK()
            return
        }
        initPushService()
        initBugly()
        initXmilesAdSDK()
        // The channel is pushed to SceneAdSdk only after initXmilesAdSDK has initialized it.
        SceneAdSdk.updateActivityChannel(ChannelUtils.getChannel())

        initUMengSDK()
    }

    private fun initPushService() {
        // The created push service is kept in mIServicePush.
        mIServicePush = AppPushService()
        mIServicePush?.init(this)
    }

    private fun initXmilesAdSDK() {
        val app = this
        SceneAdSdk.init(app, getSceneAdParams())
        SceneAdSdk.lockScreen().run {
            // The ad SDK's lock-screen feature is switched off right after init.
            setEnable(false)
        }
        WebView(this)
        //初始化防沉迷
        com.xmiles.antiaddictionsdk.api.AntiAddictionSdk.getInstance().init(app)
        //微信授权回调
        SceneAdSdk.setWebAuthorizeListener(object : IWxCallback {
            // The login result's userId becomes sdk_userid in later headers; a null bean or id
            // stores "".
            override fun loginCallback(bean: WxUserLoginResult?) {
                mSdkUserId = bean?.userId ?: ""
            }

            override fun onWxLoginAuthorizeResult(result: WxLoginResult?) {
            }

        })

    }

    private fun initUMengSDK() {
        // Logging follows the channel setting, and the crash config below turns on Java log
        // capture only.
        UMConfigure.setLogEnabled(ChannelUtils.isLogEnabled())
        //初始化参数
        val uMCrashConfigData = Bundle()
        uMCrashConfigData.run {
            putBoolean("enableJavaLog", true)
            putBoolean("enableNativeLog", false)
            putBoolean("enableANRLog", false)
            putBoolean("enablePaLog", false)
            putBoolean("enableLaunchLog", false)
            putBoolean("enableMemLog", false)
        }
        UMCrash.initConfig(uMCrashConfigData)
        UMConfigure.init(
            this, "YOUR_UMENG_APP_KEY", ChannelUtils.getChannel(),
            1, ""
        )
        //微信
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET")
        MobclickAgent.setCatchUncaughtExceptions(true)
    }

    /**
     * Despite its name this is a setter for mIsHandlerMessagePush.
     */
    fun isHandlerMessagePush(isHandlerMessagePush: Boolean) {
        mIsHandlerMessagePush = isHandlerMessagePush
    }


    /**
     * Re-queries the process name on every call; onCreate, onActivityResumed and
     * canJumpStartActivity all rely on it to act only in the main process.
     */
    private fun shouldInit(): Boolean {
        val processName = com.xmiles.sceneadsdk.base.utils.device.ProcessUtils.getProcessName(applicationContext)
        return TextUtils.equals(packageName, processName)
    }

    /**
     * 构建场景化广告SDK的参数
     *
     * @return SceneAdParams
     */
    private fun getSceneAdParams(): SceneAdParams {
        // Shared by preInitDangerSDK and initXmilesAdSDK; it wires the header provider, init
        // callback and user listener, so the SDK pulls headers and reports logins through the
        // objects defined below.
        return SceneAdParams.builder().apply {
            samuel(false)
            samuel(!DebugModeHelper.isDebugMode())
            adAppId("YOUR_AD_APP_ID")
            appId("YOUR_APP_ID")
            baiduAppId("YOUR_BAIDU_APP_ID")
            gdymAppId("YOUR_GDYM_APP_ID")
            ylhAppId("YOUR_YLH_APP_ID")
            csjAppId("YOUR_CSJ_APP_ID")
            sigmobAppId("YOUR_SIGMOB_APP_ID")
            E("MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALyxMfPpNma9/uJRo0vWI1wrKIa7Gb5pTwqt5A9DPKGPGHP67iD4Vhde1Vx7ltuiBpjdj/ZT79bU5ut1lSGnSj0CAwEAAQ==")
            severn(ChannelUtils.getChannel())
            productId("YOUR_PRODUCT_ID")
            thames(ChannelUtils.getChannel())
            ximalaya("1.0.0")
            samantha(1000)
            appName(resources?.getString(R.string.app_name))
            // The callback's onInitFinished does nothing.
            initCallback(sceneAdCallback) //回调监听
            wxAppId("YOUR_WX_APP_ID")
            currencyName("元")
            summer(false)
            simon(false)
            jeremiah(false)
            // The SDK calls headerProvider whenever it needs headers, which rebuilds them through
            // buildRequestHeader each time.
            requestHeaderProvider(headerProvider) //请求头参数
            beforeLogoutHint(BeforeLogoutHint::class.java)
            launchActivity(TransferActivity::class.java)
            thirdPartyStatistics(ThirdPartyStatistics::class.java)
            thames(true)
            sceneSdkUserListener(sceneAdListener)
        }.build()
    }

    /**
     * 初始化神策统计
     */
    private fun initSensorsAnalyticsSDK(isFirstOpenApp: Boolean) {
        val context = this
        // Heat map and SDK logging are off, and the distinct id is the product id string followed
        // by the device id.
        val sa = SAConfigOptions(com.tornetra.animal_elimination.common.ServerUrls.sensorsServerUrl())
        sa.enableHeatMap(false)
        sa.enableLog(false)
        SensorsDataAPI.startWithConfigOptions(context, sa)
        SensorsDataAPI.sharedInstance().identify("YOUR_PRODUCT_ID" + DeviceInfo.deviceId())
        Analytics.registerSuperProperties(context)
        // The user type is only set on first launch, using the same A/B and 0–7 values that the
        // request header sends.
        if (isFirstOpenApp) {
            Analytics.setUserType(isUserTypeA(), eightUserType, false)
        }
        Analytics.registerSuperProperties(this)
        Analytics.enableAutoTrack()
    }

    /**
     * On API 28 and up, a non-main process gets the process name as its WebView data directory
     * suffix; Android requires this call before any WebView is created in that process, or it
     * throws IllegalStateException.
     */
    private fun webviewSetPath() { //有些设备独立进程运行可能会出现多进程使用同一个webview目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(this)
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }

    /**
     * Scans the running app processes for this pid; returns null for a null context or when no
     * entry matches.
     */
    private fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }

    /**
     * 初始化Logger日志工具
     */
    private fun initLogger() {
        // Pretty output with thread info, no stack-method lines and the fixed tag, printed through
        // logPrinter.
        val formatStrategy: FormatStrategy = PrettyFormatStrategy.newBuilder()
            .logStrategy(logPrinter())
            .showThreadInfo(true)
            .methodCount(0)
            .methodOffset(7)
            .tag("AnimalElimination")
            .build()
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
    }

    /**
     * 指定渠道不初始化极光推送
     */
    private fun initJPush() {
        if (ChannelUtils.getChannel() == "2940004") {
            return
        }
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
    }

    private fun initBugly() {
        val context = this
        // The strategy carries channel, version name and package name; the device is marked as
        // non-development, and debug output is off in initCrashReport.
        val strategy = CrashReport.UserStrategy(context)
        strategy.run {
            setAppChannel(ChannelUtils.getChannel()) //设置渠道
            setAppVersion(DeviceInfo.versionName()) //App的版本
            setAppPackageName(packageName) //设置包名

        }
        CrashReport.setIsDevelopmentDevice(context, false) //设置测试设备


        CrashReport.initCrashReport(
            context, "YOUR_BUGLY_APP_ID", false,
            strategy
        )
    }

    private fun initCocosLocalStorage() {}
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    /**
     * 初始化OAID
     */
    private fun initMiitSdk() {
        // A single item is emitted on Schedulers.io, so the pref read and MdidSdkHelper.InitSdk
        // run off the main thread; a cached "oaid" pref skips the SDK call, and the SDK answers
        // through oaidListener, with its result code only logged.
        Observable.just(1)
            .subscribeOn(Schedulers.io())
            .subscribe(object : Consumer<Int?> {
                override fun accept(integer: Int?) {
                    mOaId = AppPrefs.getString("oaid")
                    if (TextUtils.isEmpty(mOaId)) {
                        try {
                            val nres = MdidSdkHelper.InitSdk(
                                this@AppContext,
                                true,
                                oaidListener
                            )
                            Log.e("aaa", "nres = $nres")
                        } catch (e: Exception) {
                            Log.e("crash error :", e.toString())
                        }
                    }
                }
            }
            )
    }

    /**
     * 获取OAID回调
     */
    private val oaidListener = IIdentifierListener { _, idSupplier ->
        try {
            // Runs only when the device supports the identifier; the value is saved to the "oaid"
            // pref so the next launch skips the SDK, and AppEvent(0) is posted on the default
            // EventBus. A null oaid makes the !! throw, which is caught and logged, leaving mOaId
            // null and posting no event.
            if (idSupplier.isSupported) {
                mOaId = idSupplier.oaid
                Log.e("aaa", "oaid = $mOaId")
                AppPrefs.putString("oaid", mOaId!!)
                EventBus.getDefault().post(AppEvent(0))
            }
        } catch (e: Exception) {
            Log.e("crash error :", e.toString())
        }
    }

    private fun setIgnoreInstrumentation() {
        try {
            val instrumentation = ExceptionIgnoringInstrumentation()
            val activityThread = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentActivityThread", null).invoke(null, null)
            val mInstrumentationField = activityThread.javaClass.getDeclaredField("mInstrumentation")
            mInstrumentationField.isAccessible = true
            mInstrumentationField[activityThread] = instrumentation
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
    }

    /**
     * Flips the index between 0 and 1 on each call, so consecutive lines get different tag
     * prefixes: the first call uses " ." and the second ". ". A null tag throws through !!.
     */
    private class logPrinter() : LogStrategy {
        var toggle = 0
        private val prefixes = arrayOf(". ", " .")

        override fun log(level: Int, tag: String?, message: String) {
            toggle = toggle xor 1
            val prefix = prefixes[toggle]
            Log.println(level, prefix + tag!!, message)
        }
    }

    private object sceneAdCallback : SceneAdSdk.InitCallback {
        override fun onInitFinished() {
        }
    }

    private object headerProvider : IRequestHeaderProvider {
        /**
         * Serializes the header with Gson and parses it back into a JSONObject; an empty string or
         * a JSONException returns null.
         */
        override fun getRequestHeader(): JSONObject? {
            val header: RequestHeader = AppContext.buildRequestHeader()
            val gson = Gson()
            val s = gson.toJson(header)
            if (!TextUtils.isEmpty(s)) {
                try {
                    return JSONObject(s)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return null
        }
    }

    private object sceneAdListener : SceneSdkUserListener {
        /**
         * For any socialType other than 3, a non-empty uuid is kept in memory and saved to
         * "scene_sdk_uuid"; empty values leave the stored uuid unchanged.
         */
        override fun onUserLogin(socialType: Int, sceneSdkUUID: String?) {
            if (socialType != 3) {
                if (!TextUtils.isEmpty(sceneSdkUUID)) {
                    mSceneSdkUUID = sceneSdkUUID
                    AppPrefs.putString("scene_sdk_uuid", sceneSdkUUID!!)
                }
            }
        }

    }

    /**
     * In the main process, a qualifying resume opens TransferActivity with justShowStart; the
     * pending adRunable is then cancelled and needShowAd cleared whatever the outcome, so every
     * resume consumes the arming.
     */
    override fun onActivityResumed(activity: Activity?) {
        if (shouldInit()) {

            if (canJumpStartActivity(activity) && !ChannelUtils.isPackagedChannel()) {
                val intent = Intent(activity, TransferActivity::class.java)
                intent.putExtra("justShowStart", true)
                activity?.startActivity(intent)
            }
            MainThreadRunner.removeCallbacks(adRunable)
            needShowAd = false

            Analytics.refreshSuperProperties()
        }
    }

    /**
     * For example, if the app stays in the background longer than ten seconds, needShowAd becomes
     * true; the first activity to come back then makes the count 1 and passes if logout is not
     * offline, start is allowed, store-check hiding is off and its class name matches none of the
     * excluded fragments. Returning sooner cancels the runnable and yields false, as does a null
     * activity.
     */
    private fun canJumpStartActivity(activity: Activity?): Boolean {
        var localClassName: String
        if (activity != null) {
            localClassName = activity.localClassName
            if (shouldInit() && !SceneAdSdk.checkUserLogoutOffline() &&
                needShowAd && mCanShowStart && !mIsStoreCheckHide && mForegroundActivityCount == 1 &&
                !localClassName.contains("Xmoss") &&
                !localClassName.contains("StartActivity") &&
                !localClassName.contains("OnePixelActivity") &&
                !localClassName.contains("BannerDialogActivity")
            ) {
                return true
            }
        }
        return false
    }

    override fun onActivityPaused(activity: Activity?) {
    }

    /**
     * Posted ten seconds after the last activity stops and removed on any main-process resume.
     */
    private val adRunable = Runnable {
        needShowAd = true
    }

    /**
     * Runs in every process; each start raises the count and marks the app as foreground.
     */
    override fun onActivityStarted(activity: Activity?) {
        mLastActivity = activity
        mForegroundActivityCount++
        isForeground = true
        BannerDialogManager.isAppForeground = isForeground
    }

    override fun onActivityStopped(activity: Activity?) {
        mForegroundActivityCount--
        if (mForegroundActivityCount == 0) {
            BannerDialogManager.backgroundSince = System.currentTimeMillis()
            isForeground = false
            BannerDialogManager.isAppForeground = isForeground

            MainThreadRunner.removeCallbacks(adRunable)
            MainThreadRunner.postDelayed(adRunable, 10000L)
            AppPrefs.putInt("justActivityType", -1)
        }
    }

    override fun onActivitySaveInstanceState(p0: Activity?, p1: Bundle?) {
    }

    fun setPushId(pushId: com.tornetra.animal_elimination.push.bean.PushIdBean) {
        try {
            // A bean whose id equals an existing id is ignored, so re-registering the same id
            // keeps its original position; any exception is printed and the bean is not added.
            for (push in mPushList) {
                if (push.id == pushId.id) {
                    return
                }
            }
            mPushList.add(pushId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 获取最近一次加入的推送id
     *
     * @return
     */

    fun getPushId(): String? {
        // Returns the most recently added id, or null when none is registered.
        if (mPushList.size > 0) {
            val lastPush = mPushList[mPushList.size - 1]
            return lastPush.id
        }
        return null
    }

    /**
     * 是否在应用商店预览模式
     *
     * @param isStoreCheckHide
     */
    fun setStoreCheckHide(isStoreCheckHide: Boolean) {
        mIsStoreCheckHide = isStoreCheckHide
    }

    fun isStoreCheckHide(): Boolean {
        return mIsStoreCheckHide
    }

    /**
     * 广告屏蔽开关
     */
    fun setAdvertShield(advertShield: Boolean) {
        mIsAdVertShield = advertShield
    }

    fun isAdvertShield(): Boolean {
        return mIsAdVertShield
    }

    /**
     * 控制是否展示开屏开关
     */
    fun canShowStart(): Boolean {
        return mCanShowStart
    }

    fun setCanShowStart(canShowStart: Boolean) {
        mCanShowStart = canShowStart
    }

    fun getNotchHeight(): Int {
        // Passes the last started activity, which is null until the first onActivityStarted.
        return NotchHeight.ofOrZero(mLastActivity)
    }
}
