/*
 * When the layout gives no android:background, it builds a state list of three rounded shapes and
 * makes the text white. The shapes are grey when disabled, a darkened primary colour when pressed,
 * and the primary colour otherwise.
 */
package com.company.makmak.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.company.makmak.R

/**
 * A button whose background tells its normal, pressed and disabled states apart. A background
 * given in the layout takes precedence.
 */
class StateButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    init {
        // Reads only the attribute written directly on the XML tag; with null attrs, as when built
        // in code, the default background is applied.
        if (attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            val normal = ContextCompat.getColor(context, R.color.colorPrimary)
            val states = StateListDrawable()
            // A StateListDrawable uses the first matching entry, so disabled comes first and a
            // disabled, pressed button stays grey; the empty set last matches everything.
            states.addState(intArrayOf(-android.R.attr.state_enabled), shape(Color.parseColor("#CCCCCC")))
            states.addState(intArrayOf(android.R.attr.state_pressed), shape(darker(normal)))
            states.addState(intArrayOf(), shape(normal))
            background = states
            setTextColor(Color.WHITE)
        }
    }

    private fun shape(color: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.cornerRadius = 4 * resources.displayMetrics.density
        drawable.setColor(color)
        return drawable
    }

    /**
     * Each channel is scaled by 3/4 with integer division (200 becomes 150, 255 becomes 191), and
     * rgb makes the result opaque.
     */
    private fun darker(color: Int): Int =
        Color.rgb(Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4)
}
