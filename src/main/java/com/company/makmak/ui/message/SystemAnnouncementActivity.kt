/*
 * Displays system notices in a paged, pull-to-refresh list. onCreate builds the view and wires
 * refresh to loadData() and load-more to loadData(false). It then attaches an adapter over the
 * shared list and starts the first load. loadData sets the presenter's page before asking for
 * notices. Its callback clears the list only for page 1, appends the returned data, ends both
 * loading indicators and redraws the adapter.
 */
package com.company.makmak.ui.message

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.company.makmak.R
import com.company.makmak.adapter.SysAnnouncementAdapter
import com.company.makmak.module.center.mSysNotice
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.ui.order.EmptyView
import kotlinx.android.synthetic.main.message_list.*


class SystemAnnouncementActivity : MvpActivity<EmptyView, MessagePresenter<EmptyView>>(), EmptyView {

    override fun createPresenter() = MessagePresenter<EmptyView>(this)

    companion object {
        // Set in onCreate and cleared in onDestroy, so it is non-null only while this activity is
        // alive between those two calls.
        var instancet: SystemAnnouncementActivity? = null
    }

    // The adapter is given this same list object, so rows change only when loadData edits it and
    // then calls notifyDataSetChanged.
    val list: MutableList<mSysNotice> = ArrayList()

    fun init() {
        ic_ret.setOnClickListener { PopActivityCollector.back(1) }
        ic_car.visibility = View.GONE
        goods_title.text = resources.getString(R.string.system_announcement)
        empty_image.setImageResource(R.mipmap.empty_list)
    }

    // A refresh resets to page 1 and clears noMoreData; a load-more bumps the page, so after page
    // 2 the next request is for page 3.
    fun loadData(isRefresh: Boolean = true) {
        if (!isRefresh) {
            mPresenter!!.page += 1
        } else {
            mPresenter!!.page = 1
            mPresenter!!.noMoreData = false
        }
        mPresenter!!.getSysNoticeList {
            // Clearing here, inside the callback, keeps old rows on screen until new data arrives
            // and makes page 1 replace the list while later pages append.
            if (mPresenter!!.page == 1)
                list.clear()
            freshlayout.finishRefresh()
            freshlayout.finishLoadMore()
            if (mPresenter!!.noMoreData)
                freshlayout.finishLoadMoreWithNoMoreData()
            status_view.showContent()
            list.addAll(it.data)
            temp_recyclerview.adapter?.notifyDataSetChanged()
        }
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instancet = this
        setContentView(R.layout.message_list)
        status_view.showLoading()
        init()


        freshlayout.setOnLoadMoreListener {
            loadData(false)
        }
        freshlayout.setOnRefreshListener {
            mPresenter!!.noMoreData = false
            loadData()
        }


        temp_recyclerview.apply {
            adapter = SysAnnouncementAdapter(R.layout.message_system_announcement_detail, list).apply {
                // Announcements are not clickable
                setOnItemClickListener { _, _, _ ->
                }
            }
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            setEmptyView(empty_image)
        }
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        list.clear()
        instancet = null
    }
}
