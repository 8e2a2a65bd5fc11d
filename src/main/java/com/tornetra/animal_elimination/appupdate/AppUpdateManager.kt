package com.tornetra.animal_elimination.appupdate

import android.app.Activity
import android.content.Intent
import android.view.View
import com.tornetra.animal_elimination.http.bean.CheckUpdateResponse
import com.tornetra.animal_elimination.http.bean.HttpResult
import com.tornetra.animal_elimination.http.header.BaseRequestData
import com.tornetra.animal_elimination.http.HttpClient
import com.tornetra.animal_elimination.service.UpdateApkService
import com.tornetra.animal_elimination.ui.dialog.UpdateDialog
import io.reactivex.functions.Consumer
import com.tornetra.animal_elimination.http.HttpCallback
import java.io.File

/** Asks the server for a newer version (it compares with the header's cversion) and offers it in UpdateDialog. */
class AppUpdateManager private constructor() {
    companion object {
        private val instance = AppUpdateManager()

        @JvmStatic
        fun getInstance() = instance
    }

    /** Runs [done] once the server has answered (or failed), whether or not an update is offered. */
    fun checkUpdate(activity: Activity, done: Runnable) {
        HttpClient.post("/callshow-account/api/app/checkUpdate", BaseRequestData(), object : HttpCallback<HttpResult<CheckUpdateResponse>> {
            override fun onSuccess(data: HttpResult<CheckUpdateResponse>) {
                val config = data.data?.config
                if (config != null) showDialog(activity, config)
                done.run()
            }
        }, Consumer { done.run() })
    }

    private fun showDialog(activity: Activity, config: CheckUpdateResponse.Config) {
        var dialog: UpdateDialog? = null
        dialog = UpdateDialog(activity, config, View.OnClickListener { dialog?.closeDialog() }, View.OnClickListener {
            activity.startService(Intent(activity, UpdateApkService::class.java)
                .putExtra("downloadUrl", config.downloadUrl)
                .putExtra("downloadFilePath", File(activity.filesDir, "update.apk").path))
            if (!config.isForceUpdate) dialog?.closeDialog()
        })
        dialog.showDialog()
    }
}
