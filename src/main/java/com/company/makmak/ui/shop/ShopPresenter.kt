package com.company.makmak.ui.shop

import com.company.makmak.R
import com.company.makmak.module.HomeTask
import com.company.makmak.module.ShopTask
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView
import kotlinx.android.synthetic.main.shop_fragment.*

/**
 * Drives the shop screen. isRefresh decides whether a call to start reloads every section or only
 * the recommended list.
 */
class ShopPresenter<V : MvpView?>(view: IShopView) : MvpBasePresenter<V>() {

    var isRefresh = true
    var noMoreData = false
    var page = 1

    val mTask: ShopTask by lazy {
        ShopTask()
    }
    val homeTask: HomeTask by lazy {
        HomeTask()
    }

    var mView: IShopView? = view

    override fun start() {
        // A refresh also fetches the adverts (position 2), the categories and the hot list.
        // Otherwise only the next recommended page is requested. A reply that comes after the
        // fragment's view is gone is dropped.
        if (isRefresh) {
            homeTask.getAdv(object : Rcb<HomeBean> {
                override fun onNext(t: HomeBean) {
                    if (ShopFragment.instancet?.view == null) return
                    mView!!.setAdvData(t,"Shop")
                }

                // The adverts are what switch the screen to its content, so a failure shows the
                // retry view as the recommended list's does.
                override fun onError(msg: String) {
                    if (ShopFragment.instancet?.view == null) return
                    val statusView: MultipleStatusView = ShopFragment.instancet!!.view!!.findViewById(R.id.status_view)
                    statusView.setOnRetryClickListener {
                        statusView.showLoading()
                        ShopFragment.instancet!!.loadData(true)
                    }
                    statusView.showNoNetwork()
                }
            },2)

            //获取分类
            mTask.getShopCategory(object : Rcb<ShopBean> {
                override fun onNext(t: ShopBean) {
                    if (ShopFragment.instancet?.view == null) return
                    mView!!.setShopCategoryData(t)
                }

                override fun onError(msg: String) {
                }
            })

            //热门获取
            mTask.getShopFilter(object : Rcb<ShopBean> {
                override fun onNext(t: ShopBean) {
                    if (ShopFragment.instancet?.view == null) return
                    mView!!.setShopFilterData(t)
                }

                override fun onError(msg: String) {
                }
            },"is_hot",1)

            getShopFilter()

        } else {

            getShopFilter()
        }
    }

    fun getShopFilter(){
        mTask.getShopFilter(object : Rcb<ShopBean>{
            override fun onNext(t: ShopBean) {
                if (ShopFragment.instancet?.view == null) return
                // A null next_page_url marks the last page. Nothing in this presenter sets
                // noMoreData back to false.
                if (t.data.list.next_page_url == null) {
                    noMoreData = true
                }
                mView!!.setShopFilterTjData(t)
            }

            override fun onError(msg: String) {
                // Every error ends a refresh or load-more that was under way and shows the status
                // view with a retry, which reloads from page 1.
                if (ShopFragment.instancet?.view == null) return
                ShopFragment.instancet!!.freshlayout.finishRefresh()
                ShopFragment.instancet!!.freshlayout.finishLoadMore()
                val statusView: MultipleStatusView = ShopFragment.instancet!!.view!!.findViewById(R.id.status_view)
                statusView.setOnRetryClickListener {
                    statusView.showLoading()
                    ShopFragment.instancet!!.loadData(true)
                }
                statusView.showNoNetwork()
            }
        },"is_recommend",1,page)
    }

      fun getCarCount(call: (bean : ShopBean) -> Unit) {
        mTask.getCarGoodsCount(object : Rcb<ShopBean> {
            override fun onNext(t: ShopBean) {
                if (ShopFragment.instancet?.view == null) return
                call(t)
            }

            override fun onError(msg: String) {
            }
        })
    }
}
