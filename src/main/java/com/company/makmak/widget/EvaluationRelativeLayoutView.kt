/*
 * Builds a horizontal row of three bordered text options inside this layout and keeps exactly one
 * of them highlighted. Each option's click handler first restyles every option through select,
 * then reports the 1-based type to the listener if one is set. The options list is filled in the
 * same order as the labels, so a list index is always the reported type minus one. The initial
 * selection is applied in init without calling the listener, so the default choice is never
 * reported.
 */
package com.company.makmak.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * Three-way rating: good (1), average (2) and bad (3). Good is selected at first; tapping an
 * option selects it and reports its type to the listener.
 */
class EvaluationRelativeLayoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    interface OnEvaluationSelectListener {
        fun onEvaluationSelect(evaluationType: Int)
    }

    /**
     * Null until set; clicks before then only move the highlight.
     */
    private var mEvaluationSelectListener: OnEvaluationSelectListener? = null
    private val options = ArrayList<TextView>()

    init {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        val labels = arrayOf("好評", "中評", "差評")
        // The label index runs 0..2 and the reported type is index + 1, so tapping the third label
        // reports 3.
        for ((index, label) in labels.withIndex()) {
            val option = TextView(context)
            option.text = label
            option.gravity = Gravity.CENTER
            option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            option.setPadding(dp(14), dp(5), dp(14), dp(5))
            option.setOnClickListener {
                select(index)
                // Called after select, so by the time the listener runs the view already shows the
                // new choice.
                mEvaluationSelectListener?.onEvaluationSelect(index + 1)
            }
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // Every option, including the last one, gets the 12dp right margin.
            lp.setMargins(0, dp(6), dp(12), dp(6))
            row.addView(option, lp)
            options.add(option)
        }
        addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Must run after the loop, because select only styles options already in the list.
        select(0)
    }

    /**
     * Replaces any earlier listener; the parameter is non-null, so there is no way to clear it
     * here.
     */
    fun setmEvaluationSelectListener(listener: OnEvaluationSelectListener) {
        mEvaluationSelectListener = listener
    }

    /**
     * An index outside 0..2 leaves every option styled as unselected.
     */
    private fun select(index: Int) {
        for ((i, option) in options.withIndex()) {
            val selected = i == index
            val background = GradientDrawable()
            background.cornerRadius = dp(14).toFloat()
            background.setStroke(dp(1), Color.parseColor(if (selected) "#FF6A00" else "#CCCCCC"))
            background.setColor(if (selected) Color.parseColor("#FFF1E6") else Color.WHITE)
            option.background = background
            option.setTextColor(Color.parseColor(if (selected) "#FF6A00" else "#666666"))
            option.isSelected = selected
        }
    }

    /**
     * The result is truncated toward zero: 14dp at density 2.625 is 36.75 and becomes 36 px.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
