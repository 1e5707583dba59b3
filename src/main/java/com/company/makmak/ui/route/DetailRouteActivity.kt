/*
 * Shows one route's details, loaded through the presenter by the integer "id" extra. onCreate
 * wires two adapters over one shared list, the tab-to-scroll sync and the collect button, then
 * init shows the loading state and starts the load. The load callback refills the list, sets the
 * blurred header, title and collect icon, then refreshes both lists and shows the content. Tabs
 * and scrolling are kept in step both ways by measuring item offsets inside the outer scroll view.
 * A static handle points at the screen currently on top.
 */
package com.company.makmak.ui.route

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.company.makmak.R
import com.company.makmak.adapter.RouteDetailAdapter
import com.company.makmak.module.routebean.RouteDataList
import com.company.makmak.module.routebean.RouteModel
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.ui.order.EmptyView
import com.company.makmak.util.AppUtils
import com.company.makmak.widget.MultipleStatusView
import com.google.android.material.tabs.TabLayout
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.route_view_detail.*

class DetailRouteActivity :
    MvpActivity<EmptyView, DetailRoutePresenter<in EmptyView>>(), EmptyView {

    override fun createPresenter(): DetailRoutePresenter<EmptyView> {
        return DetailRoutePresenter(this)
    }

    // The one list both adapters hold. It is only ever cleared and refilled in place, so replacing
    // it with a new list would leave the adapters showing stale data.
    var detailList = mutableListOf<RouteDataList>()
    var detail = RouteModel()


    // Set true when a finger touches the scroll view and false when a tab is selected.
    private var touchScrolling = false
    fun loadData() {
        // The !! throws if the screen was started without extras. A missing "id" reads as 0.
        mPresenter?.getDetail(intent.extras!!.getInt("id")) {
            // A reply that comes after the screen has closed is dropped: Glide takes no load for a
            // destroyed activity.
            if (isDestroyed) return@getDetail
            detail = it.data.detail
            detailList.clear()
            detailList.addAll(detail.location)
            // Only the collected case changes the icon; otherwise it keeps its layout default.
            detail.is_collect.let { collected ->
                if (collected) {
                    is_collection.setImageResource(R.mipmap.ic_article_collection1)
                }
            }
            Glide.with(this@DetailRouteActivity)
                .load(detail.picture).apply(
                    RequestOptions.bitmapTransform(
                        MultiTransformation(
                            BlurTransformation(30),
                            RoundedCornersTransformation(
                                0,
                                0,
                                RoundedCornersTransformation.CornerType.ALL
                            )
                        )
                    )
                ).into(blur_img)
            goods_title.text = detail.title
            // Both adapters share detailList, so both need the refresh.
            detail_recyclerview.adapter?.notifyDataSetChanged()
            top_recyclerview.adapter?.notifyDataSetChanged()
            status_view.showContent()
        }


    }

    fun init() {
        // Stays in the loading state until the load callback calls showContent.
        status_view.showLoading()
        ic_car.visibility = View.GONE
        lt.visibility = View.VISIBLE
        lt.setOnClickListener {
            AppUtils().jumRouteMap(this)
        }
        ic_ret.setOnClickListener {
            PopActivityCollector.back(1)
        }

        loadData()
    }

    private fun initScroll() {
        myScrollView.setOnTouchListener { _, event ->
            if (event != null) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchScrolling = true
                    }
                }
            }
            // Returning false leaves the touch to the scroll view, which still scrolls normally.
            return@setOnTouchListener false
        }
        // Moves the tab indicator to every section the scroll position has passed
        myScrollView.setOnScrollChangeListener { v, _, _, _, _ ->
            if (v == null) return@setOnScrollChangeListener
            val scrollY = v.scrollY
            // A section's offset in the scroll content is the list container's top, plus the top
            // strip's height, plus the item's top. For example, 400 + 200 + 300 = 900, so a
            // scrollY of 950 has passed it. Later passed sections overwrite earlier ones, so the
            // last one passed wins. Items without a laid-out holder are skipped.
            for ((pos, _) in detailList.withIndex()) {
                val holder = detail_recyclerview.findViewHolderForAdapterPosition(pos)
                if (holder != null) {
                    val top =
                        recyclerview_layout.top + top_recyclerview.height + holder.itemView.top
                    if (scrollY > top
                    ) {
                        tab_layout.setScrollPosition(pos, 0f, true)

                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Static handle to the screen on top, set before super.onCreate and again on resume, and
        // cleared in onDestroy while it still names this screen so it does not outlive it.
        instancet = this
        super.onCreate(savedInstanceState)
        setContentView(R.layout.route_view_detail)
        is_collection.setOnClickListener {
            if (AppUtils().checkLogin(it.context)) {
                AppUtils().showLoading(this@DetailRouteActivity)
                mPresenter?.collect(intent.extras!!.getInt("id")) {
                    // "add" shows the filled icon; any other type restores the outline icon.
                    if (it.data.type == "add") {
                        is_collection.setImageResource(R.mipmap.ic_article_collection1)
                    } else {
                        is_collection.setImageResource(R.mipmap.ic_article_collection)
                    }

                }
            }
        }
        val detailRecyclerView = detail_recyclerview
        detailRecyclerView.adapter = RouteDetailAdapter(
            layoutResId = R.layout.route_view_detail_bottom,
            data = detailList
        ).apply {
            setOnItemClickListener { adapter, view, position ->

            }
        }
        // A staggered grid with one span acts as a single vertical column.
        detailRecyclerView.layoutManager =
            StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        // With nested scrolling off, the outer scroll view does all the scrolling, which the
        // offset math here depends on.
        detailRecyclerView.isNestedScrollingEnabled = false
        detailRecyclerView.isFocusable = false
        val topRecyclerView = top_recyclerview
        topRecyclerView.adapter = RouteDetailAdapter(
            layoutResId = R.layout.route_view_detail_top,
            data = detailList
        )
        topRecyclerView.layoutManager = LinearLayoutManager(topRecyclerView.context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                touchScrolling = false
                // The tab index is used as the adapter position. The !! throws on a null tab, and
                // if that item has no laid-out holder, nothing scrolls.
                detail_recyclerview.findViewHolderForAdapterPosition(
                    tab!!.position
                )?.let {
                    val top =
                        recyclerview_layout.top + top_recyclerview.height + it.itemView.top
                    myScrollView.smoothScrollTo(
                        0, top
                    )

                }
            }
        })
        // The scroll listeners are attached before init starts the load.
        initScroll()
        init()


    }

    override fun onResume() {
        super.onResume()
        // Back on top, for instance after another route's screen above this one has closed.
        instancet = this
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the shared list the adapters still hold.
        detailList.clear()
        if (instancet == this) instancet = null
    }

    companion object {
        /**
         * Holds an activity in a static field; onDestroy clears it only while it still names this
         * one.
         */
        @SuppressLint("StaticFieldLeak")
        var instancet: DetailRouteActivity? = null
    }
}
