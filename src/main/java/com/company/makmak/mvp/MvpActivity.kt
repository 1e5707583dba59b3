package com.company.makmak.mvp

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.app.AppCompatActivity
import com.company.makmak.ui.login.PopActivityCollector

/**
 * Base of the app's screens. The presenter is created in onCreate, before the subclass's own
 * onCreate body goes on after its super call, and the activity registers itself with
 * PopActivityCollector for as long as it lives.
 *
 * While swipe-back is enabled (the default), a drag that starts at the left edge moves the screen
 * with the finger; released past a third of the width it closes the activity, otherwise it springs
 * back.
 */
abstract class MvpActivity<V : MvpView, P : MvpPresenter<V>?> : AppCompatActivity() {

    @JvmField
    var mPresenter: P? = null

    fun getMPresenter(): P? = mPresenter

    abstract fun createPresenter(): P

    private var swipeBackEnable = true
    private var swipeTracking = false
    private var swiping = false
    private var swipeDownX = 0f
    private var swipeDownY = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = createPresenter()
        PopActivityCollector.addActivity(this)
    }

    override fun onDestroy() {
        PopActivityCollector.removeActivity(this)
        super.onDestroy()
    }

    fun setSwipeBackEnable(enable: Boolean) {
        swipeBackEnable = enable
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!swipeBackEnable) {
            return super.dispatchTouchEvent(ev)
        }
        val content = findViewById<View>(android.R.id.content)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                swipeTracking = ev.x < EDGE_DP * resources.displayMetrics.density
                swiping = false
                swipeDownX = ev.x
                swipeDownY = ev.y
            }
            MotionEvent.ACTION_MOVE -> if (swipeTracking) {
                val dx = ev.x - swipeDownX
                val dy = ev.y - swipeDownY
                val slop = ViewConfiguration.get(this).scaledTouchSlop
                if (!swiping) {
                    if (dx > slop && dx > Math.abs(dy)) {
                        swiping = true
                        // The views below stop handling this gesture.
                        val cancel = MotionEvent.obtain(ev)
                        cancel.action = MotionEvent.ACTION_CANCEL
                        super.dispatchTouchEvent(cancel)
                        cancel.recycle()
                    } else if (Math.abs(dy) > slop) {
                        swipeTracking = false
                    }
                }
                if (swiping) {
                    content.translationX = Math.max(0f, dx)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                swipeTracking = false
                if (swiping) {
                    swiping = false
                    if (ev.actionMasked == MotionEvent.ACTION_UP && content.translationX > content.width / 3f) {
                        content.animate().translationX(content.width.toFloat()).setDuration(150)
                            .withEndAction {
                                finish()
                                overridePendingTransition(0, 0)
                            }.start()
                    } else {
                        content.animate().translationX(0f).setDuration(150).start()
                    }
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        /**
         * Width of the left edge strip where a swipe-back may start.
         */
        private const val EDGE_DP = 24
    }
}
