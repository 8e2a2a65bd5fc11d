/*
 * Loads and shows ads for the page, keeping one ad worker per position name. Every ad event goes
 * back to the page as JSON through adEvents, which PageFeedAd also uses. load must come before
 * show for the same position, or show does nothing.
 */
package com.tornetra.animal_elimination.web

import android.app.Activity
import com.xmiles.sceneadsdk.adcore.ad.listener.SimpleAdListener
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.AdWorker
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest
import org.json.JSONObject

/** The page's ad loader: loads the ad position the page names ({"adPosition": ...}) and shows it over the activity. */
class PageAdLoader(private val activity: Activity?) {
    private val workers = HashMap<String, AdWorker>()

    fun load(jsonObject: JSONObject, callback: JsonCallback) {
        // A missing adPosition reads as "", so all such requests share one entry.
        val position = jsonObject.optString("adPosition")
        // The old worker is destroyed first. If there is no activity, the method then returns and
        // the position is left with no worker.
        workers.remove(position)?.destroy()
        workers[position] = AdWorker(activity ?: return, SceneAdRequest(position), AdWorkerParams(), adEvents(position, callback)).apply { load() }
    }

    fun show(jsonObject: JSONObject) {
        workers[jsonObject.optString("adPosition")]?.show(activity ?: return)
    }
}

/** Reports each ad event to the page as {"adPosition": ..., "status": <event>[, "msg": ...]}. */
internal fun adEvents(position: String, callback: JsonCallback) = object : SimpleAdListener() {
    // org.json drops a key that is put with null, so msg appears only when one is given, e.g.
    // {"adPosition":"p1","status":"onAdFailed","msg":"timeout"}.
    private fun report(status: String, msg: String? = null) = callback.call(JSONObject().put("adPosition", position).put("status", status).put("msg", msg).toString())
    override fun onAdLoaded() = report("onAdLoaded")
    override fun onAdFailed(msg: String?) = report("onAdFailed", msg)
    override fun onAdShowed() = report("onAdShowed")
    override fun onAdShowFailed() = report("onAdShowFailed")
    override fun onAdClicked() = report("onAdClicked")
    override fun onAdClosed() = report("onAdClosed")
    override fun onVideoFinish() = report("onVideoFinish")
    override fun onRewardFinish() = report("onRewardFinish")
}
