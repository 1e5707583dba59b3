/*
 * Shows a paged list of entries from MessagePresenter.getSysMessage, called with no argument, in
 * an in-memory list that the adapter reads directly. onCreate sets up the layout and the refresh
 * and load-more listeners, then loads page 1. Each load sets the presenter's page first, and the
 * callback merges the result and redraws the list. Tapping a row opens IMineOthersActivity for
 * that entry's user.
 */
package com.company.makmak.ui.message

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.company.makmak.R
import com.company.makmak.adapter.UserModelAdapter
import com.company.makmak.module.center.UserInfoConcern
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.ui.mine.IMineOthersActivity
import com.company.makmak.ui.order.EmptyView
import kotlinx.android.synthetic.main.message_list.*

class ConcernsActivity : MvpActivity<EmptyView, MessagePresenter<EmptyView>>(), EmptyView {

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen is
         * alive.
         */
        var instancet: ConcernsActivity? = null
    }

    private val list = arrayListOf<UserInfoConcern>()

    // Exposes the adapter's own backing list to the load callback.
    fun getList(): MutableList<UserInfoConcern> {
        return list
    }


    override fun createPresenter(): MessagePresenter<EmptyView> {
        return MessagePresenter(this)
    }

    fun init() {
        ic_ret.setOnClickListener {
            PopActivityCollector.back(1)
        }
        ic_car.visibility = View.GONE
        goods_title.text = resources.getString(R.string.new_concerns)
        empty_image.setImageResource(R.mipmap.empty_list)
    }

    // A refresh resets page to 1 and noMoreData to false, and a load-more adds one to page. The
    // callback relies on this value.
    fun loadData(isRefresh: Boolean = true) {
        if (!isRefresh) {
            mPresenter!!.page += 1
        } else {
            mPresenter!!.page = 1
            mPresenter!!.noMoreData = false
        }
        mPresenter!!.getSysMessage{
            // When page is 1, the old rows are replaced, and otherwise the new rows are appended.
            if (mPresenter!!.page == 1) {
                getList().clear()
            }
            freshlayout.finishRefresh()
            freshlayout.finishLoadMore()
            // Once the presenter reports no more data, the footer stops offering further loads
            // until a refresh clears the flag.
            if (mPresenter!!.noMoreData) {
                freshlayout.finishLoadMoreWithNoMoreData()
            }

            status_view.showContent()
            getList().addAll(it.data)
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
        val view = temp_recyclerview
        var concernsAdapter = UserModelAdapter(
            R.layout.message_new_concerns_detail,
            list
        )
        concernsAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(view.context, IMineOthersActivity::class.java)
            // The user id goes to IMineOthersActivity as a String under "user_id".
            intent.putExtra("user_id", list.get(position).user.id.toString())
            startActivity(intent)
        }
        view.adapter = concernsAdapter
        val layoutManager = LinearLayoutManager(view.context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        view.layoutManager = layoutManager
        view.setEmptyView(empty_image)
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing here drops the loaded rows together with the screen.
        list.clear()
        instancet = null
    }
}
