/*
 * Shows another user's profile: a header with their details plus follow and message buttons, and
 * three paged article lists (travel, notes, collection) placed in a tabbed ViewPager. onCreate
 * reads the target user id and builds the three list pages. It then asks the presenter for all
 * three lists and the profile; results come back through the overridden view callbacks. Each tab
 * keeps its own page counter. A page-1 result replaces that tab's list and ends the shared
 * pull-to-refresh, while later pages append and end that tab's own load-more. The follow and
 * message buttons stay hidden when the profile's id matches the logged-in user's cached id.
 */
package com.company.makmak.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.adapter.ArticleAdapter
import com.company.makmak.adapter.MinePagerAdapter
import com.company.makmak.module.bean.ArticleList
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.bean.MyCollectionBean
import com.company.makmak.module.bean.UserBean
import com.company.makmak.module.bean.UserInfo
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.article.IArticleDetailsActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.widget.EmptyRecyclerView
import com.company.makmak.widget.SimpleDividerItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.article_view_list_footer.view.*
import kotlinx.android.synthetic.main.mine_others_view.*

class IMineOthersActivity : MvpActivity<IMineOthersView, IMineOthersPresenter<IMineOthersView>>(), IMineOthersView {

    // Every call site below uses getMPresenter() with !!, so those calls assume the base class has
    // created and stored this presenter.
    override fun createPresenter(): IMineOthersPresenter<IMineOthersView> {
        return IMineOthersPresenter(this)
    }

    // Logged-in user's info from AppUtils, compared by id with userData to decide whether the
    // follow and message buttons show.
    var cacheUserData: UserInfo? = null

    // Page counters are 1-based and separate for each tab. In the set*Data callbacks, page 1 means
    // replace the list and anything higher means append.
    internal var travelPage: Int = 1
    internal var notesPage: Int = 1
    internal var collectionPage: Int = 1

    private var pagerAdapter: MinePagerAdapter? = null
    // Holds the three list pages in tab order. Index 0 is travel, 1 is notes and 2 is collection,
    // matching the currentItem checks in loadData and initRefreshLayout.
    private var views: MutableList<View> = ArrayList()

    // Each adapter is built over its data array, and the callbacks change that array in place and
    // then notify. Assigning a new list to the field would leave the adapter showing the old one.
    private var traverAdapter: ArticleAdapter? = null
    private var traverDataArray: MutableList<ArticleList> = ArrayList()
    // Set in createUI from the travel page. The callbacks force it non-null, so any list result
    // that arrives before createUI has run would throw.
    var traverRefreshLayout: SmartRefreshLayout? = null

    private var notesAdapter: ArticleAdapter? = null
    private var notesDataArray: MutableList<ArticleList> = ArrayList()
    var  notesRefreshLayout: SmartRefreshLayout? = null

    private var collectionAdapter: ArticleAdapter? = null
    private var articleDataArray: MutableList<ArticleList> = ArrayList()
    var  collectionRefreshLayout: SmartRefreshLayout? = null

    // Null until setUserInfoData runs. The message button checks for null, but the follow toggle
    // forces is_attention non-null.
    var userData: UserInfo? = null
    // Sent as "user_id" in every list and profile request, and as "id" in the follow toggle.
    var userId: String = ""

    override fun onResume() {
        super.onResume()

        // The logged-in user is re-read only while none is cached. Once a value is found, later
        // resumes skip this block entirely.
        if (cacheUserData == null) {
            cacheUserData = AppUtils().getUserInfo()
            if (cacheUserData != null) {
                if (cacheUserData!!.id == userData?.id) {
                    right_text_view.visibility = View.INVISIBLE
                    user_fans_txt_view.visibility = View.INVISIBLE
                } else {
                    right_text_view.visibility = View.VISIBLE
                    user_fans_txt_view.visibility = View.VISIBLE
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_others_view)

        // The !! throws if the activity is started without a "user_id" string extra.
        userId = intent.getStringExtra("user_id")!!
        cacheUserData = AppUtils().getUserInfo()

        // This order is needed because createUI assigns the adapters and the per-tab refresh
        // layouts that the callbacks of the requests made below will use.
        createUI()
        initRefreshLayout()
        // Type 1 requests all three tabs at once. Any other value requests only the tab currently
        // shown.
        loadData(1)
        var map = mapOf("user_id" to userId)
        getMPresenter()!!.getVisitorUserHome(map)
    }

    private fun createUI() {
        // The loading state stays until setUserInfoData calls showContent; the list callbacks
        // never change it.
        status_view.showLoading()
        nav_text_view.text = "用戶信息"
        right_text_view.text = "私信"

        nav_back_view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Both buttons start hidden and are shown by setUserInfoData only when the profile belongs
        // to someone other than the cached user.
        right_text_view.visibility = View.INVISIBLE
        user_fans_txt_view.visibility = View.INVISIBLE

        var inflater = LayoutInflater.from(this)
        // The same layout is inflated three times, so each page gets its own recyclerView, empty
        // icon and inner refreshLayout.
        var travelView = inflater.inflate(R.layout.article_view_list_footer, null)
        var notesView = inflater.inflate(R.layout.article_view_list_footer, null)
        var collectionView = inflater.inflate(R.layout.article_view_list_footer, null)

        //创建emptyView
        val travelEmptyView = travelView.findViewById<ImageView>(R.id.empty_icon_view)
        travelEmptyView.setImageResource(R.mipmap.empty_list)
        val travelRecyclerView = travelView.findViewById<EmptyRecyclerView>(R.id.recyclerView)
        // Two-column vertical staggered grid; the same setup is repeated for each tab.
        travelRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        travelRecyclerView.setEmptyView(travelEmptyView)

        traverAdapter = ArticleAdapter(R.layout.home_view_article_detail, traverDataArray)
        travelRecyclerView.adapter = traverAdapter
        travelRecyclerView.addItemDecoration(SimpleDividerItemDecoration(10))

        traverAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // position indexes traverDataArray directly, which is also the adapter's backing
                // list, so the two stay in step. The article id is passed as a string extra "id".
                var articleList = traverDataArray[position]
                var intent = Intent(this@IMineOthersActivity, IArticleDetailsActivity::class.java)
                intent.putExtra("id", articleList.id.toString())
                startActivity(intent)
            }
        })

        //创建emptyView
        val notesEmptyView = notesView.findViewById<ImageView>(R.id.empty_icon_view)
        notesEmptyView.setImageResource(R.mipmap.empty_list)
        val notesRecyclerView = notesView.findViewById<EmptyRecyclerView>(R.id.recyclerView)
        notesRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        notesRecyclerView.setEmptyView(notesEmptyView)

        notesAdapter = ArticleAdapter(R.layout.home_view_article_detail, notesDataArray)
        notesRecyclerView.adapter = notesAdapter
        notesRecyclerView.addItemDecoration(SimpleDividerItemDecoration(10))

        notesAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                var articleList = notesDataArray[position]
                var intent = Intent(this@IMineOthersActivity, IArticleDetailsActivity::class.java)
                intent.putExtra("id", articleList.id.toString())
                startActivity(intent)
            }
        })

        //创建emptyView
        val collectionEmptyView = collectionView.findViewById<ImageView>(R.id.empty_icon_view)
        collectionEmptyView.setImageResource(R.mipmap.empty_list)
        val collectionRecyclerView = collectionView.findViewById<EmptyRecyclerView>(R.id.recyclerView)
        collectionRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        collectionRecyclerView.setEmptyView(collectionEmptyView)

        collectionAdapter = ArticleAdapter(R.layout.home_view_article_detail, articleDataArray)
        collectionRecyclerView.adapter = collectionAdapter
        collectionRecyclerView.addItemDecoration(SimpleDividerItemDecoration(10))

        collectionAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {

                var articleList = articleDataArray[position]
                var intent = Intent(this@IMineOthersActivity, IArticleDetailsActivity::class.java)
                intent.putExtra("id", articleList.id.toString())
                startActivity(intent)
            }
        })

        // Load-more increments this tab's counter and then calls loadData(0), which requests
        // whichever tab is current. This matches only because the page being scrolled is the
        // ViewPager's current item.
        travelView.refreshLayout.setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                travelPage += 1
                loadData(0)
            }
        }).apply {
            // setOnLoadMoreListener returns the layout itself. It is stored for the callbacks, and
            // its header height is set to 0, leaving pull-to-refresh to the outer refreshLayout.
            this?.setHeaderHeight(0F)
            traverRefreshLayout = this
        }

        notesView.refreshLayout.setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                notesPage += 1
                loadData(0)
            }
        }).apply {
            this?.setHeaderHeight(0F)
            notesRefreshLayout = this
        }

        collectionView.refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                collectionPage += 1
                loadData(0)
            }
        }).apply {
            this?.setHeaderHeight(0F)
            collectionRefreshLayout = this
        }

        // The insertion order here fixes the tab indices used by loadData and by the tab titles
        // set below.
        views.add(travelView)
        views.add(notesView)
        views.add(collectionView)

        pagerAdapter = MinePagerAdapter(views)
        temp_viewpager.adapter = pagerAdapter
        tab_tabLayout.setupWithViewPager(temp_viewpager)
        // The titles are set after setupWithViewPager, because that call builds the tabs from the
        // pager adapter.
        tab_tabLayout.getTabAt(0)?.setText(R.string.mine_list_travel_text)
        tab_tabLayout.getTabAt(1)?.setText(R.string.mine_list_notes_text)
        tab_tabLayout.getTabAt(2)?.setText(R.string.mine_list_collection_text)

        user_fans_txt_view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // When getLoginState reports false, the click does nothing more here.
                if (!AppUtils().getLoginState(this@IMineOthersActivity)) {
                    return
                }

                AppUtils().showLoading(this@IMineOthersActivity)
                // The follow request carries only the viewed user's id.
                // setUserAttentionAddordelete then flips the local flag if the request succeeded.
                var map = mapOf("id" to userId)
                getMPresenter()!!.getUserAttentionAddordelete(map)
            }
        })

        right_text_view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!AppUtils().getLoginState(this@IMineOthersActivity)) {
                    return
                }
                // This also requires the profile to have loaded. Before that, a click does
                // nothing.
                if (AppUtils().getLoginState(this@IMineOthersActivity) && userData != null) {
                    AppUtils().jumIm(this@IMineOthersActivity, userData!!.id, userData!!.avatarUrl, userData!!.nickname)
                }
            }
        })
    }

    private fun initRefreshLayout() {
        // Pull-to-refresh reloads only the visible tab, so only its page counter is reset to 1.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                // For example, refreshing while the notes tab is shown with notesPage 4 sets it to
                // 1, so setNotesData clears the notes list. The other tabs keep their pages.
                when (temp_viewpager.currentItem) {
                    0 -> travelPage = 1
                    1 -> notesPage = 1
                    2 -> collectionPage = 1
                }
                loadData(0)
            }
        })
    }

    private fun loadData(type: Int) {
        // For example, currentItem 1 with notesPage 3 sends type "1", the user_id and page "3" to
        // getArticleVisitorList.
        if (type == 0) {
            var currentItem = temp_viewpager.currentItem

            if (currentItem == 0) {
                var map = mapOf("type" to "2", "user_id" to userId, "page" to travelPage.toString())
                getMPresenter()!!.getArticleVisitorList(map)
            } else if (currentItem == 1) {
                var map = mapOf("type" to "1", "user_id" to userId, "page" to notesPage.toString())
                getMPresenter()!!.getArticleVisitorList(map)
            } else if (currentItem == 2) {
                var map = mapOf("tb" to "articles", "user_id" to userId, "page" to collectionPage.toString())
                getMPresenter()!!.getCollectVisitorList(map)
            }
        } else {
            // The initial load sends travel as type "2" and notes as type "1" through the same
            // presenter method, and collection through getCollectVisitorList with tb "articles".
            var map = mapOf("type" to "2", "user_id" to userId, "page" to travelPage.toString())
            getMPresenter()!!.getArticleVisitorList(map)

            var notesMap = mapOf("type" to "1", "user_id" to userId, "page" to notesPage.toString())
            getMPresenter()!!.getArticleVisitorList(notesMap)

            var favoritesMap = mapOf("tb" to "articles", "user_id" to userId, "page" to collectionPage.toString())
            getMPresenter()!!.getCollectVisitorList(favoritesMap)
        }

    }

    override fun setTravelData(bean: MineArticleBean) {
        // For page 1, the shared refresh is finished and the old items are dropped. For later
        // pages, only this tab's load-more is finished and items are appended.
        if (travelPage == 1) {
            refreshLayout.finishRefresh()
            traverDataArray.clear()
        } else {
            traverRefreshLayout!!.finishLoadMore()
        }
        // A null next_page_url marks the last page, which disables load-more. A later response
        // that has a next URL, such as one after a refresh, enables it again.
        if (bean.data.list.next_page_url == null) {
            traverRefreshLayout!!.setNoMoreData(true)
        } else {
            traverRefreshLayout!!.setNoMoreData(false)
        }

        // The new items are appended in server order after any earlier pages.
        for (list in bean.data.list.data) {
            traverDataArray.add(list)
        }
        traverAdapter?.notifyDataSetChanged()
    }

    // Same flow as setTravelData, using the notes counter, array and layout.
    override fun setNotesData(bean: MineArticleBean) {
        if (notesPage == 1) {
            notesDataArray.clear()
            refreshLayout.finishRefresh()
        } else {
            notesRefreshLayout!!.finishLoadMore()
        }
        if(bean.data.list.next_page_url == null) {
            notesRefreshLayout!!.setNoMoreData(true)
        } else {
            notesRefreshLayout!!.setNoMoreData(false)
        }
        for (list in bean.data.list.data) {
            notesDataArray.add(list)
        }
        notesAdapter?.notifyDataSetChanged()
    }

    // Same page handling as the other lists, but each collection entry wraps its article.
    override fun setArticlesListData(bean: MyCollectionBean) {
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
        for (list in bean.data.list.data) {
            // Only the wrapped article is kept, so all three tabs share one item type and adapter.
            articleDataArray.add(list.article)
        }
        collectionAdapter?.notifyDataSetChanged()
    }

    // bean is false when the request failed; then nothing changed. Otherwise the local
    // is_attention flag is flipped and the label follows it. This requires userData to be loaded,
    // because is_attention is forced non-null.
    override fun setUserAttentionAddordelete(bean: Boolean) {
        if (!bean) return
        // For example, true becomes false, and the label below then reads the unfollowed text.
        userData?.is_attention = !userData?.is_attention!!

        if (userData?.is_attention!!) {
            user_fans_txt_view.text = "已關注"
        } else {
            user_fans_txt_view.text = "關注"
        }
    }

    override fun setUserInfoData(bean: UserBean) {
        // Stored first so the follow and message handlers can use it.
        userData = bean.data.userInfo

        // If no logged-in user is cached, the left side is null while the profile id is set, so
        // both buttons show.
        if (cacheUserData?.id == userData?.id) {
            right_text_view.visibility = View.INVISIBLE
            user_fans_txt_view.visibility = View.INVISIBLE
        } else {
            right_text_view.visibility = View.VISIBLE
            user_fans_txt_view.visibility = View.VISIBLE
        }

        status_view.showContent()
        nav_text_view.text = bean.data.userInfo.nickname
        Glide.with(this)
            .load(bean.data.userInfo.avatarUrl)
            .into(others_header_image_View)

        name_txt_view.text = bean.data.userInfo.nickname
        // Gender "1" selects ic_nan, and every other value, including empty, selects ic_nv.
        if (bean.data.userInfo.gender == "1") {
            gender_image_view.setImageResource(R.mipmap.ic_nan)
        } else {
            gender_image_view.setImageResource(R.mipmap.ic_nv)
        }

        if (bean.data.userInfo.is_attention) {
            user_fans_txt_view.text = "已關注"
        } else {
            user_fans_txt_view.text = "關注"
        }

        // An empty introduction is overwritten in the bean itself with a placeholder before it is
        // displayed.
        if (bean.data.userInfo.introduction.length == 0) {
            bean.data.userInfo.introduction = "暫無簡介"
        }
        content_txt_view.text = bean.data.userInfo.introduction
        // The counts are shown through plain toString with no formatting.
        fans_txt_view.text = bean.data.userInfo.fans.toString()
        concerns_txt_view.text = bean.data.userInfo.concerns.toString()
        visitor_txt_view.text = bean.data.userInfo.visitor.toString()
    }
}
