/*
 * Shows a refreshable, paged, single-column list of articles and opens the details screen for a
 * tapped one. onCreate builds the list and its empty view, hooks up pull-to-refresh and load-more,
 * then sends the first request. Each request goes through the presenter with the current page.
 * Results come back in setArticle, which reads the same page field to decide whether to replace or
 * extend dataArray. That field is thus state shared between the listeners, loadData and
 * setArticle.
 */
package com.company.makmak.ui.article

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.adapter.ArticleHotAdapter
import com.company.makmak.module.bean.ArticleList
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.widget.EmptyRecyclerView
import com.company.makmak.widget.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class IArticleStrategyActivity : MvpActivity<IArticleStrategyView,IArticleStrategyPresenter<IArticleStrategyView>>(),
    IArticleStrategyView {
    /**
     * Backing rows for the list. Item clicks look rows up here by position, so its order must
     * match the adapter's rows.
     */
    var dataArray = arrayListOf<ArticleList>()
    var page = 1

    private fun createUI() {
        findViewById<MultipleStatusView>(R.id.status_view).showLoading()
        val textView: TextView = findViewById(R.id.nav_text_view)
        textView.text = resources.getString(R.string.article_strategy_nav_text)
        findViewById<ImageView>(R.id.nav_back_view).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.empty_image).setImageResource(R.mipmap.empty_list)
        (findViewById<RecyclerView>(R.id.temp_recyclerview) as EmptyRecyclerView).apply {
            val rvAdapter = ArticleHotAdapter(
                R.layout.article_view_strategy_item, dataArray
            )
            rvAdapter.setOnItemClickListener { _: BaseQuickAdapter<Any, BaseViewHolder>, _: View, i: Int ->
                val itemData = dataArray[i]
                val intent = Intent(context, IArticleDetailsActivity::class.java)
                // The article id is passed as a String extra under the key "id".
                intent.putExtra("id", itemData.id.toString())
                startActivity(intent)
            }
            adapter = rvAdapter
            // A single vertical span, so the grid lays items out as one column.
            layoutManager = GridLayoutManager(context, 1 , GridLayoutManager.VERTICAL, false)
            setEmptyView(this@IArticleStrategyActivity.findViewById<ImageView>(R.id.empty_image))
        }
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Reset to 1 so that setArticle clears the old rows before adding the new ones.
            page = 1
            loadData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // page is raised before the request is sent; setArticle then treats any page other
            // than 1 as an append, and a failed request gives it back.
            page++
            loadData()
        }
    }

    private fun loadData(){
        val map = mapOf(
            "introduction" to "1", "page" to "$page"
        )
        mPresenter!!.getArticle(map)
    }

    private fun onClick() {
    }

    override fun createPresenter(): IArticleStrategyPresenter<IArticleStrategyView> {
        return IArticleStrategyPresenter(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before createUI looks views up, and the adapter must exist before
        // the first reply from loadData arrives.
        setContentView(R.layout.article_view_strategy)
        createUI();
        onClick();
        initRefreshLayout()
        loadData()
    }

    override fun setArticle(bean: HomeBean) {
        findViewById<MultipleStatusView>(R.id.status_view).showContent()
        // Page 1 replaces the list and ends the pull-to-refresh. Any other page appends and ends
        // load-more; for example, 10 shown rows plus a 10-item page 2 gives 20.
        if (page == 1) {
            dataArray.clear()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
        bean.data.articleList.forEach {
            dataArray.add(it)
        }
        // Rebinds the whole list, since rows may have been both cleared and appended.
        findViewById<RecyclerView>(R.id.temp_recyclerview).adapter?.notifyDataSetChanged()
    }
}
