/*
 * Shows a search screen as a six-page ViewPager with tabs: a home page built from five horizontal
 * or grid sections backed by homeLists, and five single-list pages backed by tabLists.
 * initViewPage inflates every page, wires each RecyclerView to its list and an item-click handler
 * that opens a detail screen, then links the pager to the tab bar. loadData sets the presenter's
 * page counter for the visible page and calls getSearch. The lambda it passes shows or hides the
 * home sections, sets the no-more-data footer and ends the refresh or load-more animation.
 * onCreate must run init and initViewPage before the first loadData, because the callback reads
 * home_layout and the pager.
 */
package com.company.makmak.ui.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.R
import com.company.makmak.adapter.ArticleAdapter
import com.company.makmak.adapter.HomeShopAdapter
import com.company.makmak.adapter.MinePagerAdapter
import com.company.makmak.adapter.RouteListAdapter
import com.company.makmak.adapter.SpotsContentAdapter
import com.company.makmak.adapter.UserInfoModelAdapter
import com.company.makmak.module.bean.ArticleList
import com.company.makmak.module.bean.Item
import com.company.makmak.module.bean.SpotsData
import com.company.makmak.module.bean.UserInfo
import com.company.makmak.module.routebean.RouteModel
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.article.IArticleDetailsActivity
import com.company.makmak.ui.mine.IMineOthersActivity
import com.company.makmak.ui.order.EmptyView
import com.company.makmak.ui.spots.ISpotsDetailsActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.widget.EmptyRecyclerView
import com.company.makmak.widget.MyLayoutManager
import com.company.makmak.widget.SimpleDividerItemDecoration
import kotlinx.android.synthetic.main.search_viewpage.*

class SearchActivity : MvpActivity<EmptyView, SearchPresenter<in EmptyView>>(),EmptyView {
    // Holds the live activity in a static field, set in onCreate and cleared in onDestroy, so it
    // is null whenever no SearchActivity is between those two calls.
    companion object {
        var instancet: SearchActivity? = null
    }


    // References to the five RecyclerViews of the home page, filled in by initViewPage; each stays
    // null until then, or if its id is missing from the inflated layout.
    var spots_recyclerview: RecyclerView? = null
    var shop_recyclerview: RecyclerView? = null
    var route_recyclerview: RecyclerView? = null
    var article_gl_recyclerview: RecyclerView? = null

    var article_recyclerview: RecyclerView? = null

    // Inflated in initViewPage and read again by the loadData callback, so initViewPage must run
    // before any search result is handled.
    var home_layout :View? = null
    // Six tab titles; title i labels pager page i, so index 0 is the home page and 1 to 5 follow
    // tabLists.
    private val tab_txt = arrayOf(
        R.string.synthesis,
        R.string.goods,
        R.string.ic_guide_text,
        R.string.ic_gl_text,
        R.string.ic_article_selector,
        R.string.users
    )
    // Slot i backs home section i: 0 spots, 1 shop items, 2 routes, 3 the horizontal article
    // strip, 4 the two-column article grid.
    var homeLists :Array<MutableList<Any>> = arrayOf(
        ArrayList<Any>(),
        ArrayList<Any>(),
        ArrayList<Any>(),
        ArrayList<Any>(),
        ArrayList<Any>()
    ) //  首页数据列表
    // Backing lists for pager pages 1 to 5: tabLists[i] is shown on page i + 1. With the home page
    // this makes six pages, matching the six entries of tab_txt.
    var tabLists :Array<MutableList<Any>> = arrayOf(
        ArrayList<Any>(),
        ArrayList<Any>(),
        ArrayList<Any>(),
        ArrayList<Any>(),
        ArrayList<Any>()
    )
    // Pager pages in order: the home layout at index 0, then one page per tabLists entry at
    // indexes 1 to 5.
    var views: MutableList<View> = mutableListOf()

    // Hands the activity to the presenter as its EmptyView.
    override fun createPresenter(): SearchPresenter<EmptyView> {
        return SearchPresenter(this)
    }

    // Shows the editable search field and hides the hint text that sits in its place.
    fun init(){
     var search_editText: EditText = findViewById(R.id.search_editText)
    search_editText.visibility = View.VISIBLE
    var hint_text: TextView = findViewById(R.id.hint_text)
    hint_text.visibility = View.GONE



    }



    // Builds all six pager pages, binds each list to an adapter and layout manager, then attaches
    // the pager adapter, the page-change listener and the tab titles.
    fun initViewPage(){
        //         创建 home 页面
        home_layout = layoutInflater.inflate(R.layout.search_home, null, false)

        // The !! cannot fail here because home_layout was assigned on the line before; if the id
        // is missing, findViewById returns null and ?.let skips the whole section.
        spots_recyclerview  = home_layout!!.findViewById(R.id.spots_recyclerview)
        // The cast to MutableList<SpotsData> is unchecked because of type erasure: it only checks
        // that the object is a MutableList, so a wrong element type fails later at the item cast
        // inside the click handler.
        spots_recyclerview?.let { it ->
            val spotsdata:  MutableList<Any> = homeLists.get(0)
            // The click listener below reads homeLists[0] at click time, while the adapter got the
            // list that is in slot 0 now. Both refer to the same data only while that slot keeps
            // the same list object.
            val spotsContentAdapter = SpotsContentAdapter(R.layout.spots_search_list_item, spotsdata as MutableList<SpotsData> )
            spotsContentAdapter.setOnItemClickListener { adapter, view, position ->
                val intent: Intent = Intent(it.context, ISpotsDetailsActivity::class.java)
                // The clicked position is used as a list index, so position 2 sends the third
                // SpotsData's id, as a string, under the "id" extra.
                intent.putExtra("id", (homeLists.get(0).get(position) as SpotsData).id.toString())
                startActivity(intent)
            }
            it.adapter = spotsContentAdapter
            val layoutManager = LinearLayoutManager(it.context)
            // Spots scroll as one horizontal row.
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            it.layoutManager = layoutManager
        }

        shop_recyclerview = home_layout!!.findViewById<RecyclerView>(R.id.shop_hot_recyclerview)
        shop_recyclerview?.let {
            val shop_hot_data:  MutableList<Any> = homeLists.get(1)
            val shopadapter = HomeShopAdapter(R.layout.home_view_shop_item_detail,shop_hot_data as List<Item>)
            // Like the spots handler, this reads homeLists[1] when the click happens, not the list
            // captured above.
            shopadapter.setOnItemClickListener { adapter, view, position ->
                (AppUtils()).jumpShopDetail(it.context, homeLists.get(1).get(position)as Item)
            }
            it.adapter = shopadapter
            // A staggered grid with one span and horizontal orientation gives a single scrolling
            // row.
            it.layoutManager = StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL)

        }

        route_recyclerview = home_layout!!.findViewById<RecyclerView>(R.id.recommended_route_recyclerview)
        route_recyclerview?.let {
            val route_hot_data:  MutableList<Any> = homeLists.get(2)
            val route_hotadapter = RouteListAdapter(R.layout.route_view_list_detail3,  route_hot_data as List<RouteModel>)
            // Passes only the route's id to the route detail screen.
            route_hotadapter.setOnItemClickListener { adapter, view, position ->
                (AppUtils()).jumpRouteDetail(it.context, (homeLists.get(2).get(position)as RouteModel).id)
            }
            it.adapter = route_hotadapter
            it.layoutManager =  StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL)
        }


        article_gl_recyclerview = home_layout!!.findViewById<RecyclerView>(R.id.article_hot_recyclerview)
        article_gl_recyclerview?.let {
            val data: MutableList<Any>  = homeLists.get(3)
            val adapter = ArticleAdapter(R.layout.home_view_article_detail1, data as MutableList<ArticleList>)
            // Opens the article detail screen with the clicked article's id from homeLists[3].
            adapter.setOnItemClickListener { adapter, view, position ->
                val intent: Intent = Intent(it.context, IArticleDetailsActivity::class.java)
                intent.putExtra("id", (homeLists.get(3)[position] as ArticleList).id.toString())
                startActivity(intent)
            }
            it.adapter = adapter
            it.layoutManager = StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL)
        }

        article_recyclerview = home_layout!!.findViewById<RecyclerView>(R.id.article_recyclerview)
        article_recyclerview?.let {
            // Two columns, laid out vertically, unlike the single-row strips above it.
            it.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            val data: MutableList<Any>  = homeLists.get(4)
            val adapter = ArticleAdapter(R.layout.home_view_article_detail, data as MutableList<ArticleList>)
            adapter.setOnItemClickListener { adapter, view, position ->
                val intent: Intent = Intent(it.context, IArticleDetailsActivity::class.java)
                // Reads homeLists[4] when the click happens, so the position must match that
                // list's current contents.
                intent.putExtra("id", (homeLists.get(4)[position] as ArticleList).id.toString())
                startActivity(intent)
            }
            it.adapter = adapter
            val itemDecoration =  SimpleDividerItemDecoration(10)
            it.addItemDecoration(itemDecoration)

            val layoutManager = MyLayoutManager()
        }

        // The home page goes in first so that it is page 0, matching the first title in tab_txt.
        views.add(home_layout!!)
        temp_viewpager.setObjectForPosition(home_layout!!,0)

        // For i from 0 to 4, branch i picks the adapter for page i + 1, so i = 0 builds the shop
        // grid on page 1 and i = 4 builds the user list on page 5.
        for(i in 0..tabLists.size-1){
            val data = tabLists.get(i)
            val view = layoutInflater.inflate(R.layout.temp_emptyrecyclerview, null)
            val mRecyclerView = view.findViewById<EmptyRecyclerView>(R.id.recycleView)
            when(i){
                0 ->{
                    val adapter = HomeShopAdapter(R.layout.home_view_shop_item_detail,data as List<Item>)

                    adapter.setOnItemClickListener { adapter, view, position ->
                        (AppUtils()).jumpShopDetail(mRecyclerView.context, data[position] as Item)
                    }
                    // Items slide in from the bottom as they first appear.
                    adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
                    mRecyclerView.adapter = adapter
                    // Shop results fill a two-column vertical grid.
                    mRecyclerView.layoutManager =GridLayoutManager(mRecyclerView?.context,2, GridLayoutManager.VERTICAL, false)
                    val itemDecoration =  SimpleDividerItemDecoration(25)
                    mRecyclerView.addItemDecoration(itemDecoration)
                }
                1 ->{
                    // Routes and strategy articles are plain vertical lists.
                    val adapter = RouteListAdapter(R.layout.route_view_list_detail4, data as List<RouteModel>)
                    adapter.setOnItemClickListener { adapter, view, position ->
                        (AppUtils()).jumpRouteDetail(mRecyclerView.context,(data[position] as RouteModel).id)
                    }

                    mRecyclerView.adapter = adapter
                    val layoutManager = LinearLayoutManager(mRecyclerView.context)
                    layoutManager.orientation = LinearLayoutManager.VERTICAL
                    mRecyclerView.layoutManager = layoutManager
                }
                2 ->{
                    val adapter = ArticleAdapter(R.layout.search_strategy, data as MutableList<ArticleList>)
                    adapter.setOnItemClickListener { adapter, view, position ->
                        val intent: Intent = Intent(mRecyclerView.context, IArticleDetailsActivity::class.java)
                        intent.putExtra("id",( data[position]as ArticleList).id.toString())
                        startActivity(intent)
                    }
                    mRecyclerView.adapter = adapter

                    val layoutManager = LinearLayoutManager(mRecyclerView.context)
                    layoutManager.orientation = LinearLayoutManager.VERTICAL
                    mRecyclerView.layoutManager = layoutManager
                }
                3 ->{
                    // Articles here use the same two-column staggered grid as the home page's last
                    // section.
                    mRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                    val adapter = ArticleAdapter(R.layout.home_view_article_detail, data as MutableList<ArticleList>)
                    adapter.setOnItemClickListener { adapter, view, position ->
                        val intent: Intent = Intent(mRecyclerView.context, IArticleDetailsActivity::class.java)
                        intent.putExtra("id", (data[position] as ArticleList).id.toString())
                        startActivity(intent)
                    }
                    mRecyclerView.adapter = adapter
                    val itemDecoration =  SimpleDividerItemDecoration(10)
                    mRecyclerView.addItemDecoration(itemDecoration)

                    val layoutManager = MyLayoutManager()
                }
                4 ->{
                    // Clicking a user opens their profile, passing the id under "user_id" rather
                    // than "id".
                    val adapter = UserInfoModelAdapter(R.layout.message_new_concerns_detail, data as MutableList<UserInfo>)
                    adapter.setOnItemClickListener { adapter, view, position ->
                        val intent: Intent = Intent(mRecyclerView.context, IMineOthersActivity::class.java)
                        intent.putExtra("user_id", (data[position]as UserInfo).id.toString())
                        startActivity(intent)
                    }
                    mRecyclerView.adapter = adapter
                    val layoutManager = LinearLayoutManager(mRecyclerView.context)
                    layoutManager.orientation = LinearLayoutManager.VERTICAL
                    mRecyclerView.layoutManager = layoutManager
                }

            }
            mRecyclerView.setEmptyView(view.findViewById(R.id.empty_image_view))
            views.add(view)
            // Each tab page gets index i + 1, the same position it holds in views.
            temp_viewpager.setObjectForPosition(view,i+1)
        }

        // The cast holds because mutableListOf returns an ArrayList on the JVM.
        val mViewPagerAdapter =
            MinePagerAdapter(
                views as ArrayList<View>
            )
        temp_viewpager?.setAdapter(mViewPagerAdapter)
        temp_viewpager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Moving to a page whose noMoreData flag is false clears the footer and reloads that
            // page from page 1. A page already marked exhausted keeps its data and only shows the
            // footer.
            override fun onPageSelected(position: Int) {
                val currentItem =
                   temp_viewpager.getCurrentItem()
                if (!mPresenter!!.noMoreData[currentItem]) {
                    freshlayout.setNoMoreData(false)
                    loadData()
                } else {
                    freshlayout.setNoMoreData(true)
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        //将TabLayout和ViewPager关联起来
        tab_layout.setupWithViewPager(temp_viewpager)
        // Titles are set after setupWithViewPager so they replace whatever titles the pager
        // adapter provides; six titles match six pages.
        for (i in tab_txt.indices) {
            (tab_layout.getTabAt(i))?.setText(tab_txt[i])
        }

        // Keeps two pages on each side of the visible one alive, so nearby tabs keep their views
        // while swiping.
        temp_viewpager.setOffscreenPageLimit(2);
    }



    // A refresh (isRefresh = true, the default) and a new search both reset the current page's
    // counter to 1. Load-more, with isRefresh = false and search = false, advances it by one, for
    // example from 2 to 3. A new search also clears noMoreData on every page and the footer's
    // no-more-data state, but it resets only the current page's counter.
    fun loadData(isRefresh: Boolean = true,search:Boolean = false) {
        if (!isRefresh) {
            if (!search) {
                mPresenter!!.page[temp_viewpager.currentItem]++
            } else {
                for (i in mPresenter!!.noMoreData.indices) {
                    mPresenter!!.noMoreData[i] = false
                }
                freshlayout.setNoMoreData(false)
                mPresenter!!.page[temp_viewpager.getCurrentItem()] = 1
            }
        } else{
            mPresenter!!.page[temp_viewpager.getCurrentItem()] = 1
        }

        // The lambda handles the visible page only, and the home sections are recomputed only when
        // that page is 0.
        mPresenter?.getSearch(isRefresh,search) {

            // Each section is hidden when its list is empty, and the empty image shows only when
            // all five are empty. For list sizes 0, 3, 0, 0, 0 only the shop section appears and
            // the image stays hidden.
            if (temp_viewpager.currentItem == 0){
                (home_layout?.findViewById(R.id.spots_layout) as LinearLayout)?.visibility = if (homeLists.get(0).size == 0)  View.GONE else View.VISIBLE
                (home_layout?.findViewById(R.id.shop_hot_layout) as LinearLayout)?.visibility = if (homeLists.get(1).size == 0)  View.GONE else View.VISIBLE
                (home_layout?.findViewById(R.id.recommended_route_layout) as LinearLayout)?.visibility = if (homeLists.get(2).size == 0)  View.GONE else View.VISIBLE
                (home_layout?.findViewById(R.id.article_hot_layout) as LinearLayout)?.visibility = if (homeLists.get(3).size == 0)  View.GONE else View.VISIBLE
                (home_layout?.findViewById(R.id.article_layout) as LinearLayout)?.visibility = if (homeLists.get(4).size == 0)  View.GONE else View.VISIBLE
                (home_layout?.findViewById(R.id.empty_image) as ImageView)?.visibility = if( (homeLists.get(0).size != 0) || (homeLists.get(1).size != 0) || (homeLists.get(2).size != 0) || (homeLists.get(3).size != 0) || (homeLists.get(4).size != 0) )  View.GONE else View.VISIBLE
            }

            // The "no more data" footer is set here and never cleared. It is reset through
            // setNoMoreData(false) when the user switches pages or starts a new search.
            if (mPresenter!!.noMoreData[temp_viewpager.currentItem]){
                freshlayout?.setNoMoreData(true)
            }
            // Both animations are ended because this one callback serves refresh, load-more and
            // new searches.
            freshlayout?.finishRefresh()
            freshlayout?.finishLoadMore()
            // Replaces the loading state that onCreate shows before the first load.
            status_view?.showContent()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any view work, so the static reference is available for the whole lifetime of
        // this screen.
        instancet = this
        // The content view must be set first, because init, initViewPage and the synthetic view
        // properties all look up views in it.
        setContentView(R.layout.search_viewpage)

        init()
        initViewPage()
        status_view?.showLoading()

        // Pull-to-refresh clears the exhausted flag only for tab pages, so on the home page a flag
        // already set by the presenter stays as it is.
        freshlayout?.setOnRefreshListener {
            if (temp_viewpager.currentItem > 0)
                mPresenter!!.noMoreData[temp_viewpager.currentItem] = false
            loadData()
        }

        // Load-more calls loadData(false), which advances the visible page's counter by one before
        // fetching.
        freshlayout?.setOnLoadMoreListener {
            loadData(false)
        }
        // The first load runs with the pager on page 0 and its counter set to 1.
        loadData()
        findViewById<EditText>(R.id.search_editText).setOnEditorActionListener(object: android.widget.TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Nothing happens when event is null. Acting only on ACTION_DOWN of Enter means
                // the key's release does not start a second search.
                if (event != null) {
                    if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN){
                        AppUtils().showLoading(findViewById<EditText>(R.id.search_editText).context)
                        // The keyword is stored on the presenter before the search call, so
                        // getSearch runs with the new text.
                        mPresenter?.keyword = findViewById<EditText>(R.id.search_editText).text.toString()
                        loadData(false,search = true)
                    }
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs.
                return false
            }
        })

        listenKeyboard()
    }


    // Decides whether the soft keyboard is open from layout heights and moves the search field's
    // focus and cursor to match.
    private fun listenKeyboard() {
        val  imm =  getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // Toggles the soft keyboard once when the screen is set up.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        val viewTreeObserver = (findViewById<LinearLayout>(R.id.main_ll)).getViewTreeObserver()
        // The listener fires on every layout pass, so the focus state follows the keyboard each
        // time the window resizes.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The keyboard's height is estimated as the root view's height minus main_ll's
                // height. With a 2000 px root and a 1200 px main_ll the gap is 800, more than 666,
                // so the field gets focus and a visible cursor.
                val heightDiff = (findViewById<LinearLayout>(R.id.main_ll)).getRootView().getHeight() - (findViewById<View>(R.id.main_ll) as LinearLayout).getHeight()
                if (heightDiff > (findViewById<LinearLayout>(R.id.main_ll)).getRootView().getHeight() / 3) { // keyboard covers more than a third of the screen
                    findViewById<EditText>(R.id.search_editText).setCursorVisible(true);
                    findViewById<EditText>(R.id.search_editText).requestFocus()
                } else {
                    // When the gap is small, the keyboard is taken as closed and the field drops
                    // its cursor and focus.
                    findViewById<EditText>(R.id.search_editText).setCursorVisible(false);
                    findViewById<EditText>(R.id.search_editText).clearFocus()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static reference so that it no longer points to this destroyed activity.
        instancet = null
    }


}
