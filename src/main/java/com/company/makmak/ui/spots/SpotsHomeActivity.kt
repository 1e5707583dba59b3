/*
 * An Android screen that shows a banner of travel categories passed in through the intent, the
 * guides of the selected category, and a paged list of articles for those guides. onCreate reads
 * the starting index and the category list, builds the views, wires the scroll and refresh
 * listeners, then requests the selected category's detail. The view callbacks receive the results:
 * setTravelCategoryDetail collects the guide ids, resets paging and requests articles, and
 * setArticleData replaces or extends the article list. The index, page and travelGuideIds fields
 * are shared by every request, so each is updated before the load call that reads it.
 */
package com.company.makmak.ui.spots

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.company.makmak.R
import com.company.makmak.adapter.ArticleAdapter
import com.company.makmak.adapter.SpotsListAdapter
import com.company.makmak.module.bean.AdvList
import com.company.makmak.module.bean.ArticleList
import com.company.makmak.module.bean.Category
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.bean.SpotsBean
import com.company.makmak.module.bean.SpotsGuidesDataList
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.article.IArticleDetailsActivity
import com.company.makmak.util.AnimationUtils
import com.company.makmak.util.ImageLoader
import com.company.makmak.widget.MultipleStatusView
import com.company.makmak.widget.SimpleDividerItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.listener.OnPageChangeListener

class SpotsHomeActivity : MvpActivity<SpotsHomeView, SpotsHomePresenter<SpotsHomeView>>(), SpotsHomeView {

    private var spotsListAdapter: SpotsListAdapter? = null
    private var articleAdapter: ArticleAdapter? = null

    /**
     * Position of the selected category in categoryData; set from the intent, then by banner page
     * changes, and read by loadDataDetail and the "see more" click.
     */
    var index = 0
    /**
     * Article page number starting at 1; setArticleData treats page 1 as a fresh list and any
     * higher page as an append.
     */
    var page = 1
    var categoryData: ArrayList<Category> = ArrayList()
    private var spotsHomeBanner: Banner<AdvList, BannerImageAdapter<AdvList>>? = null
    private var articleDataArray: MutableList<ArticleList> = mutableListOf()
    private var spotsDataArray: MutableList<SpotsGuidesDataList> = mutableListOf()
    /**
     * Comma-joined ids of the current category's guides, e.g. guides 3 and 7 give "3,7"; sent as
     * travel_guide_ids with every article request.
     */
    var travelGuideIds = ""

    override fun createPresenter(): SpotsHomePresenter<SpotsHomeView> {
        return SpotsHomePresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spots_home)
        // Both extras are force-unwrapped, so a missing or non-numeric "index" or a missing "data"
        // list throws here; the index arrives as a string and is parsed.
        index = Integer.parseInt(intent.getStringExtra("index")!!)
        categoryData = intent.getParcelableArrayListExtra("data")!!
        // createUI has to follow the assignment above because it builds the banner pages from
        // categoryData.
        createUI()
        onClick()
        initRefreshLayout()
        loadDataDetail()
    }

    private fun createUI() {
        findViewById<MultipleStatusView>(R.id.status_view).showLoading()
        var listTitle = findViewById<TextView>(R.id.travel_title_txt_view)
        listTitle.text = "熱門推荐"
        listTitle = findViewById<TextView>(R.id.showComment_txt_view)
        listTitle.text = "查看更多"
        findViewById<TextView>(R.id.nav_text_view).text = resources.getString(R.string.spots_nav_text)
        findViewById<ImageView>(R.id.nav_back_view).setOnClickListener {
            finish()
        }
        val bannerArray: ArrayList<AdvList> = arrayListOf()
        // Each category becomes one banner page, and its picture value is used as both the image
        // and the URL.
        for (category in categoryData) {
            val bannerData = AdvList()
            bannerData.setPicture(category.picture.toString())
            bannerData.setUrl(category.picture.toString())
            bannerData.setTitle(category.title.toString())
            bannerArray.add(bannerData)
        }
        spotsHomeBanner = findViewById(R.id.spots_home_banner)
        spotsHomeBanner?.let {
            it.setStartPosition(index + 1)
            spotsHomeBanner?.setAdapter(object :
                BannerImageAdapter<AdvList>(bannerArray) {
                override fun onBindView(
                    holder: BannerImageHolder,
                    data: AdvList,
                    position: Int,
                    size: Int
                ) {
                    ImageLoader.loadImageView(holder.itemView.context, data.picture, holder.imageView)
                }
            })
            spotsHomeBanner?.setOnBannerListener { data, position -> //點擊監聽
            }
            spotsHomeBanner?.addOnPageChangeListener(object : OnPageChangeListener {
                // Selecting a page makes its position the new index and reloads that category's
                // detail, which then refreshes the guides and the articles.
                override fun onPageSelected(position: Int) {
                    index = position
                    loadDataDetail()
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }

        // Force-unwrapped, so a layout without the banner view throws here.
        spotsHomeBanner!!.isAutoLoop(false)
        val spotsRecyclerView: RecyclerView? =
            findViewById(R.id.comment_recyclerView)
        spotsRecyclerView?.run {
            val adapter = SpotsListAdapter(R.layout.spots_home_list_item, spotsDataArray)
            // The click reads from spotsDataArray, the same list the adapter displays, so
            // positions match while that list only changes together with notifyDataSetChanged.
            adapter.setOnItemClickListener { _, _, position ->
                val spotsArraysData = spotsDataArray[position]
                val intent = Intent(context, ISpotsDetailsActivity::class.java)
                intent.putExtra("id", spotsArraysData.id.toString())
                startActivity(intent)
            }
            setAdapter(adapter)
            layoutManager = GridLayoutManager(context, 1, RecyclerView.VERTICAL, false)
            // Kept so setTravelCategoryDetail can notify the adapter after refilling
            // spotsDataArray.
            spotsListAdapter = spotsRecyclerView.adapter as SpotsListAdapter
        }
        // Articles are laid out in a two-column staggered grid.
        findViewById<RecyclerView>(R.id.article_recommended_recyclerview).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        articleAdapter =
            ArticleAdapter(R.layout.home_view_article_detail, articleDataArray)
        findViewById<RecyclerView>(R.id.article_recommended_recyclerview).addItemDecoration(
            SimpleDividerItemDecoration(
                10
            )
        )
        findViewById<RecyclerView>(R.id.article_recommended_recyclerview).apply {
            this.adapter = articleAdapter
        }
        articleAdapter!!.setOnItemClickListener { _, _, position ->
            val articleArrayData = articleDataArray[position]
            val intent = Intent(this, IArticleDetailsActivity::class.java)
            intent.putExtra("id", articleArrayData.id.toString())
            startActivity(intent)
        }
    }

    private fun onClick() {
        // The search bar is shown once scrollY exceeds 200 and hidden below 200; the visibility
        // checks stop the animation from restarting on every scroll event, and at exactly 200
        // nothing changes.
        findViewById<NestedScrollView>(R.id.spotsScrollView).setOnScrollChangeListener { _: View?, _: Int, scrollY: Int, _: Int, _: Int ->
            if (scrollY > 200 && findViewById<LinearLayout>(R.id.spots_search_bar).visibility == View.INVISIBLE
            ) {
                AnimationUtils.showAndHiddenAnimation(
                    findViewById<LinearLayout>(R.id.spots_search_bar),
                    AnimationUtils.AnimationState.STATE_SHOW,
                    500
                )
            }
            if (scrollY < 200 && findViewById<LinearLayout>(R.id.spots_search_bar).visibility == View.VISIBLE
            ) {
                AnimationUtils.showAndHiddenAnimation(
                    findViewById<LinearLayout>(R.id.spots_search_bar),
                    AnimationUtils.AnimationState.STATE_HIDDEN,
                    500
                )
            }
        }
        findViewById<TextView>(R.id.showComment_txt_view).setOnClickListener {
            // Opens the full list for whichever category the banner currently shows.
            val categoryDetail = categoryData[index]
            val intent = Intent(this, ISpotsListActivity::class.java)
            intent.putExtra("id", categoryDetail.id.toString())
            startActivity(intent)
        }
    }

    private fun initRefreshLayout() {
        // Pull-to-refresh resets page to 1 so the response replaces the list, while load-more
        // raises the page so the response is appended.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page = 1
            loadData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            page += 1
            loadData()
        }
    }

    private fun loadDataDetail() {
        // Throws if index is outside categoryData, for example when the list is empty.
        val categoryDetail = categoryData[index]
        val params = mapOf(
            "id" to categoryDetail.id
        )
        mPresenter!!.getTravelCategoryDetail(params as Map<String, String>)
    }


    private fun loadData() {
        val params = mapOf(
            "travel_guide_ids" to travelGuideIds,
            "page" to page.toString()
        )
        mPresenter!!.getArticle(params)
    }

    override fun setTravelCategoryDetail(bean: SpotsBean) {
        findViewById<MultipleStatusView>(R.id.status_view).showContent()
        travelGuideIds = ""
        // Builds the comma-separated id string, adding a comma only before the second and later
        // ids.
        for (guide in bean.data.detail.guides.data) {
            if (travelGuideIds.isEmpty()) {
                travelGuideIds = guide.id.toString()
            } else {
                travelGuideIds = travelGuideIds + "," + guide.id.toString()
            }
        }
        // Paging is reset before the article request so the new category's articles replace the
        // old ones instead of being appended.
        page = 1
        loadData()
        spotsDataArray.clear()
        bean.data.detail.guides.data.forEach {
            spotsDataArray.add(it)
        }
        spotsListAdapter?.notifyDataSetChanged()
        // The guides section is hidden when the category has no guides.
        if (spotsDataArray.size > 0) {
            findViewById<LinearLayout>(R.id.comment_view).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.comment_view).visibility = View.GONE
        }
    }

    override fun setArticleData(bean: HomeBean) {
        // Page 1 clears the list and ends a refresh; any other page ends a load-more, so each
        // response closes the gesture that started it.
        if (page == 1) {
            articleDataArray.clear()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
        // A null next_page_url marks the last page and stops further load-more; otherwise
        // load-more is re-enabled.
        if (bean.data.next_page_url == null) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
        }
        val articleList = bean.data.articleList
        articleDataArray.addAll(articleList)
        articleAdapter?.notifyDataSetChanged()
        // The recommended-articles section is hidden when no articles have been loaded.
        if (articleDataArray.size > 0) {
            findViewById<ConstraintLayout>(R.id.article_recommended_bg_view).visibility =
                View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.article_recommended_bg_view).visibility = View.GONE
        }
    }
}
