/*
 * Keeps a single feed ad worker that draws into the host's container. load replaces any earlier
 * worker; show clears the container, makes it visible and shows the ad; hide only hides the
 * container and keeps the worker. Without an activity, load and show stop early, and a null
 * container leaves the views alone.
 */
package com.tornetra.animal_elimination.web

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.AdWorker
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest
import org.json.JSONObject

/** The page's feed ad: loads the ad position the page names into the host's feed ad container, shows and hides it there. */
class PageFeedAd(private val container: ViewGroup?, private val activity: Activity?) {
    private var worker: AdWorker? = null

    fun load(jsonObject: JSONObject, callback: JsonCallback) {
        val position = jsonObject.optString("adPosition")
        val params = AdWorkerParams().apply { bannerContainer = container }
        worker?.destroy()
        worker = AdWorker(activity ?: return, SceneAdRequest(position), params, adEvents(position, callback)).apply { load() }
    }

    fun show(jsonObject: JSONObject) {
        container?.removeAllViews()
        container?.visibility = View.VISIBLE
        worker?.show(activity ?: return)
    }

    fun hide(jsonObject: JSONObject) {
        container?.visibility = View.GONE
    }
}
