/*
 * Shows an update prompt that users cannot cancel, filled from a CheckUpdateResponse.Config: the
 * version name, the description (empty when null) and a close button that is hidden for forced
 * updates. onCreate gives the inner container an explicit size computed from the screen width and
 * stretches the window across the whole screen. showDialog and closeDialog act only when the
 * activity is alive and the dialog is not already in the requested state. Neither click handler
 * dismisses the dialog, so the caller closes it through closeDialog.
 */
package com.tornetra.animal_elimination.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.http.bean.CheckUpdateResponse
import com.tornetra.animal_elimination.utils.DisplayUtils

class UpdateDialog(
    val activity: Activity, private val data: CheckUpdateResponse.Config, private val closeClickListener: View.OnClickListener?, private val updateClickListener: View.OnClickListener?
) : AppCompatDialog(activity), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val inflater = LayoutInflater.from(activity)
        val rootView = inflater.inflate(R.layout.dialog_update, null)
        setContentView(rootView)

        val clContainer = rootView.findViewById<ConstraintLayout>(R.id.cl_dialog_container)
        val tvVersionName = rootView.findViewById<TextView>(R.id.tv_version_name)
        val tvContent = rootView.findViewById<TextView>(R.id.tv_content)
        val ivClose = rootView.findViewById<ImageView>(R.id.iv_close)
        val ivUpdateConfirm = rootView.findViewById<ImageView>(R.id.iv_update_confirm)
        tvVersionName.text = data.getVersionName() ?: ""
        tvContent.text = data.getDescription() ?: ""
        ivClose.visibility = if (data.isForceUpdate()) View.GONE else View.VISIBLE

        // Width is the screen width minus 60dp; height keeps the 321:380 design ratio
        val screenWidth = DisplayUtils.screenWidth() - DisplayUtils.dp(60f)
        // Multiplies before dividing to limit integer truncation; for example, with a 1080px
        // screen, dp(60f)=180, dp(380f)=1140 and dp(321f)=963, the width is 900 and the height is
        // 1140*900/963 = 1065.
        val containerHeight = DisplayUtils.dp(380f) * screenWidth / DisplayUtils.dp(321f)
        val layoutParams = clContainer.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = screenWidth
        layoutParams.height = containerHeight
        clContainer.layoutParams = layoutParams

        setWindowSize()
        ivClose.setOnClickListener(this)
        ivUpdateConfirm.setOnClickListener(this)

    }

    private fun setWindowSize() {
        val dialogWindow = window
        dialogWindow?.setBackgroundDrawableResource(android.R.color.transparent)
        val layoutParams = dialogWindow?.attributes
        // The window fills the screen with a transparent background, so only the explicitly sized
        // container is visible.
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialogWindow?.attributes = layoutParams
    }

    fun showDialog() {
        // Showing a dialog for a finishing or destroyed activity can fail with a window token
        // error, and calling show again while it is already showing is skipped.
        if (!activity.isFinishing && !activity.isDestroyed && !isShowing) {
            show()
        }
    }

    fun closeDialog() {
        if (!activity.isFinishing && !activity.isDestroyed && isShowing) {
            dismiss()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                // Only notifies the listener; the dialog stays open unless the caller dismisses
                // it.
                closeClickListener?.onClick(v)
            }

            R.id.iv_update_confirm -> {
                updateClickListener?.onClick(v)
                if (data.isForceUpdate()) {
                    // On a forced update the dialog cannot be closed, so disabling the button
                    // stops repeated taps from firing the update listener again.
                    v.isEnabled = false
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
