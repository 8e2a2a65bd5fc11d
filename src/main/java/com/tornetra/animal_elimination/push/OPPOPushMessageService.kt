package com.tornetra.animal_elimination.push

import android.content.Context

import com.coloros.mcssdk.PushService

import com.orhanobut.logger.Logger
import unnamed.ua
import unnamed.ug

class OPPOPushMessageService : PushService() {

    override fun samuel(context: Context, appMessage: ua) {
        super.samuel(context, appMessage)
        Logger.d(
            "--"
                    + " Oppo "
                    + " " + appMessage.samuel()
        )
    }


    override fun samuel(context: Context?, message: ug?) {
        // Throws NullPointerException on a null context or message. The parent receives the
        // application context, not the given one.
        super.samuel(context!!.applicationContext, message)
        Logger.d("-- Oppo " + " " + message!!.samantha())
    }

}
