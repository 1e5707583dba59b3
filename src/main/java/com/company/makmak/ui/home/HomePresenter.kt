/*
 * Loads the home screen: start fires three separate requests through HomeTask for home data,
 * adverts and the article page, and hands each result to the IHomeView given to the constructor.
 * The requests run side by side, so the view's setters may be called in any order. Article paging
 * state lives in page and noMoreData. On failure the code reaches into the view of
 * HomeFragment.instancet for its refresh layout or status view.
 */
package com.company.makmak.ui.home

import android.util.Log
import com.company.makmak.R
import com.company.makmak.module.HomeTask
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 主页逻辑实现层
 */
class HomePresenter<in V : MvpView>(view: IHomeView) : MvpBasePresenter<V>() {

    val mTask by lazy { HomeTask() }

    var mView: IHomeView? = view

    /**
     * Page number sent with each article request; this class reads it but never changes it.
     */
    var page = 1

    /**
     * Set once a response has no next_page_url, meaning the last article page arrived; nothing
     * here resets it.
     */
    var noMoreData = false

    var isRefresh = true

    override fun start() {

        //主页数据
        mTask.getHome(object : Rcb<HomeBean> {
            override fun onNext(t: HomeBean) {
                Log.i("getHomeData", "onNext")
                mView!!.setData(t)
            }

            // setData ends a refresh, so a failure ends it here, unless the page's view is gone.
            override fun onError(msg: String) {
                HomeFragment.instancet?.view?.findViewById<SmartRefreshLayout>(R.id.freshlayout)?.finishRefresh()
            }
        });

        //广告
        mTask.getAdv(object : Rcb<HomeBean> {
            override fun onNext(t: HomeBean) {

                mView!!.setAdvData(t, "Home")

            }

            override fun onError(msg: String) {

            }
        }, 1);

        getArticle()

    }

    /**
     * 获取资讯
     */
    fun getArticle() {

        mTask.getArticle(object : Rcb<HomeBean> {
            override fun onNext(t: HomeBean) {
                // A null next page URL marks the end of the list, and the flag is set before
                // setArticleData is called.
                if (t.data.next_page_url == null) {
                    noMoreData = true;
                }
                mView!!.setArticleData(t)
            }

            override fun onError(msg: String) {
                // Every error (no network, or the server's, which BaseTask has toasted) shows the
                // retry view, unless the page's view is already gone.
                if (HomeFragment.instancet?.view != null) {
                    val statusView = HomeFragment.instancet!!.view!!
                        .findViewById<MultipleStatusView>(R.id.status_view)
                    // Retry puts the status view back into loading and asks the fragment to load
                    // again with true.
                    statusView.setOnRetryClickListener {
                        statusView.showLoading();
                        HomeFragment.instancet!!.loadData(true);
                    }
                    statusView.showNoNetwork()
                }
            }
        }, page);
    }

}
