package com.tornetra.animal_elimination.common

import android.content.Context
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.utils.ChannelUtils
import org.json.JSONObject

/** The app's analytics: every event and profile value goes to the Sensors SDK from here. */
class Analytics {
    companion object {
        private val sa get() = SensorsDataAPI.sharedInstance()

        /** Super properties every event carries: channel and app version (re-read, the channel can change). */
        fun registerSuperProperties(context: Context) {
            val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            sa.registerSuperProperties(JSONObject().put("app_channel", ChannelUtils.getChannel()).put("app_version", version))
        }

        /** Turns on the SDK's automatic events (app start/end, page views, clicks). */
        fun enableAutoTrack() = sa.enableAutoTrack(SensorsDataAPI.AutoTrackEventType.values().toList())

        /** On each resume: the channel may have changed meanwhile. */
        fun refreshSuperProperties() = registerSuperProperties(AppContext.instance)

        @JvmStatic fun trackEvent(event: String, properties: JSONObject?) = sa.track(event, properties)

        /** User profile values: overwritten when [overwrite], else set only once. */
        fun setProfile(properties: JSONObject, overwrite: Boolean) = if (overwrite) sa.profileSet(properties) else sa.profileSetOnce(properties)
        fun setUserType(userTypeA: Boolean, eightUserType: Int, overwrite: Boolean) =
            setProfile(JSONObject().put("ab_user_type", if (userTypeA) "A" else "B").put("eight_user_type", eightUserType), overwrite)

        /** A step of the user's way through the app (start, splash ad, sign-in...). */
        fun trackUserPath(step: String) = track("user_path", "path_step", step)
        fun trackPageView(page: String) = track("page_view", "page_name", page)
        fun trackGameLoad(state: String) = track("game_load", "load_state", state)
        fun trackNotificationShow(notification: String) = track("notification_show", "notification_name", notification)

        fun trackElementShow(page: String, elementId: Int) = trackEvent("element_show", JSONObject().put("page_name", page).put("element_id", elementId))
        fun trackElementClick(page: String, elementId: Int, text: String) =
            trackEvent("element_click", JSONObject().put("page_name", page).put("element_id", elementId).put("element_text", text))
        fun trackPageClick(page: String, element: String, extra: String) =
            trackEvent("page_click", JSONObject().put("page_name", page).put("click_name", element).put("click_extra", extra))

        /** An ad request's outcome: 1 loaded and shown, 0 failed. */
        fun trackAdRequest(adType: Int, page: String, adPosition: String, state: Int) = trackEvent("ad_request",
            JSONObject().put("ad_type", adType).put("page_name", page).put("ad_position", adPosition).put("ad_state", state))
        fun trackAdShow(adName: String, adTitle: String, adType: Int, adPosition: String, times: Int) = ad("ad_show", adName, adTitle, adType, adPosition, times)
        fun trackAdClick(adName: String, adTitle: String, adType: Int, adPosition: String, times: Int) = ad("ad_click", adName, adTitle, adType, adPosition, times)

        @JvmStatic fun trackPushClick(title: String?, content: String?, label: String?, source: Int) = trackEvent("push_click",
            JSONObject().put("push_title", title).put("push_content", content).put("push_label", label).put("push_source", source))

        private fun track(event: String, key: String, value: String) = trackEvent(event, JSONObject().put(key, value))
        private fun ad(event: String, adName: String, adTitle: String, adType: Int, adPosition: String, times: Int) = trackEvent(event,
            JSONObject().put("ad_name", adName).put("ad_title", adTitle).put("ad_type", adType).put("ad_position", adPosition).put("ad_times", times))
    }
}
