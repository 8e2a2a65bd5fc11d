package com.tornetra.animal_elimination.bannerdialog

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import com.tornetra.animal_elimination.AppContext

/** Shows the out-of-app dialog: checks every minute, while the dialog is enabled, whether the app is in the background. */
object BannerDialogScheduler {
    private val handler = Handler(Looper.getMainLooper())
    private val check = object : Runnable {
        override fun run() {
            if (!BannerDialogManager.enabled) return
            BannerDialogManager.nextType()?.let { type ->
                val context = AppContext.instance
                context.startActivity(Intent(context, BannerDialogActivity::class.java).putExtra("type", type).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS)
        }
    }

    fun start() {
        handler.removeCallbacks(check)
        handler.postDelayed(check, DateUtils.MINUTE_IN_MILLIS)
    }
}
