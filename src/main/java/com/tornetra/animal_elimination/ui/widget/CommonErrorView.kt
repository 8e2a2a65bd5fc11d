package com.tornetra.animal_elimination.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.tornetra.animal_elimination.R

/** The page's error view (layout_common_error): a refresh button, replaced by a progress bar while the page loads again. */
class CommonErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private lateinit var content: View
    private lateinit var loading: View

    override fun onFinishInflate() {
        super.onFinishInflate()
        content = findViewById(R.id.ll_error_content)
        loading = findViewById(R.id.pb_error_loading)
    }

    fun setRefrshBtClickListner(listener: View.OnClickListener) = findViewById<View>(R.id.btn_refresh).setOnClickListener(listener)

    /** Loading: the progress bar instead of the message and button. */
    fun showLoading() {
        content.visibility = View.GONE
        loading.visibility = View.VISIBLE
    }

    fun showError() {
        visibility = View.VISIBLE
        content.visibility = View.VISIBLE
        loading.visibility = View.GONE
    }

    fun hide() {
        visibility = View.GONE
    }
}
