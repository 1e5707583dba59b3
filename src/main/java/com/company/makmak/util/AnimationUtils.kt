/*
 * Fades a view in or out with an AlphaAnimation, setting the view's visibility first and clearing
 * the animation once it ends.
 */
package com.company.makmak.util

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

object AnimationUtils {

    /**
     * Show sets VISIBLE and fades alpha 0 to 1; hidden sets INVISIBLE and fades 1 to 0; duration
     * is in milliseconds.
     */
    fun showAndHiddenAnimation(view: View, state: AnimationState, duration: Long) {
        var fromAlpha = 1f
        var toAlpha = 1f
        if (state == AnimationState.STATE_SHOW) {
            view.visibility = View.VISIBLE
            fromAlpha = 0f
            toAlpha = 1f
        } else if (state == AnimationState.STATE_HIDDEN) {
            view.visibility = View.INVISIBLE
            fromAlpha = 1f
            toAlpha = 0f
        }
        val alphaAnimation = AlphaAnimation(fromAlpha, toAlpha)
        alphaAnimation.duration = duration
        // Keeps the end alpha after finishing, until onAnimationEnd clears it.
        alphaAnimation.fillAfter = true
        alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) { // 动画开始
            }

            override fun onAnimationRepeat(animation: Animation) { // 动画重复

            }

            override fun onAnimationEnd(animation: Animation) { // 动画结束
                // Removing the animation drops the kept alpha, leaving the visibility set earlier
                // in charge.
                view.clearAnimation()
            }
        })
        view.animation = alphaAnimation
        alphaAnimation.start()
    }


    //参数说明 STATE_SHOW为显示  STATE_HIDDEN为隐藏
    enum class AnimationState {
        STATE_SHOW,
        STATE_HIDDEN
    }
}
