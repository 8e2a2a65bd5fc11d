package com.tornetra.animal_elimination.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A TextView with an outline: the text is drawn stroked in the outline colour, then filled on top. */
class StrokeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private val strokeColor = Color.parseColor("#8C3B00")
    private val strokeWidth = 3 * resources.displayMetrics.density
    private var drawingStroke = false

    override fun onDraw(canvas: Canvas) {
        val fill = textColors
        drawingStroke = true
        setTextColor(strokeColor)
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeWidth = strokeWidth
        super.onDraw(canvas)
        setTextColor(fill)
        paint.style = Paint.Style.FILL
        drawingStroke = false
        super.onDraw(canvas)
    }

    /** Changing the colour for the outline must not redraw the view again. */
    override fun invalidate() {
        if (!drawingStroke) super.invalidate()
    }
}
