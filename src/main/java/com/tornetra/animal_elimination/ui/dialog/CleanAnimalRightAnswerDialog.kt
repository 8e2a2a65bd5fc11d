/*
 * Shows a non-cancelable correct-answer dialog with caller-supplied text, a close icon and a next
 * button. onCreate inflates the layout and fills the text. It then makes the window transparent,
 * full width, content height and centred. Next runs the caller's listener before dismissing; the
 * close icon only dismisses. showDialog and closeDialog do nothing when the activity is finishing
 * or destroyed, or when the dialog is already in the target state.
 */
package com.tornetra.animal_elimination.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.ui.widget.StrokeTextView

/**
 * 动物清除 -- 回答正确
 */
open class CleanAnimalRightAnswerDialog(val activity: Activity, private val content: String?, private val nextClickListener: View.OnClickListener?) : AppCompatDialog(activity), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_clean_animal_right_answer, null)
        setContentView(view)

        val tvContent: TextView = view.findViewById(R.id.tv_content)
        val ivClose: ImageView = view.findViewById(R.id.iv_close)
        val tvNext: StrokeTextView = view.findViewById(R.id.tv_next)

        // A null content becomes an empty string, so any text set in the layout is replaced rather
        // than kept.
        tvContent.text = content ?: ""
        setWindowSize()

        ivClose.setOnClickListener(this)
        tvNext.setOnClickListener(this)
    }

    /**
     * Each step checks for a null window or attributes, so a missing window leaves the default
     * size and background.
     */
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
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        if (lp != null) {
            lp.gravity = Gravity.CENTER
        }

        if (window != null) {
            window.attributes = lp
        }
    }

    fun showDialog() {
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
            R.id.tv_next -> {
                nextClickListener?.onClick(v)
                closeDialog()
            }
        }
        // Every click, including ids not matched above, is reported to the analytics helper after
        // the branch runs.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
