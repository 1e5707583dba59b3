/*
 * Presenter for the spot details screen. Each public method hands a parameter map to one lazily
 * created task object, and on success passes the bean to the matching ISpotsDetailsView setter.
 * When the first two requests fail, the code casts the view to ISpotsDetailsActivity and works
 * directly on that activity's status view, refresh layout and page counter. Because of this cast,
 * the view passed in must be that activity.
 */
package com.company.makmak.ui.spots

import com.company.makmak.R
import com.company.makmak.module.ArticleTask
import com.company.makmak.module.HomeTask
import com.company.makmak.module.SpotsTask
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.bean.SpotsBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ISpotsDetailsPresenter<V : MvpView>(view: ISpotsDetailsView) : MvpBasePresenter<V>() {
    val articleTask: ArticleTask by lazy { ArticleTask() }
    val task: SpotsTask by lazy { SpotsTask() }
    val mTask: HomeTask by lazy { HomeTask() }

    /**
     * Taken straight from the constructor argument. Every callback reads it with !! or an
     * unchecked cast, so a null here would throw when a result arrives.
     */
    var mView: ISpotsDetailsView? = view


    //获取景点详情
    fun getTravelDetail(map: Map<String, String>) {
        task.getTravelDetail(object : Rcb<SpotsBean> {
            override fun onNext(t: SpotsBean) {
                mView!!.setTravelDetail(t)
            }

            override fun onError(msg: String) {
                (mView as ISpotsDetailsActivity).findViewById<MultipleStatusView>(R.id.status_view)
                        .run {
                            // Retry shows loading again, asks for the detail again, then autoRefresh
                            // runs the refresh listener the activity has set.
                            setOnRetryClickListener(onRetryClickListener = {
                                showLoading()
                                getTravelDetail(map)
                                (mView as ISpotsDetailsActivity).findViewById<SmartRefreshLayout>(
                                        R.id.refreshLayout
                                ).autoRefresh()
                            })
                            // The no-network state is shown after the retry listener is
                            // registered, so retry works from that screen. Both refresh indicators
                            // are then stopped, whichever one was running.
                            showNoNetwork()
                            (mView as ISpotsDetailsActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .finishRefresh()
                            (mView as ISpotsDetailsActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .finishLoadMore()
                        }
            }
        }, map = map)
    }

    //获取文章
    fun getArticle(map: Map<String, String>) {
        // The page string is parsed with toInt, so a non-numeric value throws. A missing page is
        // passed as null, and missing ids are passed as an empty string.
        mTask.getArticle(object : Rcb<HomeBean> {
            override fun onNext(t: HomeBean) {
                mView!!.setArticleData(t)
            }

            // A failure here only stops the indicators, and gives a failed load-more's page back,
            // leaving the status view unchanged.
            override fun onError(msg: String) {
                (mView as ISpotsDetailsActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                (mView as ISpotsDetailsActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore()
                // Example: a load-more that raised page to 3 fails, so page goes back to 2 and the
                // next load-more asks for page 3 again. A page of 1 is never lowered.
                if ((mView as ISpotsDetailsActivity).page > 1) (mView as ISpotsDetailsActivity).page -= 1

            }
        }, page = map["page"]?.toInt(), travel_guide_ids = map["travel_guide_ids"] ?: "")
    }


    fun getCollectAddordelete(map: Map<String, String>) {
        articleTask.getCollectAddordelete(
                object : Rcb<MineArticleBean> {
                    override fun onNext(t: MineArticleBean) {
                        mView!!.setCollectAddordelete(t)
                    }

                    // Errors are ignored, so a failed collect toggle leaves the view unchanged.
                    override fun onError(msg: String) {
                    }
                }, map = map
        )
    }

}
