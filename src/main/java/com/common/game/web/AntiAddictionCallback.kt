/*
 * Answers a JavaScript bridge call with the result of an anti-addiction check: a passed check
 * completes the handler with status 0 and a failed one with status -1. The agreement and privacy
 * clicks open their pages with the fragment's context.
 */
package com.common.game.web

import com.xmiles.antiaddictionsdk.api.GameAntiAddictionCallback
import com.xmiles.antiaddictionsdk.net.decode.GameAccountLoginResponse
import com.xmiles.sceneadsdk.support.functions.FunctionEntrance

import org.json.JSONObject

class AntiAddictionCallback(
    private val handler: wendu.dsbridgex5.CompletionHandler,
    private val fragment: X5WebFragment
) : GameAntiAddictionCallback {

    override fun guangzhou() {
    }

    override fun onPassed(response: GameAccountLoginResponse) {
        val result = JSONObject()
        result.put("status", 0)
        handler.complete(result.toString())
    }

    /**
     * The message is dropped, so the page only ever sees status -1 here.
     */
    override fun onNotPassed(message: String) {
        val result = JSONObject()
        result.put("status", -1)
        handler.complete(result.toString())
    }

    override fun shanghai() {
    }

    override fun onAgreementClicked() {
        FunctionEntrance.launchAgreementPage(fragment.context)
    }

    override fun onPrivacyClicked() {
        FunctionEntrance.launchPolicyPage(fragment.context)
    }
}
