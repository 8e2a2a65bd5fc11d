/*
 * A reusable title bar: a FrameLayout that inflates the common action-bar layout at construction
 * and lets callers set the title text and the back button's click handler.
 */
package com.tornetra.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tornetra.base.R

class CommonActionBar @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attributeSet, defStyleAttr) {

    private var btnBack: ImageView? = null
    private var tvTitle: TextView? = null

    init {
        initViews()
    }

    private fun initViews() {
        // The layout is inflated without a parent, so its root layout params are ignored. The ids
        // may not be found, which leaves the fields null and turns both setters into silent
        // no-ops.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_common_actionbar, null)
        addView(view)
        btnBack = view.findViewById(R.id.btn_back)
        tvTitle = view.findViewById(R.id.tv_title)
    }

    fun setBackClickListener(onClickListener: View.OnClickListener) {
        btnBack?.setOnClickListener(onClickListener)
    }

    fun setTitle(title: CharSequence) {
        tvTitle?.text = title
    }
}
