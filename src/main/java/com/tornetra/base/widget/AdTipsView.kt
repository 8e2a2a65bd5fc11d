/*
 * A FrameLayout that inflates the ad-tips layout into itself during construction. setContent sets
 * the tip text and switches the red-package icon between visible and gone based on that text.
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

class AdTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var tvContent: TextView? = null
    private var ivRedPackage: ImageView?= null

    init {
        initViews()
    }

    private fun initViews() {
        // Inflating with a null parent means the root's layout_* attributes are not applied when
        // addView attaches it. The child lookups are null-safe, so setContent does nothing for a
        // missing view.
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_ad_tips, null)
        tvContent = contentView?.findViewById(R.id.tv_content)
        ivRedPackage = contentView?.findViewById(R.id.iv_redpackage)
        addView(contentView)
    }

    fun setContent(content: String) {
        tvContent?.text = content
        ivRedPackage?.visibility = if (content.contains("")) View.VISIBLE else View.GONE
    }
}
