package com.tornetra.animal_elimination.common

import android.app.Activity
import com.tornetra.animal_elimination.http.bean.SocialInfo
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

/** Social sign-in (WeChat) through the Umeng share SDK. */
class samuel {
    /** Answers the signed-in profile, or an error text. */
    interface samuel {
        fun samuel(info: SocialInfo)
        fun samuel(error: String)

        companion object {
            fun samuel(activity: Activity, media: SHARE_MEDIA, callback: samuel) {
                UMShareAPI.get(activity).getPlatformInfo(activity, media, object : UMAuthListener {
                    override fun onStart(media: SHARE_MEDIA?) {}

                    override fun onComplete(media: SHARE_MEDIA?, action: Int, map: Map<String, String>?) {
                        if (map == null) return callback.samuel("no profile")
                        callback.samuel(SocialInfo(map["unionid"], map["openid"], map["name"], map["gender"], map["iconurl"], map["province"], map["city"]))
                    }

                    override fun onError(media: SHARE_MEDIA?, action: Int, error: Throwable?) = callback.samuel(error?.message ?: "error")

                    override fun onCancel(media: SHARE_MEDIA?, action: Int) = callback.samuel("cancel")
                })
            }
        }
    }
}
