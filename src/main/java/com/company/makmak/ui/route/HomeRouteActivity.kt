/*
 * Shows routes as a horizontal recommended strip and a vertical, paged list of all routes, with
 * pull-to-refresh and load-more. onCreate publishes the static instance, wires both listeners and
 * builds adapters over the two lists, then calls loadData. A refresh resets the presenter's page
 * and no-more-data flag and fetches both lists, while load-more raises the page and fetches only
 * the full list. Reply callbacks change the lists in place and then notify the adapters.
 */
package com.company.makmak.ui.route

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.company.makmak.R
import com.company.makmak.adapter.RouteListAdapter
import com.company.makmak.module.routebean.RouteModel
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.ui.order.EmptyView
import com.company.makmak.util.AppUtils
import kotlinx.android.synthetic.main.route_view_home.*

class HomeRouteActivity :
    MvpActivity<EmptyView, HomeRoutePresenter<in EmptyView>>(),
    EmptyView {

    override fun createPresenter(): HomeRoutePresenter<EmptyView> {
        return HomeRoutePresenter<EmptyView>(this)
    }

    // The adapters hold these same list objects, so they must be changed in place; assigning a new
    // list would leave the adapters showing the old one.
    var recommendedList: MutableList<RouteModel> = arrayListOf()
    var allRouteList: MutableList<RouteModel> = arrayListOf()

    companion object {
        // Set in onCreate and cleared in onDestroy, so it is null whenever no route list screen is
        // alive.
        var instancet: HomeRouteActivity? = null
    }

    // The empty filter asks for the full list. Both the refresh and load-more indicators are ended
    // on every reply, whichever one started it. Page 1 replaces the list and later pages append: a
    // refresh that returns 10 items gives 10, and load-more on page 2 that returns 10 more gives
    // 20.
    fun RouteListReuqest() {
        mPresenter?.getRouteList("") {
            freshlayout.finishRefresh()
            freshlayout.finishLoadMore()
            if ((mPresenter!!).noMoreData) {
                freshlayout.finishLoadMoreWithNoMoreData()
            }
            if ((mPresenter!!).page == 1) {
                allRouteList.clear()
            }
            val list = it.data.list.data
            allRouteList.addAll(list)
            all_recyclerview.adapter?.notifyDataSetChanged()
        }
    }

    // With the default of true this is a full refresh; false fetches only the next page.
    fun loadData(isRefresh: Boolean = true) {
        if (!isRefresh) {
            (mPresenter!!).page += 1
            RouteListReuqest()
        } else {
            (mPresenter!!).noMoreData = false
            (mPresenter!!).page = 1
            RouteListReuqest()
            // Whether old recommendations are cleared depends on the presenter's page when the
            // reply arrives.
            mPresenter?.getRouteList("is_recommend") {
                if ((mPresenter!!).page == 1) {
                    recommendedList.clear()
                }
                val list = it.data.list.data
                recommendedList.addAll(list)
                // If the recommended list is empty, the whole section is hidden.
                if (recommendedList.isEmpty())
                    recommended_layout.visibility = View.GONE
                else recommended_layout.visibility = View.VISIBLE
                recommended_recyclerview.adapter?.notifyDataSetChanged()
            }
            // Called only on the refresh path, after both list requests have been sent.
            mPresenter?.start()
        }

    }

    fun init() {
        goods_title.text = application.getString(R.string.travel_trip_text)
        ic_car.visibility = View.GONE
        ic_ret.setOnClickListener {
            PopActivityCollector.back(1)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before any other setup, so code that reads instancet can reach this screen from the
        // start of creation.
        instancet = this
        super.onCreate(savedInstanceState)
        setContentView(R.layout.route_view_home)
        status_view.showLoading()
        init()
        freshlayout.setOnLoadMoreListener {
            loadData(false)
        }
        freshlayout.setOnRefreshListener {
            (mPresenter!!).noMoreData = false
            loadData()
        }
        // 推荐
        recommended_recyclerview.apply {
            adapter =
                RouteListAdapter(R.layout.route_view_list_detail1, recommendedList).apply {
                    setOnItemClickListener { _, _, position ->
                        AppUtils().jumpRouteDetail(context, recommendedList[position].id)
                    }
                }
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        }
        // ALL
        all_recyclerview.apply {
            adapter =
                RouteListAdapter(R.layout.route_view_list_detail2, allRouteList).apply {
                    setOnItemClickListener { _, _, position ->
                        AppUtils().jumpRouteDetail(context, allRouteList[position].id)
                    }
                }
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the lists and the static instance keeps nothing pointing at the destroyed
        // screen.
        recommendedList.clear()
        allRouteList.clear()
        instancet = null
    }
}
