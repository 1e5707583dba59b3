/*
 * Passes the tag search parameters from the view to ArticleTask.getArticleTagName. When the
 * request returns, the presenter hands the ReleaseBean back to the view held in mView through
 * setArticleTagName. The view given to the constructor is stored directly in mView, so results
 * always go back to the activity that created this presenter.
 */
package com.company.makmak.ui.release

import com.company.makmak.module.ArticleTask
import com.company.makmak.module.HomeTask
import com.company.makmak.module.MineTask
import com.company.makmak.module.bean.ReleaseBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb

class IReleaseTitlePresenter<V : MvpView>(view: IReleaseTitleView):MvpBasePresenter<V>()  {

    private val task: ArticleTask by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {ArticleTask()}
    private val mineTask: MineTask by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MineTask() }
    val mTask: HomeTask by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HomeTask() }
    var mView: IReleaseTitleView? = view

    /**
     * The map carries the "keyword" and "page" strings built by the activity's loadData.
     */
    fun getArticleTagName(map: Map<String, String>){
        task.getArticleTagName(object : Rcb<ReleaseBean>{
            override fun onError(msg: String) {
            }

            override fun onNext(t: ReleaseBean) {
                mView!!.setArticleTagName(t)
            }
        },map)
    }
}
