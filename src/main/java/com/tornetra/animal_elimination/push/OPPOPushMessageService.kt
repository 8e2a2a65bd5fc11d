/*
 * Receives push messages by extending the ColorOS push SDK's PushService. Each overload first
 * hands the message to the base class and then logs its content at debug level.
 */
package com.tornetra.animal_elimination.push

import android.content.Context

import com.coloros.mcssdk.PushService

import com.orhanobut.logger.Logger
import com.coloros.mcssdk.mode.AppMessage
import com.coloros.mcssdk.mode.SptDataMessage

class OPPOPushMessageService : PushService() {

    override fun processMessage(context: Context, appMessage: AppMessage) {
        super.processMessage(context, appMessage)
        Logger.d(
            "--"
                    + " Oppo "
                    + " " + appMessage.content
        )
    }


    override fun processMessage(context: Context?, message: SptDataMessage?) {
        // The !! throws if the SDK passes a null context or message, and the base call receives
        // the application context rather than the given one.
        super.processMessage(context!!.applicationContext, message)
        Logger.d("-- Oppo " + " " + message!!.content)
    }

}
