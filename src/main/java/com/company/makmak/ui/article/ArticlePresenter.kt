/*
 * Loads the article screen by issuing three requests, each with its own callback: an ad request, a
 * paged article request and an unpaged hot-list request. Successes reach the view only through
 * IArticleView. Failures reach into ArticleFragment for its lists, page counter, status view and
 * refresh layout. The no-network page appears only while both lists are empty, and its retry
 * restarts paging from the first page.
 */
package com.company.makmak.ui.article

import android.view.View
import com.company.makmak.R
import com.company.makmak.module.ArticleTask
import com.company.makmak.module.HomeTask
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ArticlePresenter<V : MvpView>(view: IArticleView) : MvpBasePresenter<V>() {
    val mTask: ArticleTask by lazy {
        ArticleTask()
    }
    val homeTask: HomeTask by lazy {
        HomeTask()
    }

    /**
     * Every callback dereferences this with !!, and the error paths cast it to ArticleFragment and
     * use its created view, so it must stay non-null and be that fragment while requests run.
     */
    var mView: IArticleView? = view

    fun getArticleListData(page: Int) {
        // The ad request ignores errors, so a failed ad neither shows the no-network page nor ends
        // a spinner.
        homeTask.getAdv(object : Rcb<HomeBean> {
            override fun onNext(t: HomeBean) {
                mView!!.setAdvData(t, "Article")
            }

            override fun onError(msg: String) {

            }

        }, 3)

        // Only this request carries the page, so only its failure steps the counter back: a failed
        // page 3 leaves page at 2, while page 1 is never lowered.
        homeTask.getArticle(object : Rcb<HomeBean> {
            override fun onNext(t: HomeBean) {
                    mView!!.setArticleData(t)
            }

            override fun onError(msg: String) {
                // Only show the no-network state when nothing has been loaded yet
                if ((mView as ArticleFragment).hotDataArray.size==0){
                if ((mView as ArticleFragment).articleDataArray.size==0){
                    val multipleStatusView = (mView as ArticleFragment).view!!.findViewById<MultipleStatusView>(R.id.status_view)
                    multipleStatusView.setOnRetryClickListener(View.OnClickListener {
                        // Retry starts over whatever page failed; a failure while the fragment was
                        // on page 4 reloads page 1.
                        multipleStatusView.showLoading()
                        (mView as ArticleFragment).page = 1
                        (mView as ArticleFragment).loadData()
                    })
                    multipleStatusView.showNoNetwork()
                }
            }
                // Both refresh and load-more are finished because the failing call may have
                // started from either gesture. Otherwise its spinner keeps running. A failed
                // further page is given back, so the next load-more asks for it again.
                if (page > 1) (mView as ArticleFragment).page--
                (mView as ArticleFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                (mView as ArticleFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }

        }, page)

        // The hot-list request sends no page, so its failure finishes both spinners but leaves the
        // page counter alone.
        homeTask.getArticle(object : Rcb<HomeBean> {
            override fun onNext(t: HomeBean) {
                mView!!.setHotData(t)
            }

            override fun onError(msg: String) {
                // Only show the no-network state when nothing has been loaded yet
                if ((mView as ArticleFragment).hotDataArray.size==0){
                if ((mView as ArticleFragment).articleDataArray.size==0){
                    val multipleStatusView = (mView as ArticleFragment).view!!.findViewById<MultipleStatusView>(R.id.status_view)
                    multipleStatusView.setOnRetryClickListener(View.OnClickListener {
                        multipleStatusView.showLoading()
                        (mView as ArticleFragment).page = 1
                        (mView as ArticleFragment).loadData()
                    })
                    multipleStatusView.showNoNetwork()
                }
            }
                (mView as ArticleFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                (mView as ArticleFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
        })
    }
}
