/*
 * An image view that overlays a bar comparing a current streak with the longest streak. setValues
 * stores both counts, computes their ratio and marks the view as ready. Until then onDraw draws
 * only the image. Afterwards onDraw shades the whole view faintly and fills a denser band from the
 * bottom up to that ratio of the height.
 */
package uk.zalvero.habitspro

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView

class RelativeStreakView : ImageView {
    constructor(context: Context) : super(context){
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
    }

    private var currentStreak = 0
    private var longestStreak = 0
    private var proportion = 0.0f
    private var valuesSet = false
    /**
     * An alpha of 66 against 22 makes the current-streak band more opaque than the longest-streak
     * background.
     */
    private var currentColor = Color.argb(66, 22, 22, 22)
    private val longestColor = Color.argb(22, 22, 22, 22)
    private var currentPaint = Paint()
    private var longestPaint = Paint()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (valuesSet){
            val hf = height.toFloat()
            val wf = width.toFloat()
            // The current streak fills the view from the bottom, relative to the longest streak
            val sy = hf*(1-proportion)
            currentPaint.setColor(currentColor)
            longestPaint.setColor(longestColor)
            canvas.drawRect(0.0f,0.0f,wf,hf,longestPaint)
            // Example: longest 10 and current 4 give proportion 0.4, so on a 200 px tall view sy
            // is 120 and the band covers y 120 to 200.
            canvas.drawRect(0.0f,sy,wf,hf,currentPaint)
        }
    }

    fun setValues(longestStreak: Int, currentStreak:Int): Boolean {
        this.longestStreak = longestStreak
        this.currentStreak = currentStreak
        // The ratio is 0 when longest is 0 (no division by zero) or when current exceeds longest,
        // so then only the faint background shows; otherwise it lies in 0..1.
        proportion = if (longestStreak > 0 && currentStreak <= longestStreak) currentStreak.toFloat() / longestStreak.toFloat() else 0.0f
        valuesSet = true
        return true
    }
}
