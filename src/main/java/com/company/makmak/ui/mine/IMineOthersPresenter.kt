/*
 * Fetches another user's public profile, their note and travel article lists and their
 * collections, and follows or unfollows them, forwarding each result to an IMineOthersView. Every
 * list failure requires the view to be an IMineOthersActivity. On such a failure it finishes the
 * shared refreshLayout and the matching list's load-more, then steps that list's page counter
 * back. The activity owns the paging state, and this presenter only corrects it on error.
 */
package com.company.makmak.ui.mine

import android.view.View
import com.company.makmak.R
import com.company.makmak.module.MineTask
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.bean.MyCollectionBean
import com.company.makmak.module.bean.UserBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class IMineOthersPresenter<V : MvpView> constructor(view : IMineOthersView) : MvpBasePresenter<V>() {
    var mView : IMineOthersView? = view
    val mineTask by lazy { MineTask() }

    /**
     * Chooses the list by map["type"]: "1" fills notes, "2" fills travel, and any other value or a
     * missing key sends no request.
     */
    fun getArticleVisitorList(map : Map<String,String>){
        if (map["type"]=="1"){
            mineTask.getArticleVisitorList(object :Rcb<MineArticleBean>{
                override fun onNext(t: MineArticleBean) {
                    mView!!.setNotesData(t)
                }

                override fun onError(msg: String) {
                    var activity = mView as IMineOthersActivity
                    var layout =  activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    // Both the outer refresh and the notes list's own load-more are finished, so
                    // neither stays active after a failure; a failed load-more's page is asked for
                    // again on the next one.
                    layout.finishRefresh()
                    activity.notesRefreshLayout!!.finishLoadMore()
                    if (activity.notesPage > 1) activity.notesPage -= 1
                }
            },map)
        }else if (map["type"]=="2"){
            mineTask.getArticleVisitorList(object :Rcb<MineArticleBean>{
                override fun onNext(t: MineArticleBean) {
                    mView!!.setTravelData(t)
                }

                // Mirrors the notes branch with the travel list and travelPage. The page never
                // drops below 1, so a failed page 3 becomes 2 while a failed page 1 stays 1.
                override fun onError(msg: String) {
                    var activity = mView as IMineOthersActivity
                    var layout =  activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    layout.finishRefresh()
                    activity.traverRefreshLayout!!.finishLoadMore()
                    if (activity.travelPage > 1) activity.travelPage -= 1
                }
            },map)
        }
    }

    fun getCollectVisitorList(map : Map<String,String>){
        mineTask.getCollectVisitorList(object :Rcb<MyCollectionBean>{
            override fun onNext(t: MyCollectionBean) {
                mView!!.setArticlesListData(t)
            }

            // Same rollback as the article lists, applied to the collection list and
            // collectionPage.
            override fun onError(msg: String) {
                var activity = mView as IMineOthersActivity
                var layout =  activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                layout.finishRefresh()
                activity.collectionRefreshLayout!!.finishLoadMore()
                if (activity.collectionPage > 1) activity.collectionPage -= 1
            }
        },map)
    }

    fun getVisitorUserHome(map : Map<String,String>){
        mineTask.getVisitorUserHome(object :Rcb<UserBean>{
            override fun onNext(t: UserBean) {
                mView!!.setUserInfoData(t)
            }

            // The retry reuses the same map, so it repeats the identical request. The refresh is
            // also finished, so a pull-to-refresh that failed here does not keep spinning.
            override fun onError(msg: String) {
                var activity = mView as IMineOthersActivity
                var mStatusLayoutManager = activity.findViewById<MultipleStatusView>(R.id.status_view)
                mStatusLayoutManager.setOnRetryClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mStatusLayoutManager.showLoading()
                        getVisitorUserHome(map)
                    }

                })
                mStatusLayoutManager.showNoNetwork()
                var layout =  activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                layout.finishRefresh()
            }
        },map)
    }

    /**
     * Reports only whether the call succeeded: any response, whatever its content, gives true, and
     * any error gives false.
     */
    fun getUserAttentionAddordelete(map : Map<String,String>){
        mineTask.getUserAttentionAddordelete(object :Rcb<MineArticleBean>{
            override fun onNext(t: MineArticleBean) {
                mView!!.setUserAttentionAddordelete(true)
            }

            override fun onError(msg: String) {
                mView!!.setUserAttentionAddordelete(false)
            }
        },map)
    }

}
