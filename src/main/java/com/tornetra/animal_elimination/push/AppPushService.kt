package com.tornetra.animal_elimination.push

import android.content.Context
import android.os.Build
import com.igexin.sdk.PushManager
import com.xiaomi.mipush.sdk.MiPushClient

/** The app's push service: GeTui on every device, and the maker's own push on Xiaomi and Meizu devices (Huawei's connects in MainGameActivity). */
class AppPushService : IServicePush {
    override fun init(context: Context) {
        PushManager.getInstance().initialize(context)
        if (Build.MANUFACTURER.equals("Xiaomi", true)) MiPushClient.registerPush(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY")
        if (Build.MANUFACTURER.equals("Meizu", true)) com.meizu.cloud.pushsdk.PushManager.register(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY")
    }
}
