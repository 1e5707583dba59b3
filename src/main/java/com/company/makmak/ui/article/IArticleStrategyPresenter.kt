/*
 * Loads one page of strategy articles through HomeTask and hands the result to the view. On
 * failure it treats the view as IArticleStrategyActivity: if the list is still empty it shows a
 * no-network state whose retry restarts the refresh, and in every failure case it stops refresh
 * and load-more.
 */
package com.company.makmak.ui.article

import android.view.View
import com.company.makmak.R
import com.company.makmak.module.HomeTask
import com.company.makmak.module.MineTask
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class IArticleStrategyPresenter<V : MvpView>(view: IArticleStrategyView) :
    MvpBasePresenter<V>() {

    private val mineTask by lazy { MineTask() }

    val homeTask by lazy { HomeTask() }
    /**
     * Set once from the constructor. The callbacks force-unwrap it, and the error path casts it to
     * IArticleStrategyActivity, so any other view type throws ClassCastException there.
     */
    var mView: IArticleStrategyView?

    init {
        mView = view
    }

    val mTask by lazy { HomeTask() }


    /**
     * The "page" and "introduction" values are parsed with toInt(). A missing key sends null, and
     * a non-numeric value throws NumberFormatException before the request is made.
     */
    fun getArticle(map: Map<String, String>) {
        homeTask.getArticle(object : Rcb<HomeBean> {
            override fun onNext(t: HomeBean) {
                mView!!.setArticle(t)
            }


            override fun onError(msg: String) {
                // The status overlay is used only when nothing is listed yet, so a failed later
                // page leaves the items already shown.
                if ((mView as IArticleStrategyActivity).dataArray.size == 0) {
                    val view =  (mView as IArticleStrategyActivity).findViewById<MultipleStatusView>(R.id.status_view)
                    view.setOnRetryClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            // Retry shows the loading state and starts the refresh layout's
                            // automatic refresh.
                            view.showLoading()
                            (mView as IArticleStrategyActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                        }

                    })  //点击重试
                    view.showNoNetwork()
                }
                // Both refresh and load-more are finished so neither indicator keeps spinning, and
                // a failed further page is given back so the next load-more asks for it again.
                if (map["page"] != "1") (mView as IArticleStrategyActivity).page--
                (mView as IArticleStrategyActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                (mView as IArticleStrategyActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
        }, map["page"]?.toInt(), "", map["introduction"]?.toInt())
    }
}
