package com.company.makmak.ui.spots

import com.company.makmak.R
import com.company.makmak.module.HomeTask
import com.company.makmak.module.SpotsTask
import com.company.makmak.module.bean.SpotsPhotoBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ISpotsPhotoPresenter<V : MvpView>(view: ISpotsPhotoView) : MvpBasePresenter<V>() {

    /**
     * onError casts this to ISpotsPhotoActivity, so any other ISpotsPhotoView implementation
     * throws ClassCastException there.
     */
    var mView: ISpotsPhotoView? = view

    val task by lazy {
        SpotsTask()
    }

    val mTask by lazy {
        HomeTask()
    }

    fun getTravelDetailPicture(map: Map<String,String>) {
        task.getTravelDetailPicture(object : Rcb<SpotsPhotoBean> {
            override fun onNext(t: SpotsPhotoBean) {
                mView!!.setTravelDetailPicture(t)
            }

            override fun onError(msg: String) {
                // Only show the retry view when nothing has been loaded yet
                if ((mView as ISpotsPhotoActivity).dataArray.size == 0) {
                    val statusView = (mView as ISpotsPhotoActivity).findViewById<MultipleStatusView>(R.id.status_view)
                    // Retry goes through autoRefresh, so the refresh listener resets page to 1 and
                    // reloads.
                    statusView.setOnRetryClickListener {
                        statusView.showLoading()
                        (mView as ISpotsPhotoActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                    }
                    statusView.showNoNetwork()
                }
                // Both indicators are finished because the failed request may have come from
                // either refresh or load-more; a failed load-more gives its page back, so the next
                // one asks for the same page again.
                (mView as ISpotsPhotoActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                (mView as ISpotsPhotoActivity).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                if ((mView as ISpotsPhotoActivity).page > 1) (mView as ISpotsPhotoActivity).page -= 1
            }
        }, map)
    }

}
