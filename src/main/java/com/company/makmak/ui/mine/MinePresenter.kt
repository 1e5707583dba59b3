package com.company.makmak.ui.mine

import android.view.View
import com.company.makmak.R
import com.company.makmak.module.ArticleTask
import com.company.makmak.module.HomeTask
import com.company.makmak.module.MineTask
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.bean.MyCollectionBean
import com.company.makmak.module.bean.UserBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.util.AppUtils
import com.company.makmak.widget.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * The error callbacks cast mView to MineFragment, so the view passed in must be a MineFragment or
 * they throw ClassCastException.
 */
class MinePresenter<V : MvpView?>(view: IMineView) : MvpBasePresenter<V>() {
    val mTask: ArticleTask by lazy { ArticleTask() }
    val homeTask: HomeTask by lazy { HomeTask() }
    private val mineTask: MineTask by lazy { MineTask() }
    var mView: IMineView? = view

    override fun start() {
        super.start()
    }

    /**
     * 文章 查询
     */
    fun getArticleMyList(map: Map<String, String>) {
        // A "type" of "1" feeds the notes list and "2" feeds travel. Any other value sends no
        // request.
        if (map.get("type") == "1") {

            mineTask.getArticleMyList(object : Rcb<MineArticleBean> {
                override fun onNext(t: MineArticleBean) {
                    mView!!.setNotesData(t)
                }

                // On failure, both the shared pull-to-refresh and the notes load-more are
                // finished, so neither indicator keeps spinning, and a failed load-more's page is
                // asked for again on the next one.
                override fun onError(msg: String) {
                    (mView as MineFragment).view!!
                        .findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
                    (mView as MineFragment).notesRefreshLayout!!.finishLoadMore()
                    (mView as MineFragment).run { if (notesPage > 1) notesPage -= 1 }
                }
            }, map)

        } else if (map.get("type") == "2") {
            mineTask.getArticleMyList(object : Rcb<MineArticleBean> {
                override fun onNext(t: MineArticleBean) {
                    mView!!.setTravelData(t)
                }

                // Same as the notes branch, but finishes load-more on the travel list instead.
                override fun onError(msg: String) {
                    (mView as MineFragment).view!!
                        .findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
                    (mView as MineFragment).travelRefreshLayout!!.finishLoadMore()
                    (mView as MineFragment).run { if (travelPage > 1) travelPage -= 1 }
                }
            }, map)
        }

    }

    /**
     *收藏 查询
     */
    fun getCollectMyList(map: Map<String, String>) {
        mineTask.getCollectMyList(object : Rcb<MyCollectionBean> {
            override fun onNext(t: MyCollectionBean) {
                mView!!.setArticlesListData(t)
            }

            // On failure, both the shared refresh and the collection load-more are finished, and
            // a failed load-more's page is asked for again on the next one.
            override fun onError(msg: String) {
                (mView as MineFragment).view!!
                    .findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
                (mView as MineFragment).collectionRefreshLayout!!.finishLoadMore()
                (mView as MineFragment).run { if (collectionPage > 1) collectionPage -= 1 }
            }
        }, map)
    }

    /**
     * 个人信息详情 查询
     */
    fun getUserInfo() {
        // Only queries when a token is stored. With a missing or empty token, nothing is sent and
        // the view is left unchanged.
        if (AppUtils().getStringValue("token") != null && AppUtils().getStringValue("token") != "") {
            mineTask.getUserDetail(object : Rcb<UserBean> {
                override fun onNext(t: UserBean) {
                    mView!!.setUserInfoData(t)
                }

                override fun onError(msg: String) {
                    // Every error shows the retry view (BaseTask has already shown a server's
                    // message), so the loading view never stays up.
                    val mStatusView = (mView as MineFragment).view!!
                        .findViewById<MultipleStatusView>(R.id.status_view)

                    // Retry reloads both the user info and the fragment's data via
                    // loadData(1).
                    mStatusView.setOnRetryClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            mStatusView.showLoading()
                            getUserInfo()
                            (mView as MineFragment).loadData(1)
                        }

                    })

                    // The listener is attached before the no-network state is shown, so the
                    // retry button works as soon as it appears.
                    mStatusView.showNoNetwork()
                    (mView as MineFragment).view!!
                        .findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
                }
            })
        }
    }
}
