/*
 * Turns each request from the article details page into a call on one of three lazily created task
 * objects, and hands the result to the stored view through a matching setter. Each method takes a
 * string map of request parameters and wraps the reply in an Rcb callback. On success, onNext
 * passes the bean on. Most failures are dropped. Only the detail and article-list requests react
 * to errors: they treat the view as an IArticleDetailsActivity, read its state and drive its
 * status view and refresh layout directly. The view passed to the constructor must therefore be
 * that activity, or those casts throw.
 */
package com.company.makmak.ui.article

import com.company.makmak.R
import com.company.makmak.module.ArticleTask
import com.company.makmak.module.HomeTask
import com.company.makmak.module.MineTask
import com.company.makmak.module.bean.ArticleBean
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class IArticleDetailsPresenter<V : MvpView>(view: IArticleDetailsView) :
    MvpBasePresenter<V>() {
    /**
     * Created on first use, so a presenter that never makes a request builds no task. This one
     * serves the detail, comment, reply, collect and like requests.
     */
    val task: ArticleTask by lazy { ArticleTask() }
    val mTask: HomeTask by lazy { HomeTask() }
    private val mineTask: MineTask by lazy { MineTask() }
    /**
     * Set once from the constructor. Every onNext dereferences it with !!, so it must stay
     * non-null while requests are outstanding.
     */
    var mView: IArticleDetailsView? = null

    init {
        mView = view
    }

    fun getArticleDetail(map: Map<String,String>) {
        task.getArticleDetail(object : Rcb<ArticleBean> {
            override fun onNext(t: ArticleBean) {
                mView!!.setArticleDetail(t)
            }

            override fun onError(msg: String) {
                // A failure swaps in the no-network page only when no detail has been shown yet.
                // Once dataModel is set, a failed reload leaves the screen and its spinners as
                // they are.
                if((mView as IArticleDetailsActivity).dataModel == null) {
                    val statusView =
                        (mView as IArticleDetailsActivity).findViewById<MultipleStatusView>(R.id.status_view)
                    // Retry puts the status view back to loading and starts an automatic refresh
                    // of the layout.
                    statusView.setOnRetryClickListener {
                        statusView.showLoading()
                        (mView as IArticleDetailsActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .autoRefresh()
                    }
                    statusView.showNoNetwork()
                    (mView as IArticleDetailsActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                    (mView as IArticleDetailsActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore()
                }
            }
        },map)
    }
    fun getUserAttentionAddordelete(map: Map<String,String>) {
        mineTask.getUserAttentionAddordelete(object : Rcb<MineArticleBean> {
            override fun onNext(t: MineArticleBean) {
                mView!!.setUserAttentionAddordelete(t)
            }
            override fun onError(msg: String) { }
        },map)
    }

    fun getArticle(map: Map<String,String>) {
        // The page is sent as an Int. It is null when the map has no "page" key, and a non-numeric
        // value makes toInt throw. A missing travel_guide_ids is sent as an empty string.
        mTask.getArticle(object : Rcb<HomeBean> {
            override fun onNext(t: HomeBean) {
                mView!!.setArticleData(t)
            }

            // A map without "page" also differs from "1", so it too lowers articlePage.
            override fun onError(msg: String) {
                // A failed further page is given back, so the next load-more asks for it again.
                if (map["page"] != "1") (mView as IArticleDetailsActivity).articlePage--
                (mView as IArticleDetailsActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishRefresh()
                (mView as IArticleDetailsActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishLoadMore()
            }
        },map["page"]?.toInt(), map["travel_guide_ids"] ?: "")
    }

    fun getArticleCommentAdd(map: Map<String,String>) {
        task.getArticleCommentAdd(object : Rcb<EmptyBean> {
            override fun onNext(t: EmptyBean) {
                mView!!.setArticleCommentAdd(t)
            }
            // On failure the view gets no callback at all, here and in the reply, collect, like
            // and follow requests.
            override fun onError(msg: String) { }
        },map)
    }
    fun getArticleCommentRepliyAdd(map: Map<String,String>){
        task.getArticleCommentRepliyAdd(object : Rcb<EmptyBean>{
            override fun onNext(t: EmptyBean) {
                mView!!.setArticleCommentRepliyAdd(t)
            }

            override fun onError(msg: String) {
            }
        },map)
    }
    fun getCollectAddordelete(map: Map<String,String>) {
        task.getCollectAddordelete(object : Rcb<MineArticleBean> {
            override fun onNext(t: MineArticleBean) {
                mView!!.setCollectAddordelete(t)
            }
            override fun onError(msg: String) { }
        },map)
    }

    fun getArticleLikeAddordelete(map: Map<String,String>) {
        task.getArticleLikeAddordelete(object : Rcb<MineArticleBean> {
            override fun onNext(t: MineArticleBean) {
                mView!!.setCollectAddordelete(t)
            }
            override fun onError(msg: String) { }
        },map)
    }
}
