/*
 * Receives ad SDK statistics events and forwards them to the app's Analytics. Only "ad_show" and
 * "ad_click" are handled, and any other event name is ignored. For a show, per-placement flags and
 * counters in AppPrefs record whether this is the placement's first show and how many shows it has
 * had. When the first-open time is not before today, the show also posts an eCPM report to the
 * server.
 */
package com.tornetra.animal_elimination.xmad

import android.content.Context
import com.xmiles.sceneadsdk.base.common.statistics.IThirdPartyStatistics
import com.tornetra.animal_elimination.common.Analytics
import com.tornetra.animal_elimination.http.bean.UploadAdEcpmRequest
import com.tornetra.animal_elimination.utils.DateTimeUtils
import com.tornetra.animal_elimination.utils.AppPrefs
import org.json.JSONObject

/**
 * 接入第三方统计
 */
class ThirdPartyStatistics : IThirdPartyStatistics {
    override fun execUpload(context: Context, eventName: String, jsonObject: JSONObject) {
        when(eventName){
            "ad_show" -> {
                // 广告展示埋点
                Analytics.trackEvent("scene_ad_show", jsonObject)

                val advalue = JSONObject()
                // The placement is used through its string form as the AppPrefs key, so a missing
                // placement maps to the shared key "null".
                val adPlacement = jsonObject.opt("adPlacement")
                //第一次展示广告
                val firstShowFlag = AppPrefs.getBoolean("$adPlacement", true)
                //关闭展示标识
                AppPrefs.putBoolean("$adPlacement", false)
                // The count is read and then incremented: a placement's first show reads the
                // default 0 and stores 1, and its tenth show stores 10.
                val times = AppPrefs.getInt("${adPlacement}_times", 0) + 1
                //记录广告播放次数
                AppPrefs.putInt("${adPlacement}_times", times)

                advalue.put("", adPlacement)
                advalue.put("", getAdTypeName(jsonObject.optInt("ad_source_type")))
                advalue.put("", jsonObject.optDouble("", 0.0))
                advalue.put("is_first_show", firstShowFlag)
                advalue.put("number_of_time_nc", times)
                Analytics.trackEvent("", advalue)

                //根据首次打开应用的时间决定是否上报eCPM
                if (!DateTimeUtils.isBeforeToday(AppPrefs.getLong("firstOpenAppTime"))) {
                    // Any exception from building or posting the request is printed and swallowed,
                    // so execUpload still returns normally after tracking.
                    try {
                        val ecpm = jsonObject.optDouble("", 0.0)
                        val adType = jsonObject.optInt("ad_source_type")
                        com.tornetra.animal_elimination.http.HttpClient.postAndForget("/callshow-account/api/user/stat/ECPM", UploadAdEcpmRequest(adType, ecpm))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            "ad_click" -> {
                // 广告点击埋点
                Analytics.trackEvent("scene_ad_click", jsonObject)
            }

        }
    }

    /**
     * Maps an ad_source_type code to a label. 6, 0 and -1 have fixed labels, and any unlisted code
     * takes the else branch.
     */
    private fun getAdTypeName(type: Int): String {
        return when (type) {
            1 -> ""
            2 -> ""
            3 -> ""
            4 -> ""
            5 -> ""
            6 -> "banner"
            0 -> "other"
            -1 -> "ERROR"
            else -> ""
        }
    }
}
