package com.tornetra.animal_elimination.common

import android.app.Activity
import com.tornetra.animal_elimination.http.bean.SocialInfo
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

/** Social sign-in (WeChat) through the Umeng share SDK. */
class SocialLogin {
    /** Answers the signed-in profile, or an error text. */
    interface Callback {
        fun onSuccess(info: SocialInfo)
        fun onError(error: String)
    }

    companion object {
        fun login(activity: Activity, media: SHARE_MEDIA, callback: Callback) {
            UMShareAPI.get(activity).getPlatformInfo(activity, media, object : UMAuthListener {
                override fun onStart(media: SHARE_MEDIA?) {}

                override fun onComplete(media: SHARE_MEDIA?, action: Int, map: Map<String, String>?) {
                    if (map == null) return callback.onError("no profile")
                    callback.onSuccess(SocialInfo(map["unionid"], map["openid"], map["name"], map["gender"], map["iconurl"], map["province"], map["city"]))
                }

                override fun onError(media: SHARE_MEDIA?, action: Int, error: Throwable?) = callback.onError(error?.message ?: "error")

                override fun onCancel(media: SHARE_MEDIA?, action: Int) = callback.onError("cancel")
            })
        }
    }
}
