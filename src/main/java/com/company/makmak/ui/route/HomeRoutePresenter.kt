package com.company.makmak.ui.route

import android.view.View
import com.company.makmak.R
import com.company.makmak.module.HomeTask
import com.company.makmak.module.RouteTask
import com.company.makmak.module.bean.AdvList
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.routebean.RouteBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.ui.order.EmptyView
import com.company.makmak.util.AppUtils
import com.company.makmak.util.ImageLoader
import com.company.makmak.widget.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

class HomeRoutePresenter<V : MvpView> (view: EmptyView) : MvpBasePresenter<V>() {

    val homeTask: HomeTask by lazy {
        HomeTask()
    }
    val mTask: RouteTask by lazy {
        RouteTask()
    }
    var isRefresh = true

    override fun start() {
        homeTask.getAdv(object : Rcb<HomeBean> {
            override fun onNext(t: HomeBean) {

                // A response that comes after the screen has closed finds no instancet and is
                // dropped.
                val banner = HomeRouteActivity.instancet?.findViewById<Banner<AdvList, BannerImageAdapter<AdvList>>>(R.id.banner) ?: return
                // An empty ad list hides the banner and leaves the status view as it was.
                if (t.data.adv.isEmpty()) {
                    banner.visibility = View.GONE
                } else {
                    banner.visibility = View.VISIBLE
                    HomeRouteActivity.instancet!!.findViewById<MultipleStatusView>(R.id.status_view)
                            .showContent()

                    //设置适配器
                    banner.setAdapter(object : BannerImageAdapter<AdvList>(t.data.adv) {
                        override fun onBindView(holder: BannerImageHolder, data: AdvList,
                                                position: Int, size: Int) {
                            ImageLoader.loadImageView(holder.itemView.context, data.picture,
                                    holder.imageView)
                        }
                    })
                            .addBannerLifecycleObserver(HomeRouteActivity.instancet!!)//添加生命周期观察者
                            .setIndicator(CircleIndicator(banner.context))
                    banner.setOnBannerListener(object : OnBannerListener<AdvList> {
                        override fun OnBannerClick(data: AdvList, position: Int) {
                            AppUtils().onBannerListener(banner.context, data, position)
                        }

                    })
                }
                // The adapter is null only if no non-empty ad list has arrived yet.
                if (banner.adapter != null) {
                    (banner.adapter as BannerImageAdapter<*>).notifyDataSetChanged()
                }
            }

            override fun onError(msg: String) {
            }

        }, 4)
    }

    /**
     * Sends the current page as is; this method never advances it, and a failed load-more of the
     * full list takes it back by one.
     */
    fun getRouteList(field: String = "", call: (RouteBean) -> Unit) {

        mTask.getRouteList(object : Rcb<RouteBean> {
            override fun onNext(t: RouteBean) {


                HomeRouteActivity.instancet?.findViewById<MultipleStatusView>(R.id.status_view)
                        ?.showContent()
                // Only the full list pages, so only its last page turns this flag true; a refresh
                // clears it.
                if (field.isEmpty() && t.data.list.next_page_url == null) {
                    noMoreData = true
                }

                call(t)

            }


            override fun onError(msg: String) {

                // Every error shows the retry view and ends the refresh or load-more; a failed
                // load-more gives its page back. An error after the screen has closed is dropped.
                val activity = HomeRouteActivity.instancet ?: return
                val view = activity.findViewById<MultipleStatusView>(R.id.status_view)
                // Retry shows the loading state first, then asks the activity to reload.
                view.setOnRetryClickListener {
                    view.showLoading()
                    HomeRouteActivity.instancet?.loadData()
                }
                view.showNoNetwork()
                activity.findViewById<SmartRefreshLayout>(R.id.freshlayout).finishRefresh()
                activity.findViewById<SmartRefreshLayout>(R.id.freshlayout).finishLoadMore()
                if (field.isEmpty() && page > 1) page -= 1

            }

        }, field, page,)
    }

    /**
     * Pages are numbered from 1.
     */
    var page = 1
    var noMoreData = false

}
