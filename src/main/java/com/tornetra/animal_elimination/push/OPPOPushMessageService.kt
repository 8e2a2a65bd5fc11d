package com.tornetra.animal_elimination.push

import android.content.Context

import com.coloros.mcssdk.PushService

import unnamed.agq
import unnamed.ua
import unnamed.ug

class OPPOPushMessageService : PushService() {

    override fun samuel(context: Context, appMessage: ua) {
        super.samuel(context, appMessage)
        agq.samantha(
            "--"
                    + " Oppo "
                    + " " + appMessage.samuel()
        )
    }


    override fun samuel(context: Context?, message: ug?) {
        // Throws NullPointerException on a null context or message. The parent receives the
        // application context, not the given one.
        super.samuel(context!!.applicationContext, message)
        agq.samantha("-- Oppo " + " " + message!!.samantha())
    }

}
