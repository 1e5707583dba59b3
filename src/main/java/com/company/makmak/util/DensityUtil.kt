package com.company.makmak.util

import android.content.res.Resources

/**
 * Sizes from the device's display metrics.
 */
object DensityUtil {

    fun dip2px(dpValue: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Height of the screen in px.
     */
    fun screenHeigh(): Int {
        return Resources.getSystem().displayMetrics.heightPixels
    }
}
