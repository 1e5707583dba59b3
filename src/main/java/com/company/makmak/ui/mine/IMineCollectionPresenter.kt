/*
 * Fetches one page of the user's collected content through MineTask and routes the result by the
 * map's "tb" value, which picks one of four kinds: articles, city guides, items or travel guides.
 * Each kind gets its own Rcb callback. Success hands the MyCollectionBean to the matching setter
 * on IMineCollectionView. Failure stops the shared SmartRefreshLayout and steps back that kind's
 * page counter on IMineCollectionActivity. The view is stored in mView at construction, and every
 * callback dereferences it, so it must still be set when a reply arrives.
 */
package com.company.makmak.ui.mine

import com.company.makmak.R
import com.company.makmak.module.MineTask
import com.company.makmak.module.bean.MyCollectionBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class IMineCollectionPresenter<V: MvpView>(view: IMineCollectionView) : MvpBasePresenter<V>()  {

   /**
    * Created on the first request and reused for all later ones.
    */
   private val mineTask: MineTask by lazy {
        MineTask()
    }

    var mView: IMineCollectionView? = null

    init {
        this.mView = view
    }

    /**
     * The whole map is passed on to MineTask as the request, and only "tb" is read here. If "tb"
     * is missing or is none of the four values, no request is sent and nothing is called on the
     * view.
     */
    fun getCollectMyList(map: Map<String,String>){
        if (map["tb"] == "articles") {
            mineTask.getCollectMyList(object : Rcb<MyCollectionBean> {
                override fun onNext(t: MyCollectionBean) {
                    mView!!.setArticlesListData(t)
                }

                // The failure cannot tell a pull-to-refresh from a load-more, so it ends both;
                // a failed load-more's page is asked for again on the next one.
                // This requires mView to be an IMineCollectionActivity whose layout holds
                // R.id.refreshLayout.
                override fun onError(msg: String) {
                    (mView as IMineCollectionActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
                    (mView as IMineCollectionActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore()
                    (mView as IMineCollectionActivity).run { if (articlePage > 1) articlePage -= 1 }
                }

            }, map)
        } else if (map["tb"] == "city_guides") {
            mineTask.getCollectMyList(object : Rcb<MyCollectionBean> {
                override fun onNext(t: MyCollectionBean) {
                    mView!!.setGuidesListData(t)
                }

                // Same recovery as the articles branch, but it rolls back guidesPage: a guidesPage
                // of 3 drops to 2, while 1 stays 1.
                override fun onError(msg: String) {
                    (mView as IMineCollectionActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
                    (mView as IMineCollectionActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore()
                    (mView as IMineCollectionActivity).run { if (guidesPage > 1) guidesPage -= 1 }
                }

            }, map)
        } else if (map["tb"] == "items") {
            mineTask.getCollectMyList(object : Rcb<MyCollectionBean> {
                override fun onNext(t: MyCollectionBean) {
                    mView!!.setItemsListData(t)
                }

                // Rolls back goodsPage, the counter kept for "items", in the same way.
                override fun onError(msg: String) {
                    (mView as IMineCollectionActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
                    (mView as IMineCollectionActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore()
                    (mView as IMineCollectionActivity).run { if (goodsPage > 1) goodsPage -= 1 }
                }

            }, map)
        } else if (map["tb"] == "travel_guides") {
            mineTask.getCollectMyList(object : Rcb<MyCollectionBean> {
                override fun onNext(t: MyCollectionBean) {
                    mView!!.setSpotsListData(t)
                }

                // Rolls back spotsPage, the counter kept for "travel_guides".
                override fun onError(msg: String) {
                    (mView as IMineCollectionActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
                    (mView as IMineCollectionActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore()
                    (mView as IMineCollectionActivity).run { if (spotsPage > 1) spotsPage -= 1 }
                }

            }, map)
        }
    }
}
