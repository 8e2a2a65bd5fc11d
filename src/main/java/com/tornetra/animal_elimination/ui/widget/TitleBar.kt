/*
 * Draws a title bar with a back button. The constructors read the title from XML and inflate the
 * layout. After that, setTitle can replace the text and setOnBackClickListener routes back taps to
 * the host.
 */
package com.tornetra.animal_elimination.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tornetra.animal_elimination.R

class TitleBar : FrameLayout {

    private var onBackClickListener: OnBackClickListener? = null

    private var iv_titlebar_back: ImageView? = null
    private var tv_titlebar_title: TextView? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context, attrs)
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        // Index 0 is the first attribute declared in the TitleBar styleable. getString returns
        // null when that attribute is unset, which leaves the text empty. The array is recycled
        // right after reading.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBar)
        val title = ta.getString(0)
        ta.recycle()
        // Inflated without a parent, so the root's XML layout params are ignored and addView gives
        // it this FrameLayout's default params.
        val root = LayoutInflater.from(context).inflate(R.layout.layout_titlebar, null)
        this.addView(root)
        iv_titlebar_back = root.findViewById(R.id.iv_titlebar_back)
        tv_titlebar_title = root.findViewById(R.id.tv_titlebar_title)
        tv_titlebar_title?.text = title

        iv_titlebar_back?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Notifies the listener first, then reports the click to the analytics SDK. With
                // no listener set, the tap is only tracked.
                onBackClickListener?.onBackClick()
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        })
    }

    fun setTitle(title: String) {
        tv_titlebar_title?.text = title
    }

    interface OnBackClickListener {
        fun onBackClick()
    }

    fun setOnBackClickListener(onBackClickListener: OnBackClickListener?) {
        // Passing null stops back taps from reaching any listener.
        this.onBackClickListener = onBackClickListener
    }

}
