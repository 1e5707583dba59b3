package com.company.makmak.ui.order

import com.company.makmak.R
import com.company.makmak.module.ShopTask
import com.company.makmak.module.shopbean.OrderListBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView
import com.company.makmak.widget.WrapContentHeightViewPager
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MyListPresenter<V : MvpView>(view: MyListView) : MvpBasePresenter<V>(){

    var mView: MyListView? = view
    val mTask: ShopTask by lazy {
        ShopTask()
    }
    /**
     * page, dataType and noMoreData are all indexed by the pager's current tab, 0 to 4; for
     * example, tab 2 requests "delivery".
     */
    var page = intArrayOf(1, 1, 1, 1, 1)
    var dataType = arrayOf("all", "payment", "delivery", "received", "comment")
    var noMoreData = booleanArrayOf(false, false, false, false, false)

    override fun start() {
       // Read once when the request is made, so the reply is booked to the tab showing at that
       // moment.
       val currentItem = MyListActivity.instancet!!.findViewById<WrapContentHeightViewPager>(R.id.temp_viewpager).currentItem

        mTask.getOrderList(object : Rcb<OrderListBean> {
            override fun onNext(t: OrderListBean) {

                // A null next_page_url marks this tab's last page.
                if (t.data.list.next_page_url == null) {
                    noMoreData[currentItem] = true
                }
                // The screen may be gone by the time the reply comes.
                val activity = MyListActivity.instancet ?: return
                activity.findViewById<MultipleStatusView>(R.id.status_view).showContent()
                mView!!.setList(t, currentItem)

            }

            override fun onError(msg: String) {
                // Every error ends the refresh or load-more and shows the retry view (BaseTask has
                // already toasted a server's message). A failed load-more gives its page back, so
                // the next one asks for the same page again.
                if (page[currentItem] > 1) page[currentItem]--
                val activity = MyListActivity.instancet ?: return
                activity.findViewById<SmartRefreshLayout>(R.id.freshlayout).finishRefresh()
                activity.findViewById<SmartRefreshLayout>(R.id.freshlayout).finishLoadMore()
                activity.findViewById<MultipleStatusView>(R.id.status_view).apply {
                    setOnRetryClickListener {
                        this.showLoading()
                        MyListActivity.instancet!!.loadData(true)
                    }
                    showNoNetwork()
                }

            }

        }, dataType[currentItem], page[currentItem])
    }

}
