/*
 * Shows a stepped progress bar with an end image that moves along with the fill. Each plain
 * updateProgress call adds 20 and moves the image through its end margin. The call after progress
 * reaches 80, or any success call, sets the bar to 100 and pins the image to the parent's end.
 */
package com.tornetra.animal_elimination.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.utils.DisplayUtils

class GameProgressBar : RelativeLayout {

    /**
     * Goes 0, 20, 40, 60, 80 on plain calls, then 100 once finished.
     */
    private var progress = 0
    private val maxProgress = 80

    private var pb_progress: ProgressBar? = null
    private var iv_progress_end: ImageView? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_game_progress, this, true)
        pb_progress = findViewById(R.id.pb_progress)
        iv_progress_end = findViewById(R.id.iv_progress_end)
    }

    /**
     * 更新进度
     */
    fun updateProgress(isSuccess: Boolean = false) {
        // Returns without doing anything if the inflated layout lacks either view id.
        if (pb_progress == null || iv_progress_end == null) return
        if (pb_progress!!.visibility != View.VISIBLE) {
            pb_progress!!.visibility = View.VISIBLE
        }

        val total = DisplayUtils.dp(202f)
        // Example: four plain calls reach 80, so the fifth call takes this branch. Both views get
        // fresh layout params here, which drops the end margin set below.
        if (isSuccess || progress >= maxProgress) {
            progress = 100
            pb_progress!!.progress = progress
            val params = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.START_OF, R.id.iv_progress_end)
            params.addRule(RelativeLayout.END_OF, R.id.iv_progress_start)
            pb_progress!!.layoutParams = params

            val endImageParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            endImageParams.marginEnd = 0
            endImageParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            iv_progress_end!!.layoutParams = endImageParams
            return
        }

        progress += 20
        pb_progress!!.progress = progress

        val params = iv_progress_end!!.layoutParams as LayoutParams
        // The margin shrinks as progress grows. With total at 202 px and progress at 20, the
        // margin is 202 - (23*202)/100 = 202 - 46 = 156. The +3 places the image slightly beyond
        // the fill, and the integer division truncates.
        params.marginEnd = total - ((progress + 3) * total) / 100
        iv_progress_end!!.layoutParams = params
    }
}
