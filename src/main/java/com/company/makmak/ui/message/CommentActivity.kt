/*
 * Shows a paged list of message entries that MessagePresenter fetches with the argument "2". The
 * adapter reads the activity's in-memory list directly. onCreate sets up the layout and the
 * refresh and load-more listeners, then starts the first load. Each load sets the presenter's page
 * before the request, and the callback merges the result into the list and redraws it. Tapping a
 * row opens article details only for entries whose tb matches ArticleTask.tb.
 */
package com.company.makmak.ui.message

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.company.makmak.R
import com.company.makmak.adapter.UserModelAdapter
import com.company.makmak.module.ArticleTask
import com.company.makmak.module.center.ArticleInfoConcern
import com.company.makmak.module.center.UserInfoConcern
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.article.IArticleDetailsActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.ui.order.EmptyView
import com.company.makmak.util.AppUtils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.message_list.*

class CommentActivity : MvpActivity<EmptyView, MessagePresenter<EmptyView>>(), EmptyView {

    companion object {
        /**
         * Holds the running instance from onCreate until onDestroy, and is null otherwise.
         */
        var instancet: CommentActivity? = null
    }

    private val list = arrayListOf<UserInfoConcern>()

    // Returns the same list object the adapter was built with, so edits made through it appear
    // after notifyDataSetChanged.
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
        goods_title.text = resources.getString(R.string.comments_and_responses)
        empty_image.setImageResource(R.mipmap.empty_list)
    }

    // Example: the first load sets page to 1, two load-mores raise it to 3, and a refresh sets it
    // back to 1 and clears noMoreData.
    fun loadData(isRefresh: Boolean = true) {
        if (!isRefresh) {
            mPresenter!!.page += 1
        } else {
            mPresenter!!.page = 1
            mPresenter!!.noMoreData = false
        }
        mPresenter!!.getSysMessage("2"){
            // The list is cleared here rather than before the request, so old rows stay on screen
            // until page 1 arrives.
            if (mPresenter!!.page == 1) {
                getList().clear()
            }
            // Both finish calls run on every response, so whichever gesture started the load is
            // stopped.
            freshlayout.finishRefresh()
            freshlayout.finishLoadMore()
            if (mPresenter!!.noMoreData) {
                freshlayout.finishLoadMoreWithNoMoreData()
            }

            // Swaps the loading state set in onCreate for the list content.
            status_view.showContent()
            getList().addAll(it.data)
            temp_recyclerview.adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instancet = this
        // Must come before any synthetic view reference such as status_view, or those lookups have
        // no layout to search.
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
        var commentsAdapter = UserModelAdapter(
            R.layout.message_comments_response_detail,
            list
        )
        commentsAdapter.setOnItemClickListener { _, _, position ->
            // Only entries from the article table can be opened here
            val mArticleInfoConcern = Gson().fromJson(JSON.toJSONString(list.get(position).info), ArticleInfoConcern::class.java)
            if (mArticleInfoConcern.tb != ArticleTask.tb) {
                AppUtils().showToast("暫不支持")
            } else {
                // The id is passed as a String under the key "id".
                startActivity(Intent(this, IArticleDetailsActivity::class.java).putExtra("id", mArticleInfoConcern.tb_id.toString()))
            }
        }

        view.adapter = commentsAdapter
        val layoutManager = LinearLayoutManager(view.context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        view.layoutManager = layoutManager
        view.setEmptyView(empty_image)
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the list when the activity is destroyed, so no rows outlive it.
        list.clear()
        instancet = null
    }
}
