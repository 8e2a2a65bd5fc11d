/*
 * Shows a no-network dialog that back press and outside touches cannot close; the refresh button
 * runs the confirm callback, then hides the dialog.
 */
package com.tornetra.animal_elimination.dialog

import android.app.Activity
import android.view.View

import com.tornetra.animal_elimination.R

class NoNetworkDialog(activity: Activity) : BaseDialog(activity) {
    override fun init(view: View) {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val btnReresh = view.findViewById<View>(R.id.btn_refresh)
        btnReresh?.setOnClickListener {
            getConfirmClick()?.onClick(it)
            hideDialog()
        }
    }

    override fun getLayout(): Int {
        return R.layout.layout_no_network_dialog
    }
}
