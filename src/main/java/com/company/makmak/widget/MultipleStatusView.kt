/*
 * Each status view is created on first use and added as a MATCH_PARENT child, and contentChildren
 * treats every other child as content. The first switch away from the content saves each content
 * child's visibility and hides it. showContent restores the saved values, so a child that was
 * hidden before stays hidden. The showingContent flag makes that snapshot happen once per switch
 * away, so moving between status views does not overwrite the saved values with GONE.
 */
package com.company.makmak.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * Wraps a screen's content (its children from the layout) and shows one of four states over it:
 * content, loading, empty or no network. It starts on the content. The no-network view calls the
 * retry listener when tapped; the other state views take no clicks, so taps on them reach this
 * view's own click listener.
 */
class MultipleStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Each stays null until its show method first runs, and is then reused.
     */
    private var loadingView: View? = null
    private var emptyView: View? = null
    private var noNetworkView: View? = null
    private var onRetryClickListener: View.OnClickListener? = null

    /**
     * Visibility each content child had when the content was last hidden, restored by showContent.
     */
    private val contentVisibility = HashMap<View, Int>()
    /**
     * True at start, because inflated children are shown as declared.
     */
    private var showingContent = true

    fun setOnRetryClickListener(onRetryClickListener: View.OnClickListener?) {
        this.onRetryClickListener = onRetryClickListener
    }

    fun showContent() {
        hideStatusViews()
        // When the content is already showing, only the status views are hidden and the saved map
        // is left untouched.
        if (!showingContent) {
            for (child in contentChildren()) {
                // A content child added after the snapshot has no entry and becomes VISIBLE.
                child.visibility = contentVisibility[child] ?: View.VISIBLE
            }
            contentVisibility.clear()
            showingContent = true
        }
    }

    fun showLoading() {
        if (loadingView == null) {
            val frame = FrameLayout(context)
            val progressBar = ProgressBar(context)
            frame.addView(progressBar, FrameLayout.LayoutParams(dp(40), dp(40), Gravity.CENTER))
            loadingView = frame
        }
        showStatusView(loadingView!!)
    }

    fun showEmpty() {
        if (emptyView == null) {
            emptyView = statusText("暫無數據")
        }
        showStatusView(emptyView!!)
    }

    fun showNoNetwork() {
        if (noNetworkView == null) {
            val view = statusText("網絡連接失敗，點擊重試")
            // The listener is read at tap time, so a retry listener set after this view exists
            // still applies; with none set, the tap does nothing.
            view.setOnClickListener { v -> onRetryClickListener?.onClick(v) }
            noNetworkView = view
        }
        showStatusView(noNetworkView!!)
    }

    private fun statusText(text: String): TextView {
        val textView = TextView(context)
        textView.text = text
        textView.gravity = Gravity.CENTER
        textView.setTextColor(Color.parseColor("#999999"))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        textView.setPadding(dp(16), dp(16), dp(16), dp(16))
        return textView
    }

    private fun showStatusView(view: View) {
        // For example, a content child that was GONE is stored as GONE here and stays GONE after
        // showContent.
        if (showingContent) {
            for (child in contentChildren()) {
                contentVisibility[child] = child.visibility
                child.visibility = View.GONE
            }
            showingContent = false
        }
        hideStatusViews()
        // Each status view is added only once, after the content children; later calls only make
        // it visible again.
        if (view.parent == null) {
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        view.visibility = View.VISIBLE
    }

    private fun hideStatusViews() {
        loadingView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        noNetworkView?.visibility = View.GONE
    }

    private fun contentChildren(): List<View> {
        val children = ArrayList<View>()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Identity comparison, so only the three status view instances themselves are
            // excluded.
            if (child !== loadingView && child !== emptyView && child !== noNetworkView) {
                children.add(child)
            }
        }
        return children
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
