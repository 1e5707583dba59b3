/*
 * Lists like and collection messages with the same paging flow as the announcement screen: refresh
 * loads page 1, load-more advances the presenter's page, and each callback clears the list on page
 * 1, appends results and redraws. Requests pass "3,4" to getSysMessage as the message selector.
 * Tapping a row reparses its info into an ArticleInfoConcern and opens article details only when
 * its tb equals ArticleTask.tb; otherwise a toast appears.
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


class ZanCollectActivity : MvpActivity<EmptyView, MessagePresenter<EmptyView>>(), EmptyView {

    override fun createPresenter() = MessagePresenter<EmptyView>(this)

    companion object {
        // Non-null only from onCreate until onDestroy.
        var instancet: ZanCollectActivity? = null
    }

    // Shared by reference with UserModelAdapter; item clicks index into it by position, so it must
    // hold exactly the rows the adapter shows.
    val list: MutableList<UserInfoConcern> = ArrayList()

    fun init() {
        ic_ret.setOnClickListener { PopActivityCollector.back(1) }
        ic_car.visibility = View.GONE
        goods_title.text = resources.getString(R.string.zanhe_collection)
        empty_image.setImageResource(R.mipmap.empty_list)
    }

    // isRefresh chooses between resetting to page 1 with noMoreData cleared and requesting the
    // next page.
    fun loadData(isRefresh: Boolean = true) {
        if (!isRefresh) {
            mPresenter!!.page += 1
        } else {
            mPresenter!!.page = 1
            mPresenter!!.noMoreData = false
        }
        mPresenter!!.getSysMessage(
            "3,4"
        ) {
            if (mPresenter!!.page == 1)
                list.clear()
            freshlayout.finishRefresh()
            freshlayout.finishLoadMore()
            // Runs after finishLoadMore so the footer switches to its no-more-data state whenever
            // the presenter flag is set.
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
            adapter = UserModelAdapter(R.layout.message_zanhe_collection_detail, list).apply {
                // info is serialised with fastjson and read back with Gson, so whatever type it
                // holds is mapped onto ArticleInfoConcern by JSON field name.
                setOnItemClickListener { _, _, position ->
                    // Only article entries can be opened
                    val concern = Gson().fromJson(JSON.toJSONString(list[position].info), ArticleInfoConcern::class.java)
                    if (concern.tb == ArticleTask.tb) {
                        startActivity(Intent(context, IArticleDetailsActivity::class.java).apply {
                            // tb_id is sent as a String under the extra key "id".
                            putExtra("id", concern.tb_id.toString())
                        })
                    } else {
                        AppUtils().showToast("暫不支持")
                    }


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
