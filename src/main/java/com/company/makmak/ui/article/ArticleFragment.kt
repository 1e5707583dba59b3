/*
 * Shows an article screen with a horizontal strip of hot articles and a two-column staggered list
 * of articles. Each adapter reads a mutable list that this class fills. init wires pull-to-refresh
 * and load-more, builds the views and listeners, then asks the presenter for page 1, and results
 * arrive through setHotData and setArticleData. The page field is shared by the refresh handlers
 * and setArticleData, which uses it to choose between replacing and appending. Tapping an item in
 * either list opens the detail screen with the article id as a string, and scrolling the page past
 * 200 animates a search bar in.
 */
package com.company.makmak.ui.article

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.adapter.ArticleAdapter
import com.company.makmak.adapter.ArticleHotAdapter
import com.company.makmak.module.bean.AdvList
import com.company.makmak.module.bean.ArticleList
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.mvp.MvpFragment
import com.company.makmak.ui.search.SearchActivity
import com.company.makmak.util.AnimationUtils
import com.company.makmak.widget.MultipleStatusView
import com.company.makmak.widget.SimpleDividerItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter

class ArticleFragment : MvpFragment<IArticleView, ArticlePresenter<IArticleView>>(), IArticleView {
    private var banner: Banner<AdvList, BannerImageAdapter<AdvList>>? = null
    /**
     * The page of the article list being requested; setArticleData treats 1 as a replace and
     * anything higher as an append.
     */
    var page = 1
    private var hotAdapter: ArticleHotAdapter? = null
    /**
     * The hot adapter is built on this same list, so the list is updated in place and the adapter
     * is then notified.
     */
    var hotDataArray = mutableListOf<ArticleList>()

    private var articleAdapter: ArticleAdapter? = null
    /**
     * Accumulates articles across pages; the staggered adapter shares this instance.
     */
    var articleDataArray = mutableListOf<ArticleList>()

    override fun createPresenter(): ArticlePresenter<IArticleView> = ArticlePresenter(this)

    override fun getLayoutResources(): Int = R.layout.article_fragment

    override fun showLoading() {

    }

    //初始化view
    override fun init() {
        // Listeners are attached before the first request. The direct call asks for page 1, which
        // matches page's starting value.
        initRefreshLayout()
        createUI()
        mPresenter!!.getArticleListData(1)
    }

    private fun createUI() {
        requireView().findViewById<MultipleStatusView>(R.id.status_view).showLoading()
        //热门文章
        var linearlayoutManager = LinearLayoutManager(context)
        linearlayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.host_view_list).layoutManager = linearlayoutManager
        hotAdapter = ArticleHotAdapter(R.layout.article_hot_article_item, this@ArticleFragment.hotDataArray)
        requireView().findViewById<RecyclerView>(R.id.host_view_list)!!.adapter = hotAdapter
        hotAdapter?.onItemClickListener =
            object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    var intent = Intent(this@ArticleFragment.context, IArticleDetailsActivity::class.java);
                    // position indexes hotDataArray directly, which holds because the adapter
                    // displays that same list.
                    var article = hotDataArray[position]
                    intent.putExtra("id", article.id.toString())
                    startActivity(intent)
                }
            }

        //文章
        var sm = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Two vertical columns, each item keeping its own height.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = sm
        articleAdapter = ArticleAdapter(R.layout.home_view_article_detail, this@ArticleFragment.articleDataArray)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = articleAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            SimpleDividerItemDecoration(10)
        )

        articleAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val article = articleDataArray[position]
                val intent = Intent(this@ArticleFragment.context, IArticleDetailsActivity::class.java)
                intent.putExtra("id", article.id.toString())
                startActivity(intent)
            }
        })

        this@ArticleFragment.requireView().findViewById<Toolbar>(R.id.toolbar).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@ArticleFragment.context, SearchActivity::class.java ))
            }
        })

        //更多文章
        this@ArticleFragment.requireView().findViewById<TextView>(R.id.more_view).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@ArticleFragment.context, IArticleStrategyActivity::class.java)
                startActivity(intent)
            }
        })

        // 滚动时显示或隐藏搜索栏
        this@ArticleFragment.requireView().findViewById<NestedScrollView>(R.id.myScrollView).setOnScrollChangeListener(object: View.OnScrollChangeListener {
            override fun onScrollChange(
              v: View?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Each animation fires once per crossing. Past 200 the bar is shown only if it is
                // still invisible, below 200 it is hidden only if visible, and a scrollY of
                // exactly 200 triggers neither.
                if (scrollY>200 && requireView().findViewById<LinearLayout>(R.id.search_bar).visibility == View.INVISIBLE) {
                    AnimationUtils.showAndHiddenAnimation(requireView().findViewById<LinearLayout>(R.id.search_bar), AnimationUtils.AnimationState.STATE_SHOW, 500)
                } else if (scrollY<200 && requireView().findViewById<LinearLayout>(R.id.search_bar).visibility == View.VISIBLE){
                    AnimationUtils.showAndHiddenAnimation(requireView().findViewById<LinearLayout>(R.id.search_bar), AnimationUtils.AnimationState.STATE_HIDDEN, 500)
                }
            }
        })

    }

    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener {
            // Resetting to 1 makes setArticleData clear the list before filling it.
            page = 1
            loadData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnLoadMoreListener {
            // The page advances before the request, so from page 2 it asks for page 3 and the
            // result is appended.
            page++
            loadData()
        }
    }

    // 获取列表
    fun loadData() {
        // Uses whatever page the refresh or load-more handler last set.
        mPresenter!!.getArticleListData(page)
    }


    // 设置热门文章
    override fun setHotData(bean: HomeBean) {
        // Hot articles are replaced wholesale on every call, and an empty result hides the whole
        // hot section.
        hotDataArray.clear()
        hotDataArray.addAll(bean.data.articleList)
        if (hotDataArray.size == 0) {
            requireView().findViewById<LinearLayout>(R.id.host_list_bg_view).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.host_list_bg_view).visibility = View.VISIBLE
        }
        hotAdapter?.notifyDataSetChanged()
    }

    // 设置文章列表
    override fun setArticleData(bean: HomeBean) {
        // page still equals the page that was requested. Page 1 clears the old list and ends the
        // refresh animation, and any other page ends the load-more animation.
        if (page == 1) {
            articleDataArray.clear()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore()
        }
        // A null next page address marks the last page and shows the no-more-data state on the
        // load-more footer.
        if (bean.data.next_page_url == null) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMoreWithNoMoreData()
        }
        // 数据
        for ( article in bean.data.articleList) {
            articleDataArray?.let { it.add(article) }
        }

       // Visibility follows the accumulated list, so an empty later page keeps the section shown
       // while earlier articles remain.
       if (articleDataArray.size == 0) {
           requireView().findViewById<LinearLayout>(R.id.article_bg_view).visibility = View.GONE
       } else {
           requireView().findViewById<LinearLayout>(R.id.article_bg_view).visibility = View.VISIBLE
       }


        // A full notify covers both the clear and the appends done above.
        articleAdapter?.notifyDataSetChanged()

    }
}
