/*
 * Runs a comment screen's network calls: each public method forwards a request map to ArticleTask
 * and passes the returned bean to the matching IArticleCommentsAllView setter. The comment-list
 * and comment-detail loaders share one failure routine. It reads the page from the request map and
 * reaches into IArticleCommentsAllActivity for its comment list, page counter, status view and
 * refresh layout. Reply and like requests act only on success, and their failures are dropped.
 */
package com.company.makmak.ui.article

import android.view.View
import com.company.makmak.R
import com.company.makmak.module.ArticleTask
import com.company.makmak.module.bean.ArticleBean
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class IArticleCommentsAllPresenter<V : MvpView>(view: IArticleCommentsAllView) : MvpBasePresenter<V>() {
    val task: ArticleTask by lazy {
        ArticleTask()
    }

    /**
     * Every success callback dereferences this with !!, and the list loaders' error paths cast it
     * to IArticleCommentsAllActivity, so it must stay non-null and be that activity while requests
     * run.
     */
    var mView: IArticleCommentsAllView? = view

    /**
     * The map is sent as is and read again on failure. Its page entry is compared as a string, so
     * only exactly "1" counts as the first page; "2", or a map with no page key, makes a failure
     * lower the activity's page by one.
     */
    fun getArticleCommentAll(map:Map<String,String>) {
        task.getArticleCommentAll(object : Rcb<ArticleBean> {
            override fun onNext(t: ArticleBean) {
                mView!!.setArticleCommentAll(t)
            }

            override fun onError(msg: String) {
                // Only show the no-network state when no comments have been loaded yet
                if ((mView as IArticleCommentsAllActivity).commentDataArray.size==0){
                    val multipleStatusView = (mView as IArticleCommentsAllActivity).findViewById<MultipleStatusView>(R.id.status_view)
                    multipleStatusView.setOnRetryClickListener(View.OnClickListener {
                        // Retry resets the activity to page 1 before reloading, so a failure after
                        // paging to page 5 restarts the list from its top.
                        multipleStatusView.showLoading()
                        (mView as IArticleCommentsAllActivity).page = 1
                        (mView as IArticleCommentsAllActivity).loadData()
                    })
                    multipleStatusView.showNoNetwork()
                }
                // Both refresh and load-more are finished so that neither spinner stays running
                // after a failure; a failed further page is given back, so the next load-more
                // asks for it again.
                if (map["page"] != "1") (mView as IArticleCommentsAllActivity).page--
                (mView as IArticleCommentsAllActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                (mView as IArticleCommentsAllActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }

        },map)
    }

    /**
     * Detail results go to their own setter, but failures use the list routine, so a failed detail
     * request can also show the no-network page and lower the same page counter.
     */
    fun getArticleCommentDetail(map:Map<String,String>) {
        task.getArticleCommentDetail(object : Rcb<ArticleBean> {
            override fun onNext(t: ArticleBean) {
                mView!!.setArticleCommentDetail(t)
            }

            override fun onError(msg: String) {
                // Only show the no-network state when no comments have been loaded yet
                if ((mView as IArticleCommentsAllActivity).commentDataArray.size==0){
                    val multipleStatusView = (mView as IArticleCommentsAllActivity).findViewById<MultipleStatusView>(R.id.status_view)
                    multipleStatusView.setOnRetryClickListener(View.OnClickListener {
                        multipleStatusView.showLoading()
                        (mView as IArticleCommentsAllActivity).page = 1
                        (mView as IArticleCommentsAllActivity).loadData()
                    })
                    multipleStatusView.showNoNetwork()
                }
                if (map["page"] != "1") (mView as IArticleCommentsAllActivity).page--
                (mView as IArticleCommentsAllActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                (mView as IArticleCommentsAllActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }

        },map)
    }

    /**
     * Reply failures are swallowed: nothing is shown and no spinner is finished.
     */
    fun getArticleCommentRepliyAdd(map:Map<String,String>) {
        task.getArticleCommentRepliyAdd(object : Rcb<EmptyBean> {
            override fun onNext(t: EmptyBean) {
                mView!!.setArticleCommentRepliyAdd(t)
            }

            override fun onError(msg: String) {
            }

        },map)
    }
    /**
     * Like requests follow the same pattern; the result arrives as a MineArticleBean, and failures
     * leave the view untouched.
     */
    fun getArticleLikeAddordelete(map:Map<String,String>) {
        task.getArticleLikeAddordelete(object : Rcb<MineArticleBean> {
            override fun onNext(t: MineArticleBean) {
                mView!!.setArticleLikeAddordelete(t)
            }

            override fun onError(msg: String) {
            }

        },map)
    }
}
