/*
 * Shows a small dialog that wraps its content and lightly dims the screen behind it, starting its
 * loading view when created and stopping it when dismissed.
 */
package com.tornetra.animal_elimination.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.tornetra.animal_elimination.R

/**
 * loading dialog
 */
class LoadingDialog(activity: Activity) : BaseDialog(activity) {
    private var mLoadingView: LoadingView? = null

    override fun init(view: View) {
        window!!.setDimAmount(0.2f)
        mLoadingView = view.findViewById(R.id.loading_view)
        mLoadingView?.startLoading()
    }

    override fun dismiss() {
        super.dismiss()
        // Stopping after super.dismiss ties the loading view's end to every way the dialog closes.
        mLoadingView?.stopLoading()
    }

    override fun getLayout() = R.layout.dialog_loading
    override fun getDialogWidth() = ViewGroup.LayoutParams.WRAP_CONTENT
    override fun getDialogHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

}
