/*
 * Fetches the search screen's categories and pages of goods, and the cart count, handing each
 * reply to IShopSearchView or a caller's lambda. start() loads the categories only while isRefresh
 * is true. getShopCategoryList() sends the keyword, category id and current page, and sets
 * noMoreData when the reply has no next page. Paging state lives in public vars that this class
 * never advances, so callers must set page before asking again. Load errors show the retry view on
 * ISearchActivity.instancet and are dropped when it is null.
 */
package com.company.makmak.ui.shop

import com.company.makmak.R
import com.company.makmak.module.ShopTask
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView

class IShopSearchPresenter<V : MvpView>(view: IShopSearchView) : MvpBasePresenter<V>() {
    var mView: IShopSearchView? = view
    val mTask: ShopTask by lazy { ShopTask() }
    var noMoreData = false
    var isRefresh = true
    /**
     * Starts at 1 and is sent unchanged with every list request.
     */
    var page =1
    override fun start() {
        if(isRefresh)getShopFilter()
    }


    fun getShopFilter() {
        mTask.getShopCategory(object : Rcb<ShopBean> {
            override fun onNext(t: ShopBean) {
                mView!!.setShopCategoryData(t)
            }

            // The goods are asked for only once the categories are in, so a failure here gets
            // the retry view, which runs start() again.
            override fun onError(msg: String) {
                val activity = ISearchActivity.instancet ?: return
                val status_view = activity.findViewById<MultipleStatusView>(R.id.status_view)
                status_view.setOnRetryClickListener {
                    status_view.showLoading()
                    start()
                }
                status_view.showNoNetwork()
            }
        })
    }

    /**
     * The task takes keyWord before cat_id, the reverse of this method's own parameter order.
     */
    fun getShopCategoryList(cat_id:String="",keyWord:String="") {
        mTask.getShopCategoryList(object : Rcb<ShopBean> {
            override fun onNext(t: ShopBean) {
                // A null next_page_url marks the last page; the flag then stays true, as nothing
                // in this class resets it.
                if(t.data.list.next_page_url==null){
                    noMoreData=true
                }
                mView!!.setShopFilterTjData(t)
            }

            override fun onError(msg: String) {
                // Every error gets a retry, which asks for the same page again; a reply that comes
                // after the screen is gone is dropped.
                val activity = ISearchActivity.instancet ?: return
                val status_view = activity.findViewById<MultipleStatusView>(R.id.status_view)
                status_view.setOnRetryClickListener {
                    status_view.showLoading()
                    getShopCategoryList(cat_id, keyWord)
                }
                status_view.showNoNetwork()
            }
        },keyWord,cat_id, page)
    }

    //获取购物车数量
    fun getCarCount(call:(t: ShopBean) ->Unit) {
        // The count goes straight to the caller's lambda, which never runs when the request fails.
        mTask.getCarGoodsCount(object : Rcb<ShopBean> {
            override fun onNext(t: ShopBean) {
                call(t)
            }

            override fun onError(msg: String) {

            }
        })
    }
}
