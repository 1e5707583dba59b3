/*
 * Builds a swipeable intro of three full-screen pages, one per image in mipmaps, and hands them to
 * a ViewPager through MinePagerAdapter. Each page carries its own skip button in the top-right
 * corner, and tapping any of them closes the guide and opens MainActivity with a fade.
 */
package com.company.makmak.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.company.makmak.R
import com.company.makmak.adapter.MinePagerAdapter

class GuideActivity : AppCompatActivity() {
    /**
     * Filled in onCreate before the adapter is created, with one RelativeLayout per entry in
     * mipmaps, in the same order.
     */
    var views: MutableList<View> = ArrayList()
    var mipmaps: Array<Int> = arrayOf(R.mipmap.guide_view1, R.mipmap.guide_view2, R.mipmap.guide_view3)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        for (mipmap in mipmaps) {
            val layout = RelativeLayout(this)
            layout.layoutParams = RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            layout.gravity = Gravity.CENTER
            val view = ImageView(this)
            view.layoutParams = RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            view.setImageResource(mipmap)
            val jump = ImageView(this)
            val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            // setMargins takes pixels, so the button sits 100 px below the top edge and 80 px from
            // the right edge whatever the screen density.
            layoutParams.setMargins(0, 100, 80, 0)
            jump.layoutParams = layoutParams
            jump.setImageResource(R.mipmap.ic_jump)
            // Finishing the guide removes it from the back stack, so Back from MainActivity does
            // not return to it.
            jump.setOnClickListener {
                finish()
                startActivity(Intent(this@GuideActivity, MainActivity::class.java))
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }

            layout.addView(view)
            layout.addView(jump)
            views.add(layout)
        }
        val mViewPager = findViewById<ViewPager>(R.id.mViewPager)
        // The cast holds because views is created as an ArrayList in its declaration.
        mViewPager.adapter = MinePagerAdapter(views as ArrayList<View>)
    }
}
