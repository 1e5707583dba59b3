/*
 * Presenter that requests the collection list through MineTask, passing the caller's query map
 * along with a callback.
 */
package com.company.makmak.ui.mine

import com.company.makmak.module.MineTask
import com.company.makmak.module.bean.MyCollectionBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb

class IMineSetPresenter<V : MvpView?>(view: IMineSetView) : MvpBasePresenter<V>() {
    /**
     * Created on first access, so no MineTask exists until getCollectMyList first runs.
     */
    private val mineTask: MineTask by lazy { MineTask() }
    var mView: IMineSetView? = view

    /**
     *收藏 查询
     */
    fun getCollectMyList(map: Map<String, String>) {
        mineTask.getCollectMyList(object : Rcb<MyCollectionBean> {
            override fun onNext(t: MyCollectionBean) {
            }

            override fun onError(msg: String) {
            }
        }, map)
    }

}
