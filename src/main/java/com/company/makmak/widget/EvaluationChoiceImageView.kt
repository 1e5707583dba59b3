package com.company.makmak.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import java.io.File

/**
 * Thumbnails of the images chosen for an evaluation, newest first, each with a delete mark, and an
 * "add" tile while fewer than the maximum are shown. Positions passed to the listeners are indexes
 * in that newest-first order.
 */
class EvaluationChoiceImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FlowLayout(context, attrs) {

    interface OnClickAddImageListener {
        fun onClickAddImage()
    }

    interface OnClickDeleteImageListener {
        fun onClickDeleteImage(position: Int)
    }

    interface OnClickImageListener {
        fun onClickImage(position: Int)
    }

    private val images = ArrayList<String>()
    private var maxChoicesImage = 1
    private var onClickAddImageListener: OnClickAddImageListener? = null
    private var onClickDeleteImageListener: OnClickDeleteImageListener? = null
    private var onClickImageListener: OnClickImageListener? = null

    init {
        refresh()
    }

    fun setMaxChoicesImage(max: Int) {
        maxChoicesImage = max
        refresh()
    }

    /**
     * Adds an image in front of the ones already shown.
     */
    fun addImage(path: String) {
        images.add(0, path)
        refresh()
    }

    fun setOnClickAddImageListener(listener: OnClickAddImageListener) {
        onClickAddImageListener = listener
    }

    fun setOnClickDeleteImageListener(listener: OnClickDeleteImageListener) {
        onClickDeleteImageListener = listener
    }

    fun setOnClickImageListener(listener: OnClickImageListener) {
        onClickImageListener = listener
    }

    private fun refresh() {
        removeAllViews()
        val size = dp(72)
        for ((position, path) in images.withIndex()) {
            val tile = FrameLayout(context)
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.setBackgroundColor(Color.parseColor("#EEEEEE"))
            Glide.with(context).load(File(path)).into(image)
            image.setOnClickListener { onClickImageListener?.onClickImage(position) }
            tile.addView(image, FrameLayout.LayoutParams(size, size))

            val delete = TextView(context)
            delete.text = "×"
            delete.gravity = Gravity.CENTER
            delete.setTextColor(Color.WHITE)
            delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            val mark = GradientDrawable()
            mark.shape = GradientDrawable.OVAL
            mark.setColor(Color.parseColor("#99000000"))
            delete.background = mark
            delete.setOnClickListener {
                images.removeAt(position)
                refresh()
                onClickDeleteImageListener?.onClickDeleteImage(position)
            }
            tile.addView(delete, FrameLayout.LayoutParams(dp(20), dp(20), Gravity.TOP or Gravity.END))
            addView(tile, tileParams(size))
        }
        if (images.size < maxChoicesImage) {
            val add = TextView(context)
            add.text = "+"
            add.gravity = Gravity.CENTER
            add.setTextColor(Color.parseColor("#999999"))
            add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
            val border = GradientDrawable()
            border.setStroke(dp(1), Color.parseColor("#CCCCCC"))
            border.setColor(Color.parseColor("#F7F7F7"))
            add.background = border
            add.setOnClickListener { onClickAddImageListener?.onClickAddImage() }
            addView(add, tileParams(size))
        }
    }

    private fun tileParams(size: Int): ViewGroup.MarginLayoutParams {
        val lp = ViewGroup.MarginLayoutParams(size, size)
        lp.setMargins(0, dp(4), dp(8), dp(4))
        return lp
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
