/*
 * Holds channel, vendor and push settings in one process-wide singleton, mostly as mutable
 * properties with a few compile-time constants. Callers change them through the nested Builder
 * reached via `builder`. Each setter writes straight into the singleton's fields and returns the
 * same Builder, so calls can be chained. Every reader therefore sees the latest write. The
 * auto-start callback has no default and must be set before anything reads it.
 */
package com.base.channel

import com.base.R

import net.keep.NotificationConfig

object ChannelConfig {
    const val appId = "YOUR_APP_ID"
    const val appKey = "YOUR_APP_KEY"
    /**
     * Unlike the const keys around it, publicKey is a var, so it can be reassigned at runtime.
     */
    var publicKey =
        "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALyxMfPpNma9/uJRo0vWI1wrKIa7Gb5pTwqt5A9DPKGPGHP67iD4Vhde1Vx7ltuiBpjdj/ZT79bU5ut1lSGnSj0CAwEAAQ=="
    const val certFingerprint =
        "7D:EB:5A:54:3C:97:45:E9:62:7B:15:6F:08:E9:2B:FE:96:40:F4:FA:0C:F6:7C:F0:31:44:6E:CD:E0:62:F3:73"
    var debug = false
    var vendorCode = "15730"
    var appName = "答题大侠"
    var wxAppId = "YOUR_WX_APP_ID"
    var wxAppSecret = "YOUR_WX_APP_SECRET"
    var apiKey = "YOUR_API_KEY"

    var fcmKey = "YOUR_FCM_KEY"

    var thirdAppId = "YOUR_THIRD_APP_ID"
    var token = "YOUR_TOKEN"

    var miAppId = "YOUR_MI_APP_ID"
    var miAppKey = "YOUR_MI_APP_KEY"

    var umengSecret = "YOUR_UMENG_SECRET"
    var umengKey = "YOUR_UMENG_KEY"
    var ossKey = "YOUR_OSS_KEY"
    var pushId = "YOUR_PUSH_ID"
    var mzAppId = "YOUR_MZ_APP_ID"
    var aliasId = "YOUR_ALIAS_ID"
    var saltHex = "YOUR_SALT_HEX"
    var channelCode = "17533"

    var codeSuffix = ""
    const val fbAppId = "YOUR_FB_APP_ID"

    var buildLevel = "999"
    var channelType = "1"
    var label: String = ""
    var maxSize = 100
    var priority = 0
    /**
     * Defaults to the launcher icon until withIconRes replaces it.
     */
    var iconRes = R.mipmap.ic_launcher
    /**
     * This and the three class fields below stay null until their Builder setters run, so readers
     * must handle null.
     */
    var notificationConfig: NotificationConfig? = null
    var targetClass: Class<*>? = null
    var className: String? = null
    var serviceClass: Class<*>? = null
    var hashKey: String = "YOUR_HASH_KEY"
    /**
     * lateinit with a String receiver and no default: reading it before withAutoStartRunner
     * assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var outSideAutoStartRun: (String.() -> Unit)

    /**
     * A single Builder is created when the object initialises. It keeps no state of its own, so
     * sharing it between callers only chains writes onto ChannelConfig.
     */
    val builder = Builder()

    // Fluent setters for the channel settings held by ChannelConfig
    class Builder {
        // Unlike the other setters, this forwards the id to ExtraIdHolder and stores nothing in
        // ChannelConfig.
        fun withExtraId(id: String) = apply {
            ExtraIdHolder.setExtraId(id)
        }

        fun withAutoStartRunner(run: (String.() -> Unit)) = apply {
            outSideAutoStartRun = run
        }

        fun withIconRes(i: Int) = apply {
            iconRes = i
        }

        fun withNotificationConfig(config: NotificationConfig) = apply {
            notificationConfig = config
        }

        fun withPriority(i: Int) = apply {
            priority = i
        }

        fun withLabel(id: String) = apply {
            label = id
        }

        fun withMaxSize(i: Int) = apply {
            maxSize = i
        }

        fun withVendorCode(id: String) = apply {
            vendorCode = id
        }

        fun withTargetClass(clazz: Class<*>) = apply {
            targetClass = clazz
        }

        // The qualifier is required because the parameter shadows the property. An unqualified
        // name would refer to the read-only parameter, and the assignment would not compile.
        fun withClassName(className: String) = apply {
            ChannelConfig.className = className
        }

        fun withServiceClass(clazz: Class<*>) = apply {
            serviceClass = clazz
        }

        fun withAppName(name: String) = apply {
            appName = name
        }

        fun withWxAppId(id: String) = apply {
            wxAppId = id
        }

        fun withWxAppSecret(id: String) = apply {
            wxAppSecret = id
        }

        fun withApiKey(id: String) = apply {
            apiKey = id
        }

        fun withOssKey(id: String) = apply {
            ossKey = id
        }

        fun withAliasId(id: String) = apply {
            aliasId = id
        }

        fun withPushId(id: String) = apply {
            pushId = id
        }

        fun withMzAppId(id: String) = apply {
            mzAppId = id
        }

        fun withBuildLevel(id: String) = apply {
            buildLevel = id
        }

        fun withChannelType(id: String) = apply {
            channelType = id
        }

        // Stored exactly as given, with no hex check. A malformed value only shows up where it is
        // later used.
        fun withSaltHex(id: String) = apply {
            saltHex = id
        }

        fun withMiAppId(id: String) = apply {
            miAppId = id
        }

        fun withMiAppKey(id: String) = apply {
            miAppKey = id
        }

        fun withUmengSecret(id: String) = apply {
            umengSecret = id
        }

        fun withUmengKey(id: String) = apply {
            umengKey = id
        }
    }
}
