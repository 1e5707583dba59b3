/*
 * Shows the user's profile and three paged lists: own notes, own travel posts and collected
 * articles. Each list sits on a ViewPager page with its own RecyclerView and inner load-more
 * layout, all under one outer pull-to-refresh layout. loadData builds page requests from three
 * counters. The presenter's callbacks read the same counters to decide whether to replace or
 * append items, and to close the matching refresh or load-more indicator. The remaining buttons
 * open other screens, several only when a token is stored.
 */
package com.company.makmak.ui.mine

import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.R
import com.company.makmak.adapter.ArticleAdapter
import com.company.makmak.adapter.MineNotesAdapter
import com.company.makmak.adapter.MinePagerAdapter
import com.company.makmak.module.bean.ArticleList
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.bean.MyCollectionBean
import com.company.makmak.module.bean.UserBean
import com.company.makmak.mvp.MvpFragment
import com.company.makmak.ui.article.IArticleDetailsActivity
import com.company.makmak.ui.login.LoginActivity
import com.company.makmak.ui.release.IReleaseNotesActivity
import com.company.makmak.ui.release.IReleaseTravelActivity
import com.company.makmak.ui.shop.ICarShopActivity
import com.company.makmak.ui.shop.IShopAddressListActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.widget.EmptyRecyclerView
import com.company.makmak.widget.SimpleDividerItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.android.synthetic.main.article_view_list_footer.view.*
import kotlinx.android.synthetic.main.mine_fragment.*

class MineFragment : MvpFragment<IMineView, MinePresenter<IMineView>>(),IMineView {
    // Holds the three inflated pages in tab order: 0 notes, 1 travel, 2 collection. This order
    // must match the currentItem cases in loadData and initRefreshLayout and the tab titles set in
    // createUI.
    private val views = ArrayList<View>()
    private var pagerAdapter: MinePagerAdapter? = null
    // These backing lists are the same instances handed to the adapters in createUI. They are
    // changed in place with clear and addAll, never reassigned, and item clicks index into them by
    // adapter position.
    internal var notesDataArray: MutableList<ArticleList> = mutableListOf()
    private var traverDataArray: MutableList<ArticleList> = mutableListOf()
    private var articleDataArray: MutableList<ArticleList> = mutableListOf()
    // Kept because the notes adapter is not stored in a field; setNotesData and setUserInfoOnData
    // reach it through this view's adapter.
    private var notesRecyclerView:EmptyRecyclerView ?= null
    private var traverAdapter: ArticleAdapter ?= null
    private var collectionAdapter: ArticleAdapter ?= null

    // notesPage drives tab 0 (type "1", read back in setNotesData) and travelPage drives tab 1
    // (type "2", read back in setTravelData).
    internal var notesPage:Int = 1
    internal var travelPage:Int = 1
    // 文章收藏分頁
    internal var collectionPage:Int = 1
    // Inner load-more layouts of the three pages, assigned in createUI. The set*Data callbacks
    // dereference them with !!, so they must exist before any list response arrives.
    internal var travelRefreshLayout: SmartRefreshLayout ?= null
    internal var notesRefreshLayout: SmartRefreshLayout ?= null
    internal var collectionRefreshLayout: SmartRefreshLayout ?= null

    // The presenter receives this fragment as its IMineView, whose overridden methods below take
    // its results.
    override fun createPresenter(): MinePresenter<IMineView> {
        return MinePresenter(this)
    }
    override fun getLayoutResources(): Int {
        return R.layout.mine_fragment
    }

    override fun onResume() {
        super.onResume()
        // A token counts only when non-null and non-empty. Every resume then reloads the profile
        // and all lists from their first page; otherwise the logged-out state is shown and the
        // lists are emptied.
        if (AppUtils().getStringValue("token") != null && AppUtils().getStringValue("token") != "") {
            mPresenter!!.getUserInfo()
            notesPage = 1
            travelPage = 1
            collectionPage = 1
            // Any type other than 0 requests all three lists at once.
            loadData(1)
        }else{
            setUserInfoOnData()
        }
    }

    override fun init() {
        // createUI runs first because it creates the pages, adapters and inner layouts that the
        // refresh listener and data callbacks use.
        createUI()
        initRefreshLayout()
    }

    private fun createUI(){
        // The loading state stays until setUserInfoData or setUserInfoOnData calls showContent.
        status_view.showLoading()
        ic_nav_name.text = "個人中心"
        ic_shop_top_search_icon.visibility = View.INVISIBLE
        ic_car_image.setImageResource(R.mipmap.ic_article_publish)
        // Each page reuses one layout holding a RecyclerView, an empty-state image and an inner
        // refresh layout. Three separate inflations give each tab its own instances.
        val viewNotes = layoutInflater.inflate(R.layout.article_view_list_footer, null)
        val viewTraver = layoutInflater.inflate(R.layout.article_view_list_footer, null)
        val viewCollection = layoutInflater.inflate(R.layout.article_view_list_footer, null)
        val notesEmptyView: ImageView = viewNotes.findViewById(R.id.empty_view)
        notesEmptyView.setImageResource(R.mipmap.empty_order_list)
        notesRecyclerView = viewNotes.findViewById(R.id.recyclerView)
        notesRecyclerView?.let { recyclerView ->
            val adapter = MineNotesAdapter(R.layout.mine_view_note_list, notesDataArray)
            // Opens the article details screen with the item's id passed as a String extra under
            // "id". The other two lists use the same pattern.
            adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
                val bean = notesDataArray[position]
                val intent = Intent(recyclerView.context, IArticleDetailsActivity::class.java)
                intent.putExtra("id", bean.id.toString())
                startActivity(intent)
            }
            adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
            recyclerView.adapter = adapter
            recyclerView.emptyView = notesEmptyView
            // A span count of 1 gives the notes tab a single-column list, while the other two tabs
            // use two-column staggered grids.
            recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 1, GridLayoutManager.VERTICAL, false)
        }

        val travelEmptyView: ImageView = viewTraver.findViewById(R.id.empty_view)
        travelEmptyView.setImageResource(R.mipmap.empty_list)
        val recyclerViewTraver: EmptyRecyclerView = viewTraver.findViewById(R.id.recyclerView)
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerViewTraver.layoutManager = layoutManager
        recyclerViewTraver.emptyView = travelEmptyView
        traverAdapter = ArticleAdapter(R.layout.home_view_article_detail, traverDataArray)
        recyclerViewTraver.adapter = traverAdapter
        recyclerViewTraver.addItemDecoration(SimpleDividerItemDecoration(10))
        traverAdapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val bean = traverDataArray[position]
            val intent = Intent(context, IArticleDetailsActivity::class.java)
            intent.putExtra("id", bean.id.toString())
            startActivity(intent)
        }

        val collectionEmptyView: ImageView = viewCollection.findViewById(R.id.empty_view)
        collectionEmptyView.setImageResource(R.mipmap.empty_list)
        val recyclerViewCollection: EmptyRecyclerView = viewCollection.findViewById(R.id.recyclerView)
        val layoutManagerCollection = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerViewCollection.layoutManager = layoutManagerCollection
        recyclerViewCollection.emptyView = collectionEmptyView
        collectionAdapter = ArticleAdapter(R.layout.home_view_article_detail, articleDataArray)
        recyclerViewCollection.adapter = collectionAdapter
        recyclerViewCollection.addItemDecoration(SimpleDividerItemDecoration(10))
        collectionAdapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val bean = articleDataArray[position]
            val intent = Intent(context, IArticleDetailsActivity::class.java)
            intent.putExtra("id", bean.id.toString())
            startActivity(intent)
        }



        val notesInnerRefresh = viewNotes.refreshLayout
        // The returned layout is kept for the callbacks. Each load-more bumps only this tab's
        // counter, then asks loadData(0) for the page on screen, relying on the visible page being
        // this one.
        notesRefreshLayout = notesInnerRefresh.setOnLoadMoreListener {
            notesPage += 1 //加載更多數據
            loadData(0)
        }
        // A zero header height leaves pull-down refresh to the outer refreshLayout, so the inner
        // layouts only page forward.
        notesRefreshLayout?.setHeaderHeight(0f)

        val travelInnerRefresh = viewTraver.refreshLayout
        // This inner layout belongs to tab 1 (travel), so load-more here advances travelPage.
        travelRefreshLayout = travelInnerRefresh.setOnLoadMoreListener {
            travelPage += 1 //加載更多數據
            loadData(0)
        }
        travelRefreshLayout?.setHeaderHeight(0f)


        val collectionInnerRefresh = viewCollection.refreshLayout
        collectionRefreshLayout = collectionInnerRefresh.setOnLoadMoreListener {
            collectionPage += 1 //加載更多數據
            loadData(0)
        }
        collectionRefreshLayout?.setHeaderHeight(0f)


        views.add(viewNotes)
        views.add(viewTraver)
        views.add(viewCollection)
        pagerAdapter = MinePagerAdapter(views)
        temp_viewpager.adapter = pagerAdapter
        // setupWithViewPager creates one tab per page; the three titles are then set by index.
        tab_tabLayout.setupWithViewPager(temp_viewpager)
        tab_tabLayout.getTabAt(0)?.setText(R.string.mine_list_notes_text)
        tab_tabLayout.getTabAt(1)?.setText(R.string.mine_list_travel_text)
        tab_tabLayout.getTabAt(2)?.setText(R.string.mine_list_collection_text)

        // 登入
        login_txt_view.setOnClickListener {
            val intent = Intent(context, LoginActivity::class.java)
            startActivity(intent)
        }

        // 編輯
        editor_button.setOnClickListener {
            val intent = Intent(context, IMineInfoActivity::class.java)
            startActivity(intent)
        }

        // 粉絲
        fans_txt_view.setOnClickListener {
            // Fans and orders are gated by getLoginState with the fragment's context, whereas the
            // buttons below check the stored token directly.
            if (context?.let { it1 -> AppUtils().getLoginState(it1) }!!) {
                val intent = Intent(context, IMineFansActivity::class.java)
                startActivity(intent)
            }
        }

        // 訂單
        id_order_button.setOnClickListener {
            // 判斷是否登入
            if (context?.let { it1 -> AppUtils().getLoginState(it1) }!!) {
                context?.let { it1 -> AppUtils().jumpMyOrderList(it1) }
            }

        }

        // 購物車
        id_car_button.setOnClickListener {
            if (AppUtils().getStringValue("token") != null && AppUtils().getStringValue("token") != "") {
                val intent = Intent(context, ICarShopActivity::class.java)
                startActivity(intent)
            }
        }


        // 收藏
        id_collection_button.setOnClickListener {
            if (AppUtils().getStringValue("token") != null && AppUtils().getStringValue("token") != "") {
                val intent = Intent(context, IMineCollectionActivity::class.java)
                startActivity(intent)
            }
        }


        // 地址
        id_address_button.setOnClickListener {
            if (AppUtils().getStringValue("token") != null && AppUtils().getStringValue("token") != "") {
                val intent = Intent(context, IShopAddressListActivity::class.java)
                startActivity(intent)
            }
        }

        // 設置
        id_set_button.setOnClickListener {
            if (AppUtils().getStringValue("token") != null && AppUtils().getStringValue("token") != "") {
                val intent = Intent(context, IMineSetActivity::class.java)
                startActivity(intent)
            }
        }


        // 底部菜單推出
        ic_car.setOnClickListener {
            // Shows the publish menu overlay; tapping the overlay itself hides it again.
            directory_bg_view.visibility = View.VISIBLE
        }
        // 底部菜單取消
        directory_bg_view.setOnClickListener {
            directory_bg_view.visibility = View.GONE
        }
        // 点击文章
        notes_view.setOnClickListener {
            // The menu closes before the token check here, whereas the travel entry closes it only
            // when a token is present.
            directory_bg_view.visibility = View.GONE
            if (AppUtils().getStringValue("token") != null && AppUtils().getStringValue("token") != "") {
                val intent = Intent(context, IReleaseNotesActivity::class.java)
                startActivity(intent)
            }
        }
        // 点击遊記
        travel_view.setOnClickListener {
            if (AppUtils().getStringValue("token") != null && AppUtils().getStringValue("token") != "") {
                directory_bg_view.visibility = View.GONE
                val intent = Intent(context, IReleaseTravelActivity::class.java)
                startActivity(intent)
            }
        }


    }

    /**
     * 初始化刷新组件
     */
    private fun initRefreshLayout() {
        // loadData(0) reloads only the tab on screen, so only its counter is reset; the other
        // tabs keep their pages and go on from them.
        refreshLayout.setOnRefreshListener {
            when (temp_viewpager.currentItem) {
                0 -> notesPage = 1
                1 -> travelPage = 1
                2 -> collectionPage = 1
            }
            loadData(0)
        }
    }

    /**
     * 加载刷新数据
     * @param type 0:只加載當前頁籤 其他:全部加載
     */
    fun loadData(type:Int) {
        // With no token the outer refresh indicator is closed at once; the requests below are
        // still sent.
        if (AppUtils().getStringValue("token") == null || AppUtils().getStringValue("token") == "") {
            refreshLayout.finishRefresh()
        }

        if (type == 0) {
            // currentItem picks the tab. Notes and travel share getArticleMyList and differ only
            // by type "1" or "2"; collections use getCollectMyList with tb "articles".
            when (temp_viewpager.currentItem) {
                0 -> {
                    mPresenter!!.getArticleMyList(mapOf("type" to "1","page" to notesPage.toString()))
                }
                1 -> {
                    mPresenter!!.getArticleMyList(mapOf("type" to "2","page" to travelPage.toString()))
                }
                2 -> {
                    // 文章收藏
                    mPresenter!!.getCollectMyList(mapOf("tb" to "articles","page" to collectionPage.toString()))
                }
            }
        }else{
            mPresenter!!.getArticleMyList(mapOf("type" to "1","page" to notesPage.toString()))
            mPresenter!!.getArticleMyList(mapOf("type" to "2","page" to travelPage.toString()))
            // 文章收藏
            mPresenter!!.getCollectMyList(mapOf("tb" to "articles","page" to collectionPage.toString()))
        }
    }


    override fun setNotesData(bean: MineArticleBean) {
        // Page 1 means a fresh load from onResume or pull-to-refresh, so the outer indicator stops
        // and old items are dropped. A later page comes from load-more and is appended. For
        // example, after two load-mores notesPage is 3 and its items follow those of the first two
        // pages.
        if (notesPage == 1) {
            refreshLayout.finishRefresh()
            notesDataArray.clear()
        } else {
            notesRefreshLayout!!.finishLoadMore()
        }

        // A null next_page_url marks the last page and switches off further load-more. Otherwise
        // load-more is re-enabled, which also undoes an earlier true after a refresh back to page
        // 1.
        if (bean.data.list.next_page_url == null) {
            notesRefreshLayout!!.setNoMoreData(true)
        } else {
            notesRefreshLayout!!.setNoMoreData(false)
        }
        notesDataArray.addAll(bean.data.list.data)
        // The notes adapter is reached through its RecyclerView, since no field holds it.
        notesRecyclerView?.adapter?.notifyDataSetChanged()
    }

    // Mirrors setNotesData for tab 1, keyed on travelPage and travelRefreshLayout.
    override fun setTravelData(bean: MineArticleBean) {
        if (travelPage == 1) {
            refreshLayout.finishRefresh()
            traverDataArray.clear()
        } else {
            travelRefreshLayout!!.finishLoadMore()
        }

        if (bean.data.list.next_page_url == null) {
            travelRefreshLayout!!.setNoMoreData(true)
        } else {
            travelRefreshLayout!!.setNoMoreData(false)
        }
        traverDataArray.addAll(bean.data.list.data)
        traverAdapter!!.replaceData(traverDataArray)
        traverAdapter?.notifyDataSetChanged()
    }

    override fun setArticlesListData(bean: MyCollectionBean) {
        // Follows the same rule as setNotesData, replacing on page 1 and appending on later pages,
        // using collectionPage and the collection tab's inner layout.
        if (collectionPage == 1) {
            refreshLayout.finishRefresh()
            articleDataArray.clear()
        } else {
            collectionRefreshLayout!!.finishLoadMore()
        }

        if (bean.data.list.next_page_url == null) {
            collectionRefreshLayout!!.setNoMoreData(true)
        } else {
            collectionRefreshLayout!!.setNoMoreData(false)
        }

        // Each collection entry wraps an article, and only the article is kept, so this tab can
        // share ArticleAdapter and the ArticleList type with the travel tab.
        for (i in bean.data.list.data) {
            articleDataArray.add(i.article)
        }
        collectionAdapter!!.replaceData(articleDataArray)
        collectionAdapter?.notifyDataSetChanged()
    }

    /**
     * 赋值用户信息
     */
    override fun setUserInfoData(bean: UserBean) {
        // Fills the profile header from the response, shows the info block and hides the login
        // prompt.
        status_view.showContent()
        context?.let { Glide.with(it).load(bean.data.userInfo.avatarUrl).into(header_image_View) }
        name_txt_view.text = bean.data.userInfo.nickname
        // An empty introduction is replaced in the bean itself by placeholder text before display.
        if (bean.data.userInfo.introduction.isEmpty()){
            bean.data.userInfo.introduction = "暫無簡介"
        }
        content_txt_view.text = bean.data.userInfo.introduction
        // Counters are shown as label, colon and value; for example, 12 fans give the fans label
        // followed by ":12".
        fans_txt_view.text = resources.getString(R.string.mine_fans_text) + ":" + bean.data.userInfo.fans
        concerns_txt_view.text = resources.getString(R.string.mine_concerns_text) + ":" + bean.data.userInfo.concerns
        visitor_txt_view.text = resources.getString(R.string.mine_visitor_text) + ":" + bean.data.userInfo.visitor
        info_bg_view.visibility = View.VISIBLE
        login_txt_view.visibility = View.GONE
    }

    // 未登入时赋值默认用户信息
    private fun setUserInfoOnData(){
        // In the logged-out state the default avatar is shown, the info block is hidden and the
        // login prompt is visible. All three lists are emptied in place, so items loaded under a
        // token do not stay on screen.
        status_view.showContent()
        header_image_View.setImageResource(R.mipmap.ic_default_header)
        info_bg_view.visibility = View.GONE
        login_txt_view.visibility = View.VISIBLE

        notesDataArray.clear()
        traverDataArray.clear()
        articleDataArray.clear()

        // All three adapters are notified because the lists were cleared directly rather than
        // through the adapters.
        notesRecyclerView?.adapter?.notifyDataSetChanged()
        traverAdapter?.notifyDataSetChanged()
        collectionAdapter?.notifyDataSetChanged()
    }
}
