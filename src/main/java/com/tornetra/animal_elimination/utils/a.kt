package com.tornetra.animal_elimination.utils

import android.app.Activity
import com.common.game.utils.ShareHelper

/** Front to [ShareHelper]'s image shares to WeChat. */
object a {
    fun samuel(activity: Activity, filePath: String, title: String) = ShareHelper.shareImageToWeChat(activity, filePath, title)
    fun samantha(activity: Activity, filePath: String, title: String) = ShareHelper.shareImageToWeChatTimeline(activity, filePath, title)
}
