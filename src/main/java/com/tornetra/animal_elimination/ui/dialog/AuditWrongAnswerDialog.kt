/*
 * Shows a full-screen, non-cancelable wrong-answer dialog with a close icon and a confirm button.
 * onCreate inflates the layout, then gives the window a transparent background and match-parent
 * size. The close icon only dismisses. Confirm first runs the caller's retry listener, then
 * dismisses. Callers use showDialog, which skips the call when the activity is finishing or
 * destroyed, or when the dialog is already showing.
 */
package com.tornetra.animal_elimination.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.ui.widget.StrokeTextView

/**
 * 审核页面 -- 回答错误 对话框
 */
open class AuditWrongAnswerDialog(val activity: Activity, private val retryClickListener: View.OnClickListener?) : AppCompatDialog(activity), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        // Back presses and outside touches are both ignored, so the two buttons are the only way
        // to close the dialog.
        setCancelable(false)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_audit_wrong_answer, null)
        setContentView(view)

        val ivClose: ImageView = view.findViewById(R.id.iv_close)
        val tvConfirm: StrokeTextView = view.findViewById(R.id.tv_confirm)
        setWindowSize()

        ivClose.setOnClickListener(this)
        tvConfirm.setOnClickListener(this)
    }

    private fun setWindowSize() {
        val window = window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        val lp = window?.attributes
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        if (window != null) {
            window.attributes = lp
        }
    }

    fun showDialog() {
        // Showing a dialog on a finishing or destroyed activity's window fails, so this guard
        // turns such calls into no-ops.
        if (!activity.isFinishing && !activity.isDestroyed && !isShowing) {
            show()
        }
    }

    private fun closeDialog() {
        if (!activity.isFinishing && !activity.isDestroyed && isShowing) {
            dismiss()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                closeDialog()
            }
            R.id.tv_confirm -> {
                // Retry runs before dismissal, so the listener sees the dialog still showing; a
                // null listener just closes it.
                retryClickListener?.onClick(v)
                closeDialog()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
