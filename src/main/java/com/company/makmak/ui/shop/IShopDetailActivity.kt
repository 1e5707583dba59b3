/*
 * Shows one product: the presenter's data arrives in setData, which fills the title, prices, HTML
 * description, banner, delivery table, comments and spec dialog, while setShopFilterTjData fills
 * the paged recommendation grid. ShopDataBean, commentDataList and shopTjFilterList hold that
 * data, and mPresenter.page decides whether a response replaces or extends the lists. Spec options
 * are TextViews inside FlowLayouts in guigeContainer. checkGuiGeSelectedState reads their
 * selection into an id key, which sets price and stock and feeds the quantity, cart and buy
 * buttons. Tab taps scroll NestedScrollView to a section, and touch-driven scrolling moves the tab
 * indicator back.
 */
package com.company.makmak.ui.shop

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.R
import com.company.makmak.adapter.HomeShopAdapter
import com.company.makmak.adapter.ShopCommentAdapter
import com.company.makmak.module.bean.CommentData
import com.company.makmak.module.bean.Delivery
import com.company.makmak.module.bean.Item
import com.company.makmak.module.bean.ItemImage
import com.company.makmak.module.bean.Rule
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.module.shopbean.ShopData
import com.company.makmak.module.shopbean.SpecItems
import com.company.makmak.module.shopbean.SpecList
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.util.AppUtils
import com.company.makmak.util.DensityUtil
import com.company.makmak.util.ImageLoader
import com.company.makmak.widget.FlowLayout
import com.company.makmak.widget.SimpleDividerItemDecoration
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.shop_view_detail.*

class IShopDetailActivity : MvpActivity<IShopDetailView, IShopDetailPresenter<IShopDetailView>>(), IShopDetailView {

    // Set in onCreate and set to null in onDestroy, so it holds the most recently created screen.
    // Destroying any instance clears it, even if a newer one was created after it.
    companion object {
        var instancet: IShopDetailActivity? = null
    }

    //内部锁
    private var NavigateFlagInnerLock = false
    // Section index from the previous scroll callback. When a new callback computes a different
    // index, NavigateFlagInnerLock is released, so the tab indicator moves once per section change
    // rather than on every scroll pixel.
    private var lastTagIndex = 0
    // Stays 0 until initTab runs. Banner heights are computed as image height / image width ×
    // screenWidth.
    private var screenWidth: Int = 0

    // Set true by ACTION_DOWN on the scroll view and false when a tab is tapped. The smooth scroll
    // started by a tap therefore does not move the indicator; only scrolling the user starts does.
    private var touchScrolling = false
    /*评论数据*/
    var commentDataList: MutableList<CommentData> = mutableListOf()
    /*推荐数据*/
    var shopTjFilterList: MutableList<Item> = mutableListOf()
    /*banner*/
    private var bannerUrls: List<ItemImage> = listOf()

    // One slot per banner image, holding its height scaled to screen width. A slot stays 0 until
    // that image has loaded, and the pager then uses the first image's height for it.
    private var imgheights: IntArray = intArrayOf()
    // Replaced on every setData and read by initDialog, checkGuiGeSelectedState and the click
    // handlers. Until the first load finishes, those handlers see a default ShopData.
    private var ShopDataBean: ShopData = ShopData()

    override fun createPresenter(): IShopDetailPresenter<IShopDetailView> = IShopDetailPresenter(this)

    override fun showLoading(): Unit {
        status_view.showLoading()
    }

    // Prepends a style rule that stretches every img to the WebView width. Wide viewport plus
    // overview mode lays the page out to the view's width, and all zoom is turned off.
    fun initWebView(content: String = "") {
        webview.loadDataWithBaseURL(
            null,
            "<style>img{width:100%;}</style>" + content,
            "text/html",
            "UTF-8", null
        )
        val settings = webview.settings
        // setMixedContentMode exists only from API 21, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许混合内容
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        }
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.builtInZoomControls = false
        settings.setSupportZoom(false)
        settings.displayZoomControls = false
        settings.loadWithOverviewMode = true
    }

    //加载数据
    override fun setData(bean: ShopBean) {
        // Stored first because initDialog, called later in this method, reads ShopDataBean rather
        // than the bean parameter.
        ShopDataBean = bean.data
        goods_title.text = bean.data.detail.goods_name
        if (bean.data.detail.isCollect) {
            shop_view_detail_btn_add_collection.setImageResource(R.mipmap.ic_shop_view_detail_collection1)
        } else shop_view_detail_btn_add_collection.setImageResource(R.mipmap.ic_shop_view_detail_collection)
        g_title.text = bean.data.detail.goods_name

        home_shop_line_price.text = "￥ ${bean.data.detail.line_price}"
        home_shop_line_price?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // An empty line price hides the struck-through view, even though its text was set above.
        if (bean.data.detail.line_price == "") {
            home_shop_line_price.visibility = View.GONE
        }
        home_shop_price.text = "￥ ${bean.data.detail.item_price}"
        /*商品简介*/
        initWebView(bean.data.detail.goods_content)
        /*banner*/
        bannerUrls = bean.data.detail.image
        // The first banner image is fetched only to learn its aspect ratio; the pager is built
        // once it arrives. bannerUrls[0] requires at least one image.
        Glide.with(this).asBitmap().load(bannerUrls[0].file.file_url).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                //根据图片的高度按比例缩放
                val height = (resource.height.toFloat() / resource.width.toFloat() * screenWidth).toInt()
                initViewPager(height)
            }
        })

        /*运费模板*/
        createTable(bean.data.detail.delivery)

        // Page 1 means a fresh load, so old comments are dropped; later pages append. The list is
        // cleared and filled in place because ShopCommentAdapter holds this same list object.
        if (mPresenter!!.page == 1) {
            commentDataList.clear()
        }
        /*商品评价数*/
        comment_count.text = "(" + bean.data.detail.comment_data_count + "條)"
        val commentData = bean.data.detail.comment_data
        commentDataList.addAll(commentData)
        evaluate_recyclerview.adapter?.notifyDataSetChanged()

        /*弹窗*/
        initDialog()
        // The content view replaces the loading view only after every section above is built.
        status_view.showContent()
    }

    //推荐列表
    override fun setShopFilterTjData(bean: ShopBean) {
        // Same paging rule as comments: page 1 replaces the grid's list, and later pages extend it
        // in place for HomeShopAdapter.
        if (mPresenter!!.page == 1) {
            shopTjFilterList.clear()
        }
        val data = bean.data.list.data
        shopTjFilterList.addAll(data)
        temp_recyclerview.adapter?.notifyDataSetChanged()

        // Both finish calls are made because this response may end either a pull-to-refresh or a
        // load-more. noMoreData then decides whether the footer stops offering more pages.
        freshlayout.finishRefresh()
        freshlayout.finishLoadMore()
        if (mPresenter!!.noMoreData) {
            freshlayout.finishLoadMoreWithNoMoreData()
        } else {
            freshlayout.setNoMoreData(false)
        }
    }

    //加载数据
    private fun loadData(isRefresh: Boolean = true) {
        //加载数据
        if (!isRefresh) {
            // Load-more raises the page before requesting, and asks only for the recommendation
            // list; product detail and comments are not refetched.
            mPresenter!!.page++
            mPresenter?.getShopCategoryList()
        } else {
            // A refresh rebuilds the delivery table and spec options by appending, so both
            // containers are emptied here. Quantity and selection labels go back to their
            // defaults, then paging restarts at page 1 before start() is called.
            table.removeAllViews()
            guigeContainer.removeAllViews()
            input.setText("1")
            guige_choose.text = application.getString(R.string.shop_detail_select_placeholder)
            goods_number_tv.text = application.getString(R.string.shop_detail_dialog_guige_default_txt)

            mPresenter!!.noMoreData = false
            mPresenter!!.page = 1
            mPresenter?.start()
        }
    }

    // Also records screenWidth and gives the add-to-cart button a one-pixel bordered white
    // background. Tabs are added in the order 0–3 used by onTabSelected and by the scroll
    // listener.
    fun initTab() {
        screenWidth = AppUtils().getScreenWidth(this)
        val border = GradientDrawable()
        border.shape = GradientDrawable.RECTANGLE
        border.setStroke(1, applicationContext.resources.getColor(R.color.item_detail_buy))
        border.setColor(applicationContext.resources.getColor(R.color.white))
        shop_view_detail_btn_add_carshop.setBackgroundDrawable(border)
        tab_layout.addTab(tab_layout.newTab().setText(application.getString(R.string.aboutgoods)))
        tab_layout.addTab(tab_layout.newTab().setText(application.getString(R.string.aboutpostage)))
        tab_layout.addTab(tab_layout.newTab().setText(application.getString(R.string.aboutcommodityevaluation)))
        tab_layout.addTab(tab_layout.newTab().setText(application.getString(R.string.related_recommendations)))
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Cleared before scrolling so the scroll this tap causes does not move the
                // indicator.
                touchScrolling = false
                var scrollY = 0
                when (tab.position) {
                    0 -> scrollY = about_commodities.top
                    1 -> scrollY = delivery_area_freight.top
                    2 -> scrollY = commodity_evaluation.top
                    3 -> scrollY = relevant_recommendations.top
                }

                NestedScrollView.smoothScrollTo(0, scrollY)
            }
        })
    }

    //表格
    fun createTable(delivery: Delivery) {
        // A header row is inflated from a layout. Its two method labels use one wording when
        // delivery.method.value is 1 and another for any other value.
        table.isStretchAllColumns = true
        val titleView = LayoutInflater.from(application).inflate(R.layout.shop_view_detail_table, null, false)
        if (delivery.method.value == 1) {
            titleView.findViewById<TextView>(R.id.method_first).text = "首件"
            titleView.findViewById<TextView>(R.id.method_additional).text = "續件"
        } else {
            titleView.findViewById<TextView>(R.id.method_first).text = "首重"
            titleView.findViewById<TextView>(R.id.method_additional).text = "續重"
        }
        table.addView(titleView)
        // One row per rule, with five cells: region_content, first, first_fee, additional,
        // additional_fee. An empty rule list leaves only the header.
        for (rule: Rule in delivery.rule) {
            val row = TableRow(this)
            row.setBackgroundColor(Color.WHITE)
            for (j in 0..4) {
                val cell = TextView(this)
                // Width 0 with weight 1 lets the row share space by weight rather than by text
                // length.
                var layoutParams = TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1f)
                cell.layoutParams = layoutParams

                cell.gravity = Gravity.CENTER
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
                cell.setPadding(0, DensityUtil.dip2px(5f), 0, DensityUtil.dip2px(5f))
                if (j == 0) {
                    // The region cell weighs 4 against four cells of 1, so it gets 4/8, half of
                    // the row width. It is left-aligned with 10 dp of left padding.
                    layoutParams = TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 4f)
                    cell.layoutParams = layoutParams
                    cell.text = rule.region_content
                    cell.gravity = Gravity.LEFT
                    cell.setPadding(DensityUtil.dip2px(10f), DensityUtil.dip2px(5f), 0, DensityUtil.dip2px(5f))
                } else if (j == 1) {
                    cell.text = rule.first.toString()
                } else if (j == 2) {
                    cell.text = rule.first_fee
                } else if (j == 3) {
                    cell.text = rule.additional.toString()
                } else if (j == 4) {
                    cell.text = rule.additional_fee
                }
                cell.setSingleLine(false)
                row.addView(cell)
            }
            row.layoutParams =
                TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT)
            table.addView(row)
        }
    }

    //初始化弹窗
    @SuppressLint("SetTextI18n")
    fun initDialog() {
        // Finds the lowest and highest sku price and sums stock. Both extremes start from
        // detail.item_price, so the range always includes it. Example: item_price "10" with skus
        // "8" and "12" gives "￥8 - ￥12".
        val url = ShopDataBean.detail.picture
        ImageLoader.loadImageView(applicationContext, url, pic)
        var minprice = ShopDataBean.detail.item_price
        var maxprice = ShopDataBean.detail.item_price
        var stockNum = 0
        for (sku in ShopDataBean.detail.sku) {
            stockNum += sku.stock_num

            if (comparePrice(sku.item_price, minprice) < 0) {
                minprice = sku.item_price
            }
            if (comparePrice(sku.item_price, maxprice) > 0) {
                maxprice = sku.item_price
            }
        }

        txt_kc.text = application.getString(R.string.stock) + " " + stockNum + " " + application.getString(R.string.piece)
        //保存库存价格初始值，当未选择sku时显示。
        txt_kc.tag = txt_kc.text
        // The range is shown only for more than one sku; with zero or one sku, detail.item_price
        // is shown.
        if (ShopDataBean.detail.sku.size > 1) {
            txt_price.text = "￥" + minprice + " - " + "￥" + maxprice
        } else {
            txt_price.text = "￥" + ShopDataBean.detail.item_price
        }
        //保存价格范围初始值，当未选择sku时显示。
        txt_price.tag = txt_price.text
        // With no spec groups, the spec row and its divider are hidden, and the cart and buy
        // buttons skip the selection step.
        if (ShopDataBean.specData.spec_attr.size == 0) {
            guige_layout_line1.visibility = View.GONE
            guige_layout.visibility = View.GONE
        }
        //创建产品规格
        var index = 0
        // For each group, a label TextView is added, then a FlowLayout of option views. index
        // follows the forEach position, so spec_attr[index] is the current group.
        ShopDataBean.specData.spec_attr.forEach { spec_attr ->
            //分组名
            val tv = TextView(application)
            tv.text = spec_attr.group_name
            tv.setTextColor(Color.BLACK)
            tv.setPadding(0, 20, 0, 20)
            guigeContainer.addView(tv)
            //该分组下的所有规格
            val mleft = DensityUtil.dip2px(5f)
            val flowLayout = FlowLayout(applicationContext)
            ShopDataBean.specData.spec_attr[index].spec_items.forEach { spec_items: SpecItems ->
                val tv = TextView(applicationContext)
                tv.setTextColor(Color.BLACK)
                tv.setBackgroundResource(R.drawable.selector_guige)
                tv.text = spec_items.spec_value
                // The plain tag holds item_id, which becomes part of the selection key. The keyed
                // tag holds "group : value", which becomes the shown label.
                tv.tag = spec_items.item_id
                tv.setTag(
                    R.id.shop_detail_dialog_guige,
                    ShopDataBean.specData.spec_attr[index].group_name + " : " + spec_items.spec_value
                )
                tv.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View) {
                        // Tapping a selected option deselects it, which makes the selection
                        // incomplete again.
                        if (v.isSelected) {
                            v.isSelected = false
                            (v as TextView).setTextColor(Color.BLACK)
                            checkGuiGeSelectedState()
                            return
                        }
                        // Clears the sibling that is already selected in the same group, so each
                        // group has at most one selection. The loop stops at the first one found.
                        if (v.parent == flowLayout) {
                            val flow = v.parent as FlowLayout
                            val childCount = flow.childCount
                            for (i in 0 until childCount) {
                                val child = (v.parent as FlowLayout).getChildAt(i)
                                if (child.isSelected) {
                                    child.isSelected = false
                                    (child as TextView).setTextColor(Color.BLACK)
                                    break
                                }
                            }
                        }
                        v.isSelected = true
                        (v as TextView).setTextColor(Color.WHITE)

                        checkGuiGeSelectedState()
                    }
                })
                val flowLayoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                flowLayoutParams.setMargins(mleft, mleft, mleft, mleft)
                tv.layoutParams = flowLayoutParams
                flowLayout.addView(tv)
            }
            guigeContainer.addView(flowLayout)
            index++
        }

        // Runs once: the listener unregisters itself on its first layout pass.
        container.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                try {
                    //只需要判断一次之后就不再使用 否则会陷入死循环
                    container.viewTreeObserver.removeGlobalOnLayoutListener(this)
                } catch (e: Throwable) {
                    if (container.height > DensityUtil.screenHeigh() * 0.7) {
                        val parent = guigeContainer.parent as ViewGroup
                        parent.removeView(guigeContainer)
                        parent.addView(guigeContainer)
                    }
                }
            }
        })
    }

    //按数值比较价格，无法解析时按文本比较
    private fun comparePrice(first: String, second: String): Int {
        // Compares numbers when both strings parse as BigDecimal, so "9.5" < "10" and "10.0"
        // equals "10". Otherwise it compares the raw text, where "10" sorts before "9".
        val firstValue = first.toBigDecimalOrNull()
        val secondValue = second.toBigDecimalOrNull()
        if (firstValue != null && secondValue != null) {
            return firstValue.compareTo(secondValue)
        }
        return first.compareTo(second)
    }

    //检查商品规格ID组合
    fun checkGuiGeSelectedState(): String {
        //规格ID
        val sb_guige_ids = StringBuilder()
        //规格名称
        val sb_guige_names = StringBuilder()
        // Walks guigeContainer in group order, skipping the label TextViews and reading only
        // FlowLayouts. Each selected option's id is joined with "_" and its label with ";", and
        // itemNum counts the selections. Example: ids 12 and 34 picked in two groups give "12_34".
        var itemNum = 0
        val guiGeContainerChildCount = guigeContainer.childCount
        //循环所有规格分组
        var i = 0
        while (i < guiGeContainerChildCount) {
            //当前分组
            val fzView = guigeContainer.getChildAt(i)
            if (fzView is FlowLayout) {

                val parent = fzView
                //当前分组下属规格个数
                val tagChildCount = fzView.childCount

                //循环所有分组下属规格
                for (x in 0 until tagChildCount) {
                    val childAt = parent.getChildAt(x)
                    if (childAt.isSelected) {
                        if (sb_guige_ids.isNotEmpty()) {
                            sb_guige_ids.append("_")
                            sb_guige_names.append(";")
                        }
                        itemNum += 1
                        sb_guige_ids.append(childAt.tag)
                        sb_guige_names.append(childAt.getTag(R.id.shop_detail_dialog_guige))
                    }
                }
            }
            i++
        }
        //没有选择生生效
        if (sb_guige_names.isEmpty()) {
            guige_choose.text = application.getString(R.string.shop_detail_select_placeholder)
            goods_number_tv.text = application.getString(R.string.shop_detail_dialog_guige_default_txt)
        } else {
            guige_choose.text = sb_guige_names.toString()
            goods_number_tv.text = sb_guige_names.toString()
        }
        // A key is valid only when every group has one selection. Otherwise the initial range and
        // total stock saved in the tags are restored, and "" tells callers the selection is
        // incomplete.
        if (itemNum != ShopDataBean.specData.spec_attr.size) {
            txt_price.text = txt_price!!.tag.toString()
            txt_kc.text = txt_kc!!.tag.toString()
            return ""
        }
        // The key must equal spec_sku_id, including group order. If nothing matches, price and
        // stock keep their previous text, but the key is still returned.
        ShopDataBean.specData.spec_list.forEach { bean: SpecList ->

            if (bean.spec_sku_id == sb_guige_ids.toString()) {
                txt_price.text = "￥" + bean.form.item_price
                txt_kc.text = application.getString(R.string.stock) + " " + bean.form.stock_num.toString() + " " + application.getString(R.string.piece)
            }
        }
        return sb_guige_ids.toString()
    }

    // instancet is set before super.onCreate. The adapters are bound to the shared lists before
    // initData starts the first request.
    override fun onCreate(savedInstanceState: Bundle?) {
        instancet = this
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shop_view_detail)
        showLoading()
        freshlayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData()
            }
        })

        //加载更多
        freshlayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData(false)
            }
        })

        // The adapter also gets the intent's extras. Its item click does nothing.
        evaluate_recyclerview.adapter = ShopCommentAdapter(
            R.layout.shop_view_detail_evaluate_detail, commentDataList,
            intent!!.extras
        ).apply {

            this.setOnItemClickListener { adapter, view, position -> }
        }
        val context = evaluate_recyclerview.context
        evaluate_recyclerview.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        val recommendView = temp_recyclerview

        //猜你喜欢

        recommendView.adapter = HomeShopAdapter(R.layout.home_view_shop_item_detail_grid, shopTjFilterList).apply {

            // Tapping a recommendation reuses this screen: it switches item_id, does a full
            // refresh and scrolls to the top.
            setOnItemClickListener { adapter, view, i ->
                run {
                    showLoading()
                    mPresenter?.item_id = shopTjFilterList[i].id
                    loadData()
                    NestedScrollView.smoothScrollTo(0, 0)

                    return@setOnItemClickListener
                }
            }
            openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        }

        //设置间距
        recommendView.layoutManager = GridLayoutManager(recommendView.context, 2, GridLayoutManager.VERTICAL, false)

        recommendView.addItemDecoration(SimpleDividerItemDecoration(25))
        // getInt returns 0 when the "id" key is missing; the !! throws only when the intent has no
        // extras at all.
        mPresenter?.item_id = intent.extras?.getInt("id")!!

        initData()

        initTab()

        clickListener()

        initScroll()
    }

    /*初始化数据*/
    fun initData() {

        //清除数据
        commentDataList.clear()
        shopTjFilterList.clear()
        mPresenter?.start()
    }

    //监听滚动
    private fun initScroll() {

        // Returns false so the scroll view still handles the touch itself; the listener only
        // records that the user started a scroll.
        NestedScrollView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(p0: View?, event: MotionEvent?): Boolean {
                if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                    touchScrolling = true
                }
                return false
            }

        })

        // Picks the deepest section whose top is above the scroll offset. Example: tops 0, 900,
        // 1500, 2400 and scrollY 1600 give index 2. Being exactly at a top still counts as the
        // section before it.
        NestedScrollView.setOnScrollChangeListener(object : View.OnScrollChangeListener {
            override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                val nestedscrollview = v ?: return
                val scrollY2: Int = nestedscrollview.scrollY
                //判断滚动到哪个位置了
                var selectIndex = 0

                if (scrollY2 > relevant_recommendations.top) {
                    //推荐
                    selectIndex = 3
                } else {
                    if (scrollY2 > commodity_evaluation.top) {
                        //评论
                        selectIndex = 2
                    } else {
                        if (scrollY2 > delivery_area_freight.top) {
                            //邮费
                            selectIndex = 1
                        } else {
                            if (scrollY2 > about_commodities.top) {
                                //关于商品
                                selectIndex = 0
                            }
                        }
                    }
                }

                // When the section changes, the lock opens, so the block below runs once for the
                // new section.
                if (lastTagIndex != selectIndex) {
                    NavigateFlagInnerLock = false
                }
                //这里是避免同一滚动状态下，tablayout指示点进行重复
                if (!NavigateFlagInnerLock) {
                    NavigateFlagInnerLock = true
                    //tablayout临时放出此次改变下的锁
                    if (touchScrolling) {
                        // Moves only the indicator; unlike a tap, it does not trigger
                        // onTabSelected's scroll.
                        tab_layout.setScrollPosition(selectIndex, 0f, true)
                    }
                }
                lastTagIndex = selectIndex
            }
        })
    }

    private fun clickListener() {

        ic_ret.setOnClickListener {
            PopActivityCollector.back(1)
        }

        //规格选择弹窗
        guige_layout.setOnClickListener {
            // The spec dialog is a view inside this layout, shown and hidden through visibility.
            shop_detail_choose_view.visibility = View.VISIBLE
        }
        close.setOnClickListener {
            shop_detail_choose_view.visibility = View.INVISIBLE
        }
        //跳转到购物车
        ic_car.setOnClickListener {
            //判断是否登录
            if (AppUtils().checkLogin(it.context)) {
                AppUtils().jumpCarShop(it.context)
            }
        }
        //数量加减
        jia.setOnClickListener {
            // When the product has spec groups, quantity changes wait until every group has a
            // selection. Text that is not a number is reset to 1, and the cursor moves to the end.
            if (ShopDataBean.specData.spec_attr.isNotEmpty() && checkGuiGeSelectedState().isEmpty()) {
                return@setOnClickListener
            }
            try {
                input.setText("" + (input.text.toString().toInt() + 1))
            } catch (e: NumberFormatException) {
                input.setText("1")
            }
            input.setSelection(input.text.toString().length)
        }
        jian.setOnClickListener {
            if (ShopDataBean.specData.spec_attr.isNotEmpty() && checkGuiGeSelectedState().isEmpty()) {
                return@setOnClickListener
            }
            try {
                // Values above 1 drop by one; any other parsed value is written back unchanged, so
                // 1 stays 1.
                var old = input.text.toString().toInt()
                if (old > 1) {
                    old -= 1
                }
                input.setText("" + old)
            } catch (e: NumberFormatException) {
                input.setText("1")
            }
            input.setSelection(input.text.toString().length)
        }

        //底部加入购物车数据
        shop_view_detail_btn_add_carshop.setOnClickListener {
            // An emptied quantity counts as 1, as it does for the -/+ buttons.
            if (input.text.toString().toIntOrNull() == null) input.setText("1")
            //判断是否登录
            if (AppUtils().checkLogin(it.context)) {
                //判断是否选择规格
                if (ShopDataBean.specData.spec_attr.size == 0) {
                    // With no spec groups, the cart key is "<detail.id>_<first sku's
                    // spec_sku_id>", e.g. "57_0". This requires sku to be non-empty.
                    val sku = ShopDataBean.detail.id.toString() + "_" + ShopDataBean.detail.sku[0].spec_sku_id
                    mPresenter?.addCar(input.text.toString().toInt(), sku)
                    return@setOnClickListener
                }
                // With spec groups, an incomplete selection opens the dialog instead of adding; a
                // complete one is prefixed with the product id.
                val key = checkGuiGeSelectedState()
                if (key.isEmpty()) {
                    shop_detail_choose_view.visibility = View.VISIBLE
                    return@setOnClickListener
                }
                val sku = ShopDataBean.detail.id.toString() + "_" + key
                mPresenter?.addCar(input.text.toString().toInt(), sku)
            }
        }

        //底部直接购买
        shop_view_detail_btn_buy.setOnClickListener {
            if (input.text.toString().toIntOrNull() == null) input.setText("1")
            //判断是否登录
            if (AppUtils().checkLogin(it.context)) {
                // The order screen receives type "1", the quantity, the sku and item_id as
                // separate entries. Here sku is the bare key, unlike the combined key sent for the
                // cart.
                val bundle = HashMap<String, String>()
                bundle["type"] = "1"

                //判断是否选择规格
                if (ShopDataBean.specData.spec_attr.size == 0) {

                    bundle["num"] = input.text.toString()
                    bundle["sku"] = ShopDataBean.detail.sku[0].spec_sku_id
                    bundle["item_id"] = ShopDataBean.detail.id.toString()

                    AppUtils().jumpShopOrderConfirm(it.context, bundle)

                    return@setOnClickListener
                }

                val key = checkGuiGeSelectedState()

                if (key.isEmpty()) {
                    shop_detail_choose_view.visibility = View.VISIBLE
                    return@setOnClickListener
                }

                bundle["sku"] = key
                bundle["item_id"] = ShopDataBean.detail.id.toString()
                bundle["num"] = input.text.toString()

                AppUtils().jumpShopOrderConfirm(it.context, bundle)
            }
        }
        //收藏
        shop_view_detail_btn_add_collection.setOnClickListener {  //判断是否登录
            if (AppUtils().checkLogin(it.context)) {
                // The callback sets the icon from the response: type "add" shows the collected
                // icon, and anything else shows the plain one.
                AppUtils().showLoading(this)
                mPresenter?.collect(mPresenter!!.item_id) {
                    if (it.data.type == "add") {
                        shop_view_detail_btn_add_collection.setImageResource(R.mipmap.ic_shop_view_detail_collection1)
                    } else {
                        shop_view_detail_btn_add_collection.setImageResource(R.mipmap.ic_shop_view_detail_collection)
                    }
                }
            }
        }
    }

    // Called from the first image's callback with its scaled height, which becomes the pager's
    // starting height.
    private fun initViewPager(height: Int) {

        banner_viewpager.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                // Reallocates imgheights whenever its size differs from the banner count, which
                // also zeroes any heights already recorded.
                if (imgheights == null || imgheights.size != bannerUrls.size) {
                    imgheights = IntArray(0)
                    imgheights = IntArray(bannerUrls.size)
                }
                return bannerUrls.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val img = ImageView(this@IShopDetailActivity)
                img.scaleType = ImageView.ScaleType.CENTER_CROP

                Glide.with(applicationContext).asBitmap().load(bannerUrls[position].file.file_url)
                    .into(object : ImageViewTarget<Bitmap>(img) {
                        //根据图片的高度按比例缩放
                        override fun setResource(loadedImage: Bitmap?) {
                            if (loadedImage != null) {
                                val scale: Float = loadedImage.height.toFloat() / loadedImage.width.toFloat()
                                // Records this page's height scaled to screen width, which
                                // onPageScrolled uses while swiping.
                                imgheights[position] = (scale * screenWidth).toInt()

                                img.setImageBitmap(loadedImage)
                            }
                        }
                    })
                container.addView(img)
                return img
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }

            override fun isViewFromObject(view: View, item: Any): Boolean {
                return view === item
            }
        }
        val linParams: ViewGroup.LayoutParams = banner_viewpager.layoutParams //取控件当前的布局参数
        linParams.height = height
        banner_viewpager.layoutParams = linParams


        banner_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                // The last page has no next page to blend with, so its height is left as is.
                if (position == imgheights.size - 1) {
                    return
                }
                // Blends the current and next page heights by swipe offset; a 0 slot falls back to
                // the first image's height. Example: 810 and 600 at offset 0.25 give 607.5 + 150 =
                // 757.
                val oldheight = if (imgheights[position] == 0) {
                    height * (1 - positionOffset)
                } else {
                    imgheights[position] * (1 - positionOffset)
                }
                val nextheight = if (imgheights[position + 1] == 0) {
                    height * (positionOffset)
                } else {
                    imgheights[position + 1] * (positionOffset)
                }
                val params: ViewGroup.LayoutParams = banner_viewpager.layoutParams //取控件当前的布局参数
                params.height = (oldheight + nextheight).toInt()
                banner_viewpager.layoutParams = params
            }

            override fun onPageSelected(position: Int) {
            }

        })
    }

    // Drops both lists and clears instancet when this screen is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        commentDataList.clear()
        shopTjFilterList.clear()
        instancet = null
    }

}
