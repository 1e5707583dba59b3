/*
 * Builds a centred row of equal 7dp oval dots with 4dp margins. setIndicatorCount rebuilds the
 * children and highlights the first dot, and setCurrentIndicator recolours every child by its
 * index. Any child of this layout is therefore treated as a dot.
 */
package com.company.makmak.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

/**
 * A row of page dots; the dot of the current page is drawn darker than the others.
 */
class IndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    /**
     * Removes the old dots first, so calling this twice does not add dots; a count of 0 leaves the
     * row empty.
     */
    fun setIndicatorCount(count: Int) {
        removeAllViews()
        val size = dp(7)
        for (i in 0 until count) {
            val dot = View(context)
            val lp = LayoutParams(size, size)
            lp.setMargins(dp(4), dp(4), dp(4), dp(4))
            addView(dot, lp)
        }
        setCurrentIndicator(0)
    }

    /**
     * A position outside 0 until childCount leaves every dot in the unselected colour.
     */
    fun setCurrentIndicator(position: Int) {
        for (i in 0 until childCount) {
            val dot = GradientDrawable()
            dot.shape = GradientDrawable.OVAL
            dot.setColor(if (i == position) Color.parseColor("#666666") else Color.parseColor("#CCCCCC"))
            getChildAt(i).background = dot
        }
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
