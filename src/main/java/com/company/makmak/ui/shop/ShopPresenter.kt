package com.company.makmak.ui.shop

import com.company.makmak.R
import com.company.makmak.module.BaseTask
import com.company.makmak.module.HomeTask
import com.company.makmak.module.ShopTask
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView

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
        // Otherwise only the next recommended page is requested.
        if (isRefresh) {
            homeTask.getAdv(object : Rcb<HomeBean> {
                override fun onNext(t: HomeBean) {
                    mView!!.setAdvData(t,"Shop")
                }

                override fun onError(msg: String) {
                }
            },2)

            //获取分类
            mTask.getShopCategory(object : Rcb<ShopBean> {
                override fun onNext(t: ShopBean) {
                    mView!!.setShopCategoryData(t)
                }

                override fun onError(msg: String) {
                }
            })

            //热门获取
            mTask.getShopFilter(object : Rcb<ShopBean> {
                override fun onNext(t: ShopBean) {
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
                // A null next_page_url marks the last page. Nothing in this presenter sets
                // noMoreData back to false.
                if (t.data.list.next_page_url == null) {
                    noMoreData = true
                }
                mView!!.setShopFilterTjData(t)
            }

            override fun onError(msg: String) {
                // Only the no-network error shows the status view with a retry. Any other error is
                // ignored.
                if (msg == BaseTask.noNetwork) {
                    val statusView: MultipleStatusView = ShopFragment.instancet!!.view!!.findViewById(R.id.status_view)
                    statusView.setOnRetryClickListener {
                        statusView.showLoading()
                        ShopFragment.instancet!!.loadData(true)
                    }
                    statusView.showNoNetwork()
                }
            }
        },"is_recommend",1,page)
    }

      fun getCarCount(call: (bean : ShopBean) -> Unit) {
        mTask.getCarGoodsCount(object : Rcb<ShopBean> {
            override fun onNext(t: ShopBean) {
                call(t)
            }

            override fun onError(msg: String) {
            }
        })
    }
}
