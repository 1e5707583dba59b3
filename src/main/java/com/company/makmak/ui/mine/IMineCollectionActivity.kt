/*
 * Shows the user's collected items in four swipeable tabs for articles, guides, goods and spots.
 * Each tab is a RecyclerView page inside a ViewPager, and all four share one SmartRefreshLayout.
 * Each tab keeps its own page number: pull-to-refresh resets it to 1 and load-more adds 1, then
 * loadData sends a map of table name and page to the presenter's getCollectMyList. The presenter
 * answers through one of the four set…ListData methods, which clear the list on page 1, append the
 * new rows and record in pageStateList whether that tab has more pages. onPageSelected copies that
 * flag back to the shared refresh layout.
 */
package com.company.makmak.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.adapter.ArticleAdapter
import com.company.makmak.adapter.HomeShopAdapter
import com.company.makmak.adapter.MineGuidesAdapter
import com.company.makmak.adapter.MinePagerAdapter
import com.company.makmak.adapter.SpotsContentAdapter
import com.company.makmak.module.bean.ArticleList
import com.company.makmak.module.bean.GuideData
import com.company.makmak.module.bean.Item
import com.company.makmak.module.bean.ListData
import com.company.makmak.module.bean.MyCollectionBean
import com.company.makmak.module.bean.SpotsData
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.article.IArticleDetailsActivity
import com.company.makmak.ui.spots.ISpotsDetailsActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.widget.EmptyRecyclerView
import com.company.makmak.widget.SimpleDividerItemDecoration
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Implements IMineCollectionView so the presenter from createPresenter can hand each tab's reply
 * back to this activity through the four set…ListData methods.
 */
class IMineCollectionActivity : MvpActivity<IMineCollectionView,IMineCollectionPresenter<IMineCollectionView>>(),IMineCollectionView {
    /**
     * Builds the four tab pages from one shared layout and gives each list its adapter, empty
     * image and click handler. It then attaches the pages to the ViewPager and titles the tabs.
     */
    private fun createUI(){
        var titleTextView = findViewById<TextView>(R.id.nav_text_view)
        titleTextView.text = resources.getString(R.string.mine_collection_nav_text)
        var btnBack = findViewById<ImageView>(R.id.nav_back_view)
        btnBack.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        val inflater = LayoutInflater.from(this)
        // The same layout is inflated four times with no parent, so the empty image and recycler
        // view are looked up inside each inflated page; the activity's findViewById cannot reach
        // these views while they are still detached.
        val articleListView = inflater.inflate(R.layout.temp_emptyrecyclerview, null)
        val guidesListView = inflater.inflate(R.layout.temp_emptyrecyclerview, null)
        val goodsListView = inflater.inflate(R.layout.temp_emptyrecyclerview, null)
        val spotsListView = inflater.inflate(R.layout.temp_emptyrecyclerview, null)
        //图文
        val articleEmptyView = articleListView.findViewById<ImageView>(R.id.empty_image_view)
        articleEmptyView.setImageResource(R.mipmap.empty_list)
        var articleRecyclerView = articleListView.findViewById<EmptyRecyclerView>(R.id.recycleView)
        // Two staggered columns, so article cards whose heights differ can sit side by side.
        articleRecyclerView.layoutManager = StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
        articleRecyclerView.setEmptyView(articleEmptyView)
        // Kept in a field because setArticlesListData redraws it later with !!, so it has to be
        // set before any reply arrives.
        articleAdapter = ArticleAdapter(R.layout.home_view_article_detail, articleDataArray)
        articleRecyclerView.adapter = articleAdapter
        articleRecyclerView.addItemDecoration(SimpleDividerItemDecoration(10))
        articleAdapter!!.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any?, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // The click indexes the activity's list by position, so that list must stay in
                // step with what the adapter shows; the id goes to the detail screen as a string
                // extra named id.
                var articleList = articleDataArray[position]
                val intent = Intent(this@IMineCollectionActivity, IArticleDetailsActivity::class.java)
                intent.putExtra("id",articleList.id.toString())
                startActivity(intent)
            }
        })

        //部落
        val guidesEmptyView = guidesListView.findViewById<ImageView>(R.id.empty_image_view)
        guidesEmptyView.setImageResource(R.mipmap.empty_list)
        var guidesRecyclerView = guidesListView.findViewById<EmptyRecyclerView>(R.id.recycleView)
        // Inside this block, it is the guides recycler view, and its context is used for the grid
        // and for navigation.
        guidesRecyclerView?.let {
            val mineGuidesAdapter = MineGuidesAdapter(R.layout.mine_collection_gudes_item, guidesDataArray)
            mineGuidesAdapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any?, BaseViewHolder>,
                    view: View,
                    position: Int
                ) {
                    // Guide clicks hand the guide's id to AppUtils().jumpRouteDetail instead of
                    // starting an activity here.
                    AppUtils().jumpRouteDetail(it.context,guidesDataArray[position].id)
                }
            })
            guidesRecyclerView.adapter = mineGuidesAdapter
            guidesRecyclerView.setEmptyView(guidesEmptyView)
            guidesRecyclerView.layoutManager = GridLayoutManager(it.context,1,GridLayoutManager.VERTICAL,false)
            guidesRecyclerView.addItemDecoration(SimpleDividerItemDecoration(10))
            // Stored so setGuidesListData can notify it; that method uses ?., so a reply arriving
            // before this line only skips the redraw.
            guidesAdapter = guidesRecyclerView.adapter as MineGuidesAdapter
        }

        //商品
        val goodsEmptyView = goodsListView.findViewById<ImageView>(R.id.empty_image_view)
        goodsEmptyView.setImageResource(R.mipmap.empty_list)
        var goodsRecyclerView = goodsListView.findViewById<EmptyRecyclerView>(R.id.recycleView)
        val homeShopAdapter = HomeShopAdapter(R.layout.home_view_shop_item_detail_grid, goodsDataArray)
        homeShopAdapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any?, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // Goods clicks pass the whole Item to AppUtils().jumpShopDetail, not just an id.
                AppUtils().jumpShopDetail(goodsRecyclerView.context,goodsDataArray[position])
            }

        })
        homeShopAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        goodsRecyclerView.adapter = homeShopAdapter
        goodsRecyclerView.setEmptyView(goodsEmptyView)
        goodsAdapter = goodsRecyclerView.adapter as HomeShopAdapter
        // Goods use two grid columns, while guides use one, which lays the guides out as a single
        // vertical column.
        goodsRecyclerView.layoutManager = GridLayoutManager(goodsRecyclerView.context,2,GridLayoutManager.VERTICAL,false)
        goodsRecyclerView.addItemDecoration(SimpleDividerItemDecoration(25));
        //心得
        val spotsEmptyView = spotsListView.findViewById<ImageView>(R.id.empty_image_view)
        spotsEmptyView.setImageResource(R.mipmap.empty_list)
        val spotsRecyclerView = spotsListView.findViewById<EmptyRecyclerView>(R.id.recycleView)
        spotsRecyclerView?.let {
            val spotsContentAdapter = SpotsContentAdapter(R.layout.spots_search_list_item, spotsDataArray)
            spotsContentAdapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any?, BaseViewHolder>,
                    view: View,
                    position: Int
                ) {
                    val intent = Intent(spotsRecyclerView.context, ISpotsDetailsActivity::class.java)
                    // The spots id is sent as a string extra named id, the same key the article
                    // click uses.
                    intent.putExtra("id",spotsDataArray[position].id.toString())
                    startActivity(intent)
                }
            })
            spotsRecyclerView.adapter = spotsContentAdapter
            spotsRecyclerView.setEmptyView(spotsEmptyView)
            spotsAdapter = spotsRecyclerView.adapter as SpotsContentAdapter
            spotsRecyclerView.addItemDecoration(SimpleDividerItemDecoration(10))
            spotsRecyclerView.layoutManager = LinearLayoutManager(spotsRecyclerView.context).also {
                it.orientation = LinearLayoutManager.VERTICAL
            }
        }
        // The order pages are added here sets the tab indexes: 0 articles, 1 guides, 2 goods, 3
        // spots. The when branches, the loadData branches, the pageStateList slots, the tab titles
        // and each set…ListData currentItem check all assume this order.
        views.add(articleListView)
        views.add(guidesListView)
        views.add(goodsListView)
        views.add(spotsListView)

        // 0 = more pages may follow, 1 = no more data for that tab
        pageStateList.add(0)
        pageStateList.add(0)
        pageStateList.add(0)
        pageStateList.add(0)
        var tabLayout = findViewById<TabLayout>(R.id.collection_tabLayout)
        var viewPager = findViewById<ViewPager>(R.id.temp_viewpager)
        tabLayout.setupWithViewPager(viewPager)
        viewPager.setAdapter(MinePagerAdapter(views))
        var tableLayout = findViewById<TabLayout>(R.id.collection_tabLayout)
        var viewPager2 = findViewById<ViewPager>(R.id.temp_viewpager)
        viewPager2.setAdapter(MinePagerAdapter(views))
        // All tabs share the one SmartRefreshLayout, so its no-more-data flag has to be swapped
        // each time the visible page changes; this listener swaps it from pageStateList.
        viewPager2.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
            override fun onPageSelected(position: Int) {
                val currentItem = findViewById<ViewPager>(R.id.temp_viewpager).getCurrentItem()
                // Example: articles reached their last page (slot 0 is 1) and guides did not (slot
                // 1 is 0). Swiping from guides to articles sets no-more-data to true, and swiping
                // back sets it to false.
                if(pageStateList[currentItem] == 1){
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
                }
            }
        })
        tableLayout.setupWithViewPager(viewPager2)
        // Titles are set after setupWithViewPager, because that call rebuilds the tabs from the
        // pager's adapter; getTabAt returns null if a tab is missing, and ?. then skips it.
        findViewById<TabLayout>(R.id.collection_tabLayout).getTabAt(0)?.setText(R.string.mine_list_article_text)
        findViewById<TabLayout>(R.id.collection_tabLayout).getTabAt(1)?.setText(R.string.mine_list_guides_text)
        findViewById<TabLayout>(R.id.collection_tabLayout).getTabAt(2)?.setText(R.string.mine_list_goods_text)
        findViewById<TabLayout>(R.id.collection_tabLayout).getTabAt(3)?.setText(R.string.mine_list_spots_text)

    }
    /**
     * Both listeners change only the visible tab's page counter and then call loadData(0), which
     * sends the request for that same tab.
     */
    private fun initRefreshLayout(){
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // only the visible tab is reloaded, so only its page is reset
                when (findViewById<ViewPager>(R.id.temp_viewpager).getCurrentItem()) {
                    0 -> articlePage = 1
                    1 -> guidesPage = 1
                    2 -> goodsPage = 1
                    3 -> spotsPage = 1
                }
                // loadData reads the current item again, so the page reset above and the request
                // reach the same tab as long as the pager has not moved in between.
                loadData(0)
            }

        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                when (findViewById<ViewPager>(R.id.temp_viewpager).getCurrentItem()) {
                    // Example: on the goods tab with goodsPage 1, load-more makes it 2 and
                    // loadData sends tb=items, page=2. Because the page is not 1, the reply takes
                    // the append path in setItemsListData.
                    0 -> articlePage += 1
                    1 -> guidesPage += 1
                    2 -> goodsPage += 1
                    3 -> spotsPage += 1
                }
                loadData(0)
            }
        })
    }

    // type 0 loads the visible tab only, any other value loads all four tabs
    private fun loadData(type:Int){
        if(type == 0){
            val currentItem = findViewById<ViewPager>(R.id.temp_viewpager).getCurrentItem()
            // Clears the tab's end flag before asking again, so the reply decides afresh whether
            // more pages follow; the refresh layout's own flag is left for that reply to set.
            pageStateList.set(currentItem,0)
            if(currentItem == 0){
                // tb names the server table of collected items for this tab, and page is the tab's
                // counter, starting at 1, sent as text.
                val articleMaps = mapOf( "tb" to "articles","page" to articlePage.toString())
                mPresenter!!.getCollectMyList(articleMaps)
            } else if(currentItem == 1){
                val guidesMaps = mapOf( "tb" to "city_guides","page" to guidesPage.toString())
                mPresenter!!.getCollectMyList(guidesMaps)
            } else if(currentItem == 2){
                val goodsMaps = mapOf( "tb" to "items","page" to goodsPage.toString())
                mPresenter!!.getCollectMyList(goodsMaps)
            } else if(currentItem == 3){
                val spotsMaps = mapOf( "tb" to "travel_guides","page" to spotsPage.toString())
                mPresenter!!.getCollectMyList(spotsMaps)
            }
        } else {
            // Reached from onCreate with every counter still 1, this sends four requests together,
            // whose replies may come back in any order. Each set…ListData method therefore checks
            // the current tab before touching the shared flag.
            val articleMaps = mapOf( "tb" to "articles","page" to articlePage.toString())
            mPresenter!!.getCollectMyList(articleMaps)
            val guidesMaps = mapOf( "tb" to "city_guides","page" to guidesPage.toString())
            mPresenter!!.getCollectMyList(guidesMaps)
            val goodsMaps = mapOf( "tb" to "items","page" to goodsPage.toString())
            mPresenter!!.getCollectMyList(goodsMaps)
            val spotsMaps = mapOf( "tb" to "travel_guides","page" to spotsPage.toString())
            mPresenter!!.getCollectMyList(spotsMaps)
        }
    }


    /**
     * Handles a page of collected articles. Page 1 means a first load or a refresh, so the old
     * rows are dropped and the refresh spinner is closed; any later page is appended and closes
     * the load-more spinner instead.
     */
    override fun setArticlesListData(bean: MyCollectionBean) {
        if(articlePage == 1){
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            articleDataArray.clear()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
        // A null next_page_url marks the last page. The tab's slot in pageStateList is set to 1 so
        // onPageSelected can restore the flag later. The shared layout's flag is set only while
        // this tab is the one shown, so a hidden tab's reply leaves the visible tab's load-more
        // as it is.
        if(bean.data.list.next_page_url == null){
            if (findViewById<ViewPager>(R.id.temp_viewpager).currentItem == 0) findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
            pageStateList.set(0,1)
        } else if (findViewById<ViewPager>(R.id.temp_viewpager).currentItem == 0) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
        }
        // Each ListData row carries the article under its article property; rows are appended in
        // reply order after any rows kept from earlier pages.
        for (item:ListData in bean.data.list.data){
            articleDataArray.add(item.article)
        }
        articleAdapter!!.replaceData(articleDataArray)
        articleAdapter?.notifyDataSetChanged()
    }

    /**
     * Follows the same flow as setArticlesListData for tab 1, taking each row's guide property.
     */
    override fun setGuidesListData(bean: MyCollectionBean) {
        if(guidesPage == 1){
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            guidesDataArray.clear()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
        if(bean.data.list.next_page_url == null){
            if (findViewById<ViewPager>(R.id.temp_viewpager).currentItem == 1) findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
            pageStateList.set(1,1)
        } else if (findViewById<ViewPager>(R.id.temp_viewpager).currentItem == 1) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
        }
        for (item:ListData in bean.data.list.data){
            guidesDataArray.add(item.guide)
        }
        // Uses ?., so a missing adapter skips the redraw instead of throwing, as it would on the
        // articles tab.
        guidesAdapter?.notifyDataSetChanged()
    }

    /**
     * Follows the same flow for tab 2, goods, taking each row's item property.
     */
    override fun setItemsListData(bean: MyCollectionBean) {
        if(goodsPage == 1){
            goodsDataArray.clear()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
        if(bean.data.list.next_page_url == null){
            if (findViewById<ViewPager>(R.id.temp_viewpager).currentItem == 2) findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
            // Example: a reply for goods page 3 with a null next_page_url while articles are shown
            // sets slot 2 to 1 but leaves the layout's flag alone; swiping to goods later makes
            // onPageSelected apply it.
            pageStateList.set(2,1)
        } else if (findViewById<ViewPager>(R.id.temp_viewpager).currentItem == 2) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
        }
        for (item:ListData in bean.data.list.data){
            goodsDataArray.add(item.item)
        }
        goodsAdapter?.notifyDataSetChanged()
    }

    /**
     * Follows the same flow for tab 3, spots, taking each row's spots property.
     */
    override fun setSpotsListData(bean: MyCollectionBean) {
        if(spotsPage == 1){
            spotsDataArray.clear()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
        if(bean.data.list.next_page_url == null){
            if (findViewById<ViewPager>(R.id.temp_viewpager).currentItem == 3) findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
            // Slot 3 stays 1 until the next loadData(0) on this tab resets it to 0.
            pageStateList.set(3,1)
        } else if (findViewById<ViewPager>(R.id.temp_viewpager).currentItem == 3) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
        }
        for (item:ListData in bean.data.list.data){
            spotsDataArray.add(item.spots)
        }
        spotsAdapter?.notifyDataSetChanged()
    }
    /**
     * Supplies the presenter bound to this view; loadData reaches it through mPresenter with !!.
     */
    override fun createPresenter(): IMineCollectionPresenter<IMineCollectionView> {
        return IMineCollectionPresenter(this)
    }

    /**
     * Order matters here: the layout must be set before createUI looks up its views, and createUI
     * must build the adapters before loadData(1) triggers replies that update them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_collection_view)

        createUI()
        initRefreshLayout()
        // Passing 1 loads all four tabs at once, so every tab has content before the user swipes
        // to it.
        loadData(1)
    }
    /**
     * Holds the pager's pages in tab order, filled once in createUI.
     */
    private var views = ArrayList<View>()
    /**
     * Holds one end flag per tab, 0 or 1, typed as Any and compared with == 1 in onPageSelected.
     */
    private var pageStateList = ArrayList<Any>()
    //图文
    internal var articlePage:Int = 1
    /**
     * Holds the rows shown on the articles tab; the adapter is built over this list, and item
     * clicks index it by position.
     */
    private var articleDataArray: MutableList<ArticleList> = mutableListOf()
    private var articleAdapter: ArticleAdapter? = null
    //部落
    internal var guidesPage:Int = 1
    /**
     * Holds the guides rows; cleared on page 1 and appended on later pages by setGuidesListData.
     */
    var guidesDataArray: MutableList<GuideData> = mutableListOf()
    private var guidesAdapter: MineGuidesAdapter? = null
    //商品
    internal var goodsPage:Int = 1
    /**
     * Holds the goods rows; the click handler passes the Item at the clicked position to
     * jumpShopDetail.
     */
    var goodsDataArray: MutableList<Item> = mutableListOf()
    private var goodsAdapter: HomeShopAdapter? = null
    //心得
    internal var spotsPage:Int = 1
    /**
     * Holds the spots rows; clicks read the id of the row at the clicked position.
     */
    var spotsDataArray: MutableList<SpotsData> = mutableListOf()
    private var spotsAdapter: SpotsContentAdapter? = null
}
