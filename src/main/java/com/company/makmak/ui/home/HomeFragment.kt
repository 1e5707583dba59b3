/*
 * Drives the home screen: init wires click handlers, scroll behaviour and three lists, then asks
 * the presenter to load. The presenter reports back through setData (trips, categories, shop
 * items) and setArticleData (the paged article feed). The fragment owns the lists it passes to the
 * adapters and applies results by changing those lists and calling notifyDataSetChanged. The
 * presenter's page counter decides whether a result replaces or extends the lists: page 1 clears
 * them, and later pages append. On first launch a non-cancellable agreement dialog appears;
 * agreeing stores a flag so it is skipped later, and refusing ends the process.
 */
package com.company.makmak.ui.home

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.R
import com.company.makmak.adapter.ArticleAdapter
import com.company.makmak.adapter.HomeCategoryAdapter
import com.company.makmak.adapter.HomeShopAdapter
import com.company.makmak.module.bean.ArticleList
import com.company.makmak.module.bean.Category
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.bean.Item
import com.company.makmak.mvp.MvpFragment
import com.company.makmak.ui.MainActivity
import com.company.makmak.ui.WebviewActivity
import com.company.makmak.ui.article.IArticleDetailsActivity
import com.company.makmak.ui.article.IArticleStrategyActivity
import com.company.makmak.ui.search.SearchActivity
import com.company.makmak.ui.spots.SpotsHomeActivity
import com.company.makmak.util.AnimationUtils
import com.company.makmak.util.AppUtils
import com.company.makmak.util.ImageLoader
import com.company.makmak.widget.MultipleStatusView
import com.company.makmak.widget.SimpleDividerItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlin.system.exitProcess

/**
 * Implements IHomeView for the HomePresenter built in createPresenter; mPresenter is dereferenced
 * with !! throughout, so every callback assumes the presenter exists.
 */
class HomeFragment : MvpFragment<IHomeView, HomePresenter<IHomeView>?>(), IHomeView {
    companion object {
        /**
         * Set to this fragment at the start of init, giving static access to the latest
         * initialised instance; it is null until then.
         */
        var instancet: HomeFragment? = null
    }

    var categoryAdapter: HomeCategoryAdapter? = null
    var shopAdapter: HomeShopAdapter? = null
    var articleAdapter: ArticleAdapter? = null
    /**
     * Declared as ArrayList rather than MutableList because the same list is passed to
     * putParcelableArrayListExtra when SpotsHomeActivity is opened.
     */
    var categoryList: ArrayList<Category> = ArrayList()
    var shopList: MutableList<Item> = ArrayList()
    var articleList: MutableList<ArticleList> = ArrayList()

    /**
     * Created by startDialog, and stays null when the stored flag says the agreement was already
     * accepted.
     */
    var dialog: AlertDialog? = null
    override fun getLayoutResources(): Int = R.layout.home_fragment

    // Looks up a view inside this fragment's layout
    private fun <T : View> findViewById(id: Int): T = view!!.findViewById(id)

    override fun showLoading() {
        findViewById<MultipleStatusView>(R.id.status_view).showLoading()
    }

    /**
     * Fills the trip slots, merges categories and shop items, then ends the pull-to-refresh
     * animation; data, category and item are dereferenced with !!, so a response missing any of
     * them throws.
     */
    override fun setData(bean: HomeBean) {
        //获取数据并设置内容
        //行程
        findViewById<RelativeLayout>(R.id.trip_left_img_rel).setVisibility(View.INVISIBLE)
        findViewById<RelativeLayout>(R.id.trip_top_img_rel).setVisibility(View.INVISIBLE)
        findViewById<RelativeLayout>(R.id.trip_bottom_img_rel).setVisibility(View.INVISIBLE)

        // Assumes data and trip are non-null. The three slots are hidden first so each one becomes
        // visible only once its entry is filled in; with fewer than three entries the rest stay
        // hidden.
        for (index in 0 until minOf(3, bean.data!!.trip!!.size)) {
            val id = bean.data!!.trip!![index].id
            // Index 0 fills the left slot, 1 the top slot and 2 the bottom slot; e.g. with two
            // trips only left and top are shown. Each click listener reads the trip id from bean
            // again when tapped, using the captured index.
            if (index == 0) {
                findViewById<TextView>(R.id.trip_left_txt).setText(bean.data!!.trip!![index].title)
                findViewById<RelativeLayout>(R.id.trip_left_img_rel).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.trip_left_img_rel).setOnClickListener { v: View? ->
                    AppUtils().jumpRouteDetail(
                        context!!,
                        bean.data!!.trip!![index].id
                    )
                }
                ImageLoader.loadImageView(
                    context!!,
                    bean.data!!.trip!![index].picture,
                    findViewById<ImageView>(R.id.trip_left_img)
                )
            }
            if (index == 1) {
                findViewById<TextView>(R.id.trip_top_txt).setText(bean.data!!.trip!![index].title)
                findViewById<RelativeLayout>(R.id.trip_top_img_rel).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.trip_top_img_rel).setOnClickListener { v: View? ->
                    AppUtils().jumpRouteDetail(
                        context!!,
                        bean.data!!.trip!![index].id
                    )
                }
                ImageLoader.loadImageView(
                    context!!,
                    bean.data!!.trip!![index].picture,
                    findViewById<ImageView>(R.id.trip_top_img)
                )
            }
            if (index == 2) {
                findViewById<TextView>(R.id.trip_bottom_txt).setText(bean.data!!.trip!![index].title)
                findViewById<RelativeLayout>(R.id.trip_bottom_img_rel).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.trip_bottom_img_rel).setOnClickListener { v: View? ->
                    AppUtils().jumpRouteDetail(
                        context!!,
                        bean.data!!.trip!![index].id
                    )
                }
                ImageLoader.loadImageView(
                    context!!,
                    bean.data!!.trip!![index].picture,
                    findViewById<ImageView>(R.id.trip_bottom_img)
                )
            }
        }
        // Page 1 means a refresh, so old categories and shop items are dropped before the new ones
        // are added; on any other page they are appended.
        if (mPresenter!!.page == 1) {
            categoryList.clear()
            shopList.clear()
        }
        categoryList.addAll(bean.data!!.category!!)
        // init starts the presenter before it creates the adapters, so a result can arrive while
        // they are still null; the lists are filled regardless, and the adapters are later built
        // over them.
        if (null != categoryAdapter) {
            categoryAdapter!!.notifyDataSetChanged()
        }
        shopList.addAll(bean.data!!.item!!)
        if (null != shopAdapter) {
            shopAdapter!!.notifyDataSetChanged()
        }
        findViewById<SmartRefreshLayout>(R.id.freshlayout).finishRefresh()
    }

    /**
     * Applies one page of articles: page 1 replaces the feed and other pages append, e.g. after a
     * refresh and two load-mores page is 3 and the feed holds all three pages. It then ends the
     * load-more animation and, if the presenter reports noMoreData, switches the footer to its
     * no-more-data state.
     */
    override fun setArticleData(bean: HomeBean) {
        if (mPresenter!!.page == 1) {
            articleList.clear()
        }
        articleList.addAll(bean.data!!.articleList!!)
        if (null != articleAdapter) {
            articleAdapter!!.notifyDataSetChanged()
        }
        findViewById<SmartRefreshLayout>(R.id.freshlayout).finishLoadMore()
        if (mPresenter!!.noMoreData) {
            findViewById<SmartRefreshLayout>(R.id.freshlayout).finishLoadMoreWithNoMoreData()
        }
    }

    override fun createPresenter(): HomePresenter<IHomeView> {
        return HomePresenter(this)
    }

    /**
     * true resets page to 1 and restarts the presenter's load via start(); false moves page
     * forward by one and fetches only the next article page via getArticle().
     */
    fun loadData(isRefresh: Boolean = true) {
        if (isRefresh) {
            mPresenter!!.page = 1
            mPresenter?.start()
        } else {
            mPresenter!!.page++
            mPresenter?.getArticle()
        }
    }

    override fun init() {
        instancet = this
        findViewById<MultipleStatusView>(R.id.status_view).showLoading()
        // Load more requests the next article page; refresh first clears noMoreData so that
        // loading can resume after the footer was put into its no-more-data state.
        findViewById<SmartRefreshLayout>(R.id.freshlayout).setOnLoadMoreListener { loadData(false) }
        findViewById<SmartRefreshLayout>(R.id.freshlayout).setOnRefreshListener {
            mPresenter!!.noMoreData = false
            loadData()
        }
        findViewById<Toolbar>(R.id.toolbar).setOnClickListener { v: View? ->
            startActivity(
                Intent(
                    context,
                    SearchActivity::class.java
                )
            )
        }
        // Animates the search bar in once the scroll passes 200 px and out when it drops back
        // under 200; the visibility checks keep the animation from starting again while the bar is
        // already in that state. At exactly 200 nothing changes.
        findViewById<NestedScrollView>(R.id.myScrollView).setOnScrollChangeListener { v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (scrollY > 200 && findViewById<RelativeLayout>(R.id.search_bar).visibility == View.INVISIBLE) {
                AnimationUtils.showAndHiddenAnimation(
                    findViewById<RelativeLayout>(R.id.search_bar),
                    AnimationUtils.AnimationState.STATE_SHOW,
                    500
                )
            } else if (scrollY < 200 && findViewById<RelativeLayout>(R.id.search_bar).visibility == View.VISIBLE) {
                AnimationUtils.showAndHiddenAnimation(
                    findViewById<RelativeLayout>(R.id.search_bar),
                    AnimationUtils.AnimationState.STATE_HIDDEN,
                    500
                )
            }
        }
        findViewById<TextView>(R.id.shop_more).setOnClickListener { v: View? ->
            AppUtils().jumpShopCategory(
                context!!
            )
        }
        // Opens the spots screen at index "0", sent as a string just as the category click does,
        // together with the full category list.
        findViewById<TextView>(R.id.travel_more).setOnClickListener { v: View? ->
            val intent = Intent(context, SpotsHomeActivity::class.java)
            intent.putExtra("index", "0")
            intent.putParcelableArrayListExtra("data", categoryList)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.route_more).setOnClickListener { v: View? ->
            AppUtils().jumRouteMore(
                context!!
            )
        }
        findViewById<LinearLayout>(R.id.route).setOnClickListener { v: View? ->
            AppUtils().jumRouteMore(
                context!!
            )
        }
        findViewById<LinearLayout>(R.id.btnGl).setOnClickListener { v: View? ->
            val intent = Intent(context, IArticleStrategyActivity::class.java)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.btnAr).setOnClickListener { v: View? ->
            val intent = Intent(context, WebviewActivity::class.java)
            intent.putExtra("url", "http://app.example/arlist")
            startActivity(intent)
        }
        // Relies on MainActivity.instancet having been set, since it is dereferenced with !!.
        findViewById<LinearLayout>(R.id.btnShop).setOnClickListener { v: View? -> MainActivity.instancet!!.shopView() }
        //获取数据
        mPresenter?.start()
        //设置头部按钮
        val categoryLayoutManager = LinearLayoutManager(context)
        categoryLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.category_view_list).layoutManager =
            categoryLayoutManager
        categoryAdapter =
            HomeCategoryAdapter(R.layout.home_view_category_item_detail, categoryList)
        findViewById<RecyclerView>(R.id.category_view_list).adapter = categoryAdapter
        // The tapped position is sent as a string under "index" along with the whole category
        // list, so the spots screen can open at that category.
        categoryAdapter?.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->

            val intent = Intent(context, SpotsHomeActivity::class.java)
            intent.putExtra("index", "$position")
            intent.putParcelableArrayListExtra("data", categoryList)
            startActivity(intent)
        }
        //设置商品列表
        val shopLayoutManager = LinearLayoutManager(context)
        shopLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.shop_view_list).layoutManager = shopLayoutManager
        shopAdapter = HomeShopAdapter(R.layout.home_view_shop_item_detail, shopList)
        findViewById<RecyclerView>(R.id.shop_view_list).adapter = shopAdapter
        // shopList[position] is read at tap time, so it refers to the item at that position after
        // any refresh or append.
        shopAdapter?.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
            AppUtils().jumpShopDetail(
                context!!,
                shopList[position]
            )
        }

        //设置游记列表
        findViewById<RecyclerView>(R.id.temp_recyclerview).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        articleAdapter = ArticleAdapter(R.layout.home_view_article_detail, articleList)
        findViewById<RecyclerView>(R.id.temp_recyclerview).adapter = articleAdapter
        articleAdapter?.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
            val intent =
                Intent(context, IArticleDetailsActivity::class.java)
            // The article id is sent as a string extra, built by concatenating it onto an empty
            // string.
            intent.putExtra("id", "" + articleList[position].id)
            startActivity(intent)
        }
        findViewById<RecyclerView>(R.id.temp_recyclerview).addItemDecoration(
            SimpleDividerItemDecoration(10)
        )
        // startDialog returns at once when the agreement was already accepted, so this only shows
        // the dialog on launches before acceptance.
        startDialog()
    }

    private fun startDialog() {
        // The agreement counts as accepted only when the stored value's string form is exactly
        // "1", which enterApp writes; any other stored value shows the dialog again.
        if (AppUtils().getStringValue("show_agreement").toString() == "1") {
            return
        }
        // The dialog is shown before its window is configured; setCancelable(false) leaves the two
        // buttons as the only way to close it.
        dialog = AlertDialog.Builder(context).create()
        dialog?.show()
        dialog?.setCancelable(false)
        // Replaces the dialog's default content with the agreement layout, makes it fill the
        // screen width, and dims the activity behind it.
        dialog?.window?.let { window ->
            window.setContentView(R.layout.view_agreement_window)
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.attributes = window.attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND //flag表示为后面的背景添加效果。
                dimAmount = 0.5f //代表灰度，0表示不灰，1表示全灰，0.5表示半灰。
            }
            window.findViewById<TextView>(R.id.tv_1).let { textView ->
                val cancel_tv = window.findViewById<TextView>(R.id.tv_cancel)
                val agree_tv = window.findViewById<TextView>(R.id.tv_agree)

                val text: CharSequence =
                    "     感謝您信任並使用好奇澳門的產品和服務。我們根據最新的法律法規、監管政策要求更新了《隱私政策》、《用戶服務協議》，特向您推送本提示。請您仔細閱讀並充分理解相關條款。\n" +
                            "1、好奇澳門會通過\"隱私協議\"幫助您了解我們收集、使用、存儲和共享個人的信息情況，以及您所享有的相關權利；\n" +
                            "2、基於您的授權我們可能會獲取您的位置信息；\n" +
                            "3、我們會採取業內先進的安全措施保護您的信息安全；點擊【同意并继续】，幾表示您已閱讀並同意協議條款；"

                textView.text = text


                // 设置点击事件
                val builder = SpannableStringBuilder()
                builder.append(text)
                // The first span covers the six characters starting at the first "《", which is the
                // first bracketed title with both brackets, and opens the privacy agreement.
                val start = text.indexOf("《")
                val end = start+6
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // context is read at tap time, so the handler does nothing if the fragment
                        // is no longer attached.
                        context?.also {
                            AppUtils().privacyAgreement(it)
                        }

                    }
                }, start, end, 0)
                // The second span covers the eight characters of "《用戶服務協議》", starting at the
                // last "《". Both offsets must be rechecked whenever the text changes.
                val last_start = text.lastIndexOf("《")
                val last_end = last_start+8
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        context?.also {
                            AppUtils().userAgreement(it)
                        }
                    }
                }, last_start, last_end, 0)
                // LinkMovementMethod is needed for the ClickableSpans to receive taps; the spanned
                // builder then replaces the plain text set earlier.
                textView.movementMethod = LinkMovementMethod.getInstance()
                textView.setText(builder, TextView.BufferType.SPANNABLE)
                cancel_tv.setOnClickListener {
                    //取消了
                    startFinish()
                }
                agree_tv.setOnClickListener {
                    //開始使用
                    enterApp()
                }
            }
        }
    }


    /**
     * Accepting closes the dialog and stores "1" under show_agreement, so startDialog returns
     * early on later launches.
     */
    private fun enterApp() {
        dialog?.cancel()
        AppUtils().setStringValue("show_agreement", "1")
    }

    /**
     * Refusing closes the dialog and then ends the whole process with status 0, not just this
     * fragment.
     */
    private fun startFinish() {
        dialog?.cancel()
        exitProcess(0)
    }
}
