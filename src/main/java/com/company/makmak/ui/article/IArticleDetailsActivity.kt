/*
 * Shows one article's details, fetched by the "id" intent extra, and builds the screen from it: a
 * banner pager, a content list, a directory, tags, an author row, comments and a two-column grid
 * of related articles. onCreate wires adapters over shared mutable lists, then asks the presenter
 * for the detail. The presenter's callbacks (setArticleDetail, setArticleData and the follow,
 * collect and comment results) refill those lists and notify the adapters. setArticleDetail must
 * store dataModel before calling loadData, because the related-article request reads
 * travel_guide_ids from it. Comment entry depends on replyUserData and secondaryUserData:
 * setReplyUser chooses them, and the editor action and reply callback use them.
 */
package com.company.makmak.ui.article

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils as AnimUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.company.makmak.R
import com.company.makmak.adapter.ArticleAdapter
import com.company.makmak.adapter.ArticleCommentAdapter
import com.company.makmak.adapter.ArticleTravelContentAdapter
import com.company.makmak.module.bean.ArticleBean
import com.company.makmak.module.bean.ArticleCommentData
import com.company.makmak.module.bean.ArticleList
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.bean.ItemImage
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.mine.IMineOthersActivity
import com.company.makmak.ui.spots.ISpotsDetailsActivity
import com.company.makmak.util.AnimationUtils
import com.company.makmak.util.AppUtils
import com.company.makmak.util.DateUtil
import com.company.makmak.util.DensityUtil
import com.company.makmak.widget.FlowLayout
import com.company.makmak.widget.MultipleStatusView
import com.company.makmak.widget.SimpleDividerItemDecoration
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Date

/**
 * Serves as both the screen and the IArticleDetailsView handed to the presenter built in
 * createPresenter, so the overridden set* methods are where server results land.
 */
open class IArticleDetailsActivity: MvpActivity<IArticleDetailsView, IArticleDetailsPresenter<IArticleDetailsView>>(), IArticleDetailsView {

    /**
     * The content adapter and directoryAdapter both wrap travelDataArray, so both must be notified
     * after that list changes.
     */
    private var travelContentAdapter: ArticleTravelContentAdapter? = null
    private var directoryAdapter: ArticleTravelContentAdapter? = null
    private var articleAdapter: ArticleAdapter? = null
    private var commentAdapter: ArticleCommentAdapter? = null
    /**
     * Top-level comment a reply is aimed at; while null, the editor posts a new comment on the
     * article instead.
     */
    private var replyUserData: ArticleCommentData? = null
    /**
     * Reply inside replyUserData's thread being answered; when set it supplies reply_id and
     * to_uid, and it receives the new reply locally.
     */
    private var secondaryUserData: ArticleCommentData? = null

    /**
     * Latest detail response; click handlers read the author id and article id from it at click
     * time, so before it arrives the safe-call chains turn into the string "null".
     */
    var dataModel: ArticleBean? = null

    override fun createPresenter(): IArticleDetailsPresenter<IArticleDetailsView> {
        return IArticleDetailsPresenter(this)
    }

    private var screenWidth = 0                  //当前设备的屏幕宽度
    private var bannerUrls: List<ItemImage> = listOf()     //注意此属性为动态赋值的
    /**
     * One slot per banner image, 0 until that image's bitmap arrives, then its displayed height at
     * full screen width.
     */
    private var imgheights: IntArray = intArrayOf()        //图片高度根据比例
    /**
     * Related-article page: reset to 1 on refresh and on every new detail, incremented by
     * load-more; setArticleData treats 1 as "replace" and anything else as "append".
     */
    var articlePage = 1         // 页数

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.article_view_details)

        // Read before any banner height is computed, since every ratio is multiplied by this
        // width.
        screenWidth = AppUtils().getScreenWidth(this)

        // The non-null assertion throws if the activity is started without an "id" extra.
        articleId = intent.getStringExtra("id")!!

        // Adapters and listeners are created before the detail request is issued, so the callbacks
        // find adapters to notify.
        createUI()
        initRefreshLayout()
        // Only the detail is requested here; the related-article request is issued from
        // setArticleDetail once dataModel is set.
        getMPresenter()!!.getArticleDetail(mapOf("id" to articleId))
        onClick()
    }

    private fun createUI() {
        // Stays in the loading state until setArticleDetail switches to content.
        findViewById<MultipleStatusView>(R.id.status_view).showLoading()

        findViewById<TextView>(R.id.nav_text_view).text = resources.getString(R.string.article_nav_text)
        findViewById<ImageView>(R.id.nav_back_view).setOnClickListener {
            finish()
        }

        //旅行清单
        findViewById<RecyclerView>(R.id.recyclerView)?.run {
            adapter = ArticleTravelContentAdapter(R.layout.article_view_travel_item, travelDataArray).apply {
                // Only entries carrying a "param" map open the spot details, passing that map's
                // "id"; for type 1 articles setArticleDetail builds this map from the article's
                // spot.
                setOnItemClickListener { _, _, position ->
                    val map = travelDataArray[position]
                    if (map["param"] != null) {
                        val param = map["param"] as LinkedTreeMap<*, *>
                        if (param["name"].toString() != null) {
                            val intent = Intent(context, ISpotsDetailsActivity::class.java)
                            intent.putExtra("id", param["id"].toString())
                            startActivity(intent)
                        }
                    }
                }
            }
            layoutManager = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)
            // Typed reference kept so setArticleDetail can notify this adapter after refilling
            // travelDataArray.
            travelContentAdapter = adapter as ArticleTravelContentAdapter
        }

        //评论区
        findViewById<RecyclerView>(R.id.comment_recyclerView)?.run {
            adapter = ArticleCommentAdapter(R.layout.article_view_comment_list_item, commentDataArray).apply {
                setOnItemClickListener { adapter, view, position ->
                    if (commentDataArray[position].user != null) {
                        setReplyUser(commentDataArray[position],null)
                    }
                }
            }
            layoutManager = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)
            commentAdapter = adapter as ArticleCommentAdapter
            commentAdapter!!.type = 0
            // The adapter holds a reference to this activity as well as its type value 0; the
            // directory adapter uses type 1.
            commentAdapter!!.detailsInstancet = this@IArticleDetailsActivity
        }

        //底部 文章 列表
        findViewById<RecyclerView>(R.id.article_recyclerView).layoutManager = StaggeredGridLayoutManager(2, OrientationHelper.VERTICAL)
        articleAdapter = ArticleAdapter(R.layout.home_view_article_detail, articleDataArray)
        findViewById<RecyclerView>(R.id.article_recyclerView).adapter = articleAdapter
        findViewById<RecyclerView>(R.id.article_recyclerView).addItemDecoration(SimpleDividerItemDecoration(10))
        // Tapping a related article reloads this same screen for it: articleId is replaced, the
        // detail is requested again, and the scroll view jumps to the top; setArticleDetail then
        // clears and refills every list.
        articleAdapter!!.setOnItemClickListener { adapter, view, position ->
            AppUtils().showLoading(this@IArticleDetailsActivity)
            val model = articleDataArray[position]
            articleId = model.id.toString()
            getMPresenter()!!.getArticleDetail(mapOf("id" to articleId))
            findViewById<NestedScrollView>(R.id.articleScrollView).fullScroll(ScrollView.FOCUS_UP)
        }

        // 目录
        findViewById<RecyclerView>(R.id.directory_recyclerView)?.run {
            // Built over the same travelDataArray as the content list, but with the directory item
            // layout and no click handler.
            adapter = ArticleTravelContentAdapter(R.layout.article_view_details_directory_item, travelDataArray)
            layoutManager = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)
            directoryAdapter = adapter as ArticleTravelContentAdapter
            directoryAdapter!!.type = 1
        }
    }

    private fun onClick() {
        // 头像 点击 进入 他人 移动动态
        findViewById<CircleImageView>(R.id.activity_header_image_View).setOnClickListener {
            // The author id is read when tapped, so it follows whichever article is currently
            // loaded.
            val intent = Intent(this, IMineOthersActivity::class.java)
            intent.putExtra("user_id", dataModel?.data?.detail?.user?.id.toString())
            startActivity(intent)
        }

        // 名称 点击 进入 他人 移动动态
        findViewById<TextView>(R.id.nikeName_txt_view).setOnClickListener {
            val intent = Intent(this, IMineOthersActivity::class.java)
            intent.putExtra("user_id", dataModel?.data?.detail?.user?.id.toString())
            startActivity(intent)
        }

        // 关注事件
        findViewById<TextView>(R.id.user_fans_txt_view).setOnClickListener {
            // Following needs a login; the server result comes back through
            // setUserAttentionAddordelete, which updates the label.
            if (!AppUtils().getLoginState(this)) {
                return@setOnClickListener
            }
            AppUtils().showLoading(this)
            getMPresenter()!!.getUserAttentionAddordelete(mapOf("id" to dataModel?.data?.detail?.user?.id.toString()))
        }

        // When logged in and the text is not empty, sends a reply if replyUserData is set,
        // otherwise a new article comment. In every case it then clears focus and hides the
        // keyboard, and it reports the event as handled only for the send action or the Enter key.
        findViewById<EditText>(R.id.comment_edit_view).setOnEditorActionListener { v, actionId, event ->
            if (AppUtils().getLoginState(this)) {
                if (findViewById<EditText>(R.id.comment_edit_view).text.isNotEmpty()) {
                    if (replyUserData != null) {
                        AppUtils().showLoading(this)
                        // Example: replying directly to comment 12 sends reply_id "0", reply_type
                        // "0" and to_uid of comment 12's author; replying to reply 30 inside that
                        // thread sends reply_id 30, reply_type "1" and to_uid of reply 30's
                        // author.
                        getMPresenter()!!.getArticleCommentRepliyAdd(mapOf("article_comment_id" to replyUserData!!.id.toString(),
                                "reply_id" to (secondaryUserData?.id ?: "0"),
                                "reply_type" to if (secondaryUserData != null) "1" else "0",
                                "content" to findViewById<EditText>(R.id.comment_edit_view).text.toString(),
                                "to_uid" to (secondaryUserData ?: replyUserData!!).user.id.toString()))
                    } else {
                        // The text is saved because the field is cleared below, and
                        // setArticleCommentAdd builds the locally shown comment from this saved
                        // copy.
                        commentsContent = findViewById<EditText>(R.id.comment_edit_view).text.toString()
                        getMPresenter()!!.getArticleCommentAdd(mapOf("article_id" to dataModel?.data?.detail?.id.toString(),
                                "content" to findViewById<EditText>(R.id.comment_edit_view).text.toString()))
                    }
                    // Cleared only after the request map has captured the text.
                    findViewById<EditText>(R.id.comment_edit_view).setText("")
                }
            }
            findViewById<EditText>(R.id.comment_edit_view).clearFocus();
            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(window.decorView.windowToken, 0);
            (actionId == EditorInfo.IME_ACTION_SEND) || (event != null && KeyEvent.KEYCODE_ENTER == event.keyCode);
        }

        // Losing focus puts back the default hint and drops any "@nickname" hint without clearing
        // the reply target; gaining focus while logged out drops focus again at once.
        findViewById<EditText>(R.id.comment_edit_view).setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                findViewById<EditText>(R.id.comment_edit_view).hint = "寫下你的評論"
            } else {
                if (!AppUtils().getLoginState(this)) {
                    findViewById<EditText>(R.id.comment_edit_view).clearFocus();
                }
            }
        }

        //监听滚动状况
        findViewById<NestedScrollView>(R.id.articleScrollView).setOnScrollChangeListener(object : View.OnScrollChangeListener {
            override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // Past 200 px of scroll the bar slides in, and below it the bar slides out, each
                // over 500 ms; exactly 200 changes nothing. The visibility checks start an
                // animation only when the bar is in the opposite state.
                val height = 200
                if (scrollY > height && findViewById<LinearLayout>(R.id.article_search_bar).visibility == View.INVISIBLE) {
                    AnimationUtils.showAndHiddenAnimation(findViewById<LinearLayout>(R.id.article_search_bar), AnimationUtils.AnimationState.STATE_SHOW, 500)
                } else if (scrollY < height && findViewById<LinearLayout>(R.id.article_search_bar).visibility == View.VISIBLE) {
                    AnimationUtils.showAndHiddenAnimation(findViewById<LinearLayout>(R.id.article_search_bar), AnimationUtils.AnimationState.STATE_HIDDEN, 500)
                }
            }
        });

        // 收藏
        findViewById<ImageView>(R.id.collection_image_view).setOnClickListener {
            if (!AppUtils().getLoginState(this)) {
                return@setOnClickListener
            }
            // Toggles the collect state for this article; the icon changes only when
            // setCollectAddordelete receives the result.
            getMPresenter()!!.getCollectAddordelete(mapOf("tb_id" to dataModel?.data?.detail?.id.toString(), "tb" to "articles"))
        }

        // 查看其他评论
        findViewById<TextView>(R.id.showComment_txt_view).setOnClickListener {
            val intent = Intent(this, IArticleCommentsAllActivity::class.java)
            // The non-null assertion throws if this is tapped before the first detail response
            // arrives.
            intent.putExtra("id", dataModel!!.data.detail.id.toString())
            intent.putExtra("type", "0")
            startActivity(intent)
        }

        findViewById<LinearLayout>(R.id.directory_show_bg_view).setOnClickListener {
            // The slide-in animation is attached to the inner panel before the overlay becomes
            // visible; tapping the overlay itself hides it again.
            val animation: Animation = AnimUtils.loadAnimation(this, R.anim.slide_in_right);
            findViewById<LinearLayout>(R.id.bg_view).animation = animation
            findViewById<FrameLayout>(R.id.directory_bg_view).visibility = View.VISIBLE
        }

        findViewById<FrameLayout>(R.id.directory_bg_view).setOnClickListener {
            findViewById<FrameLayout>(R.id.directory_bg_view).visibility = View.GONE
        }
    }

    var articleId = ""
    /**
     * Raw maps, each holding "type" and "value", plus "param" for a spot or "titleIndex" for
     * numbered titles; this is the list behind both content and directory.
     */
    private var travelDataArray = mutableListOf<LinkedTreeMap<*,*>>()
    /**
     * Comments shown on this screen; comments added locally are inserted at index 0 so they appear
     * first.
     */
    var commentDataArray = mutableListOf<ArticleCommentData>()
    private var articleDataArray = mutableListOf<ArticleList>()
    var commentsContent = ""
    protected var animGravity = Gravity.LEFT

    // 点击某评论
    fun setReplyUser(model: ArticleCommentData?,secondaryModel: ArticleCommentData?) {
        if (!AppUtils().getLoginState(this)) {
            return
        }
        // Reset first so a secondary target from an earlier tap does not leak into a direct reply.
        secondaryUserData = null
        replyUserData = null

        if (model != null) {
            replyUserData = model
        }

        if (secondaryModel != null) {
            secondaryUserData = secondaryModel
        }

        if (secondaryUserData != null) {
            findViewById<EditText>(R.id.comment_edit_view).hint = "@" + secondaryUserData!!.user.nickname
        } else {
            findViewById<EditText>(R.id.comment_edit_view).hint = "@" + replyUserData!!.user.nickname
        }

        findViewById<EditText>(R.id.comment_edit_view).requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(findViewById<EditText>(R.id.comment_edit_view), 0)
    }

    //主要就是要注册一个PageChangeListener 去改变当前viewpage的高度
    private fun initViewPager(defaultHeight: Int) {
        // Pages are ImageViews made on demand; each one's loaded bitmap records its scaled height
        // in imgheights for the page-change listener.
        findViewById<ViewPager>(R.id.article_banner_viewpager).adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                // Whenever the slot count no longer matches bannerUrls, a fresh zeroed array is
                // made, for example IntArray(3) for a three-image banner, which discards any
                // heights already recorded.
                if (imgheights == null || imgheights.size != bannerUrls.size){
                    imgheights = intArrayOf()
                    imgheights = IntArray(bannerUrls.size)//图片高度根据比例
                }

                return bannerUrls.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(this@IArticleDetailsActivity)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP

                Glide.with(applicationContext)
                    .asBitmap()
                    .load(bannerUrls[position].file.file_url)
                    .into(object : ImageViewTarget<Bitmap>(imageView) {
                        override fun setResource(resource: Bitmap?) {
                            resource?.run {
                                // Example: a 1080x720 bitmap on a 1080 px wide screen gives ratio
                                // 0.667 and height 720; on a 720 px screen it gives 480.
                                val ratio = this.height.toFloat() / this.width       //得到图片的比例
                                imgheights[position] = (ratio * screenWidth).toInt()
                                imageView.setImageBitmap(this)
                            }
                        }
                    })

                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            override fun isViewFromObject(v: View, `object`: Any): Boolean {
                return v === `object`
            }
        }

        // The pager starts at the first image's height so it has the right size before any swipe.
        val lp = findViewById<ViewPager>(R.id.article_banner_viewpager).getLayoutParams()
        lp.height = defaultHeight       //默认第一张图片的高度
        findViewById<ViewPager>(R.id.article_banner_viewpager).setLayoutParams(lp)

        // While swiping, the height is blended between the current and next pages. Example:
        // heights 600 and 900 at positionOffset 0.25 give 600*0.75 + 900*0.25 = 675. A slot still
        // at 0 falls back to defaultHeight, and the last page returns early because it has no
        // position + 1.
        findViewById<ViewPager>(R.id.article_banner_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (position == imgheights.size - 1) {
                    return
                }
                val height: Int = (0 + (if (imgheights[position] == 0) defaultHeight else imgheights[position])
                        * (1 - positionOffset)
                        + (if (imgheights[position + 1] == 0) defaultHeight else imgheights[position + 1]) * positionOffset).toInt()
                val layoutParams = findViewById<ViewPager>(R.id.article_banner_viewpager).getLayoutParams()
                layoutParams.height = height
                findViewById<ViewPager>(R.id.article_banner_viewpager).setLayoutParams(layoutParams)
            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }


    private fun initRefreshLayout() {
        // A refresh restarts the related list at page 1 and re-requests the detail for the current
        // articleId.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                articlePage = 1
                loadData(0)
                getMPresenter()!!.getArticleDetail(mapOf("id" to articleId))
            }
        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Load-more asks for the next page using the current article's travel_guide_ids.
                articlePage++
                loadData(0)
            }
        })
    }

    /**
     * Both parameters are sent as strings; travel_guide_ids comes from dataModel, so it is the
     * string "null" until a detail has arrived.
     */
    private fun loadData(type: Int) {
        val params = mapOf(
                "travel_guide_ids" to dataModel?.data?.detail?.travel_guide_ids.toString(),
                "page" to articlePage.toString()
        )
        getMPresenter()!!.getArticle(params)
    }

    private fun setBanner(articleBean: ArticleBean) {
        // Type 1 articles use their image list as the banner; other types get a one-item banner
        // built from the picture field. In both cases the pager is built only after the first
        // bitmap decodes, so its starting height is known.
        if (articleBean.data.detail.type == 1) {
            bannerUrls = articleBean.data.detail.image
            Glide.with(this)
                    .asBitmap()
                    .load(bannerUrls[0].file.file_url)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val ratio: Float = resource.height.toFloat() / resource.width.toFloat()
                            val firstheight = (ratio * screenWidth).toInt()
                            initViewPager(firstheight)
                        }
                    })
        } else {
            val model = ItemImage()
            model.file.file_url = articleBean.data.detail.picture
            bannerUrls = listOf(model)

            Glide.with(this)
                    .asBitmap()
                    .load(bannerUrls[0].file.file_url)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val ratio: Float = resource.height.toFloat() / resource.width.toFloat()
                            val firstheight = (ratio * screenWidth).toInt()
                            initViewPager(firstheight)
                        }
                    })
        }
    }

    /**
     * The label follows the author's concern flag; it is called after each detail load and after
     * each follow toggle.
     */
    private fun setFansText() {
        var fansText = "關注"
        if (dataModel?.data?.detail?.user?.concern!!) {
            fansText = "已關注"
        }
        findViewById<TextView>(R.id.user_fans_txt_view).text = fansText
    }

    /************************ 网络请求回调 *************************/
    @SuppressLint("SetTextI18n")
    override fun setArticleDetail(articleBean: ArticleBean) {
        // dataModel is stored before loadData below, because loadData reads travel_guide_ids from
        // it.
        findViewById<MultipleStatusView>(R.id.status_view).showContent()
        dataModel = articleBean

        findViewById<TextView>(R.id.nav_text_view).text = articleBean.data.detail.title
        setBanner(articleBean)

        // A newly shown article restarts its related list at page 1.
        articlePage = 1
        loadData(0)
        
        // Both lists are emptied before refilling, so repeat loads such as refresh or a
        // related-article tap replace the data instead of appending to it.
        travelDataArray.clear()
        commentDataArray.clear()

        // Type 1 content is a single text entry, optionally carrying its spot as "param", and the
        // directory button is hidden; any other type is a list of typed entries from the server.
        if (articleBean.data.detail.type == 1) {
            //旅行清单 一个
            val model = LinkedTreeMap<String, Any>()
            // These keys match what the content click handler reads: only the "param" map, with
            // "id" and "name", leads to the spot screen.
            model["type"] = "text"
            model["value"] = articleBean.data.detail.info.content.toString()

            if (articleBean.data.detail.spots != null) {
                val spotParam = LinkedTreeMap<String, Any>()
                spotParam["id"] = articleBean.data.detail.spots!!.id
                spotParam["name"] = articleBean.data.detail.spots!!.title
                spotParam["longitude"] = articleBean.data.detail.spots!!.longitude
                spotParam["latitude"] = articleBean.data.detail.spots!!.latitude
                model["param"] = spotParam
            }
            travelDataArray.addAll(listOf(model))
            travelContentAdapter?.notifyDataSetChanged()

            // 目录父布局 设为 隐藏
            findViewById<LinearLayout>(R.id.directory_show_bg_view).visibility = View.INVISIBLE
        } else {
            //旅行清单 多个
            val array = articleBean.data.detail.info.content as List<LinkedTreeMap<String,String>>
            // Titles are numbered in order as "01/", "02/" … "09/", then "10/"; other entries are
            // left alone. The maps are changed in place, so the content and directory adapters
            // both see titleIndex.
            var titleNumber = 1
            for (model in array) {
                if (model["type"] == "title") {
                    val padding = if (titleNumber < 10) "0" else ""
                    model["titleIndex"] = padding + titleNumber + "/"
                    titleNumber++
                }
            }

            travelDataArray.addAll(array)
            travelContentAdapter?.notifyDataSetChanged()
            directoryAdapter?.notifyDataSetChanged()

            // titleNumber starts at 1 and grows once per title, so above 1 means at least one title
            // exists and the directory is worth showing.
            if (titleNumber > 1) {
                findViewById<LinearLayout>(R.id.directory_show_bg_view).visibility = View.VISIBLE
            }
        }

        findViewById<TextView>(R.id.title_txt_view).text = articleBean.data.detail.title
        // The creation time is shown after passing through DateUtil.dateInterceptionStr.
        findViewById<TextView>(R.id.time_txt_view).text = DateUtil.dateInterceptionStr(articleBean.data.detail.created_at)

        Glide.with(this)
            .load(articleBean.data.detail.user.avatarUrl)
            .into(findViewById<CircleImageView>(R.id.activity_header_image_View))
        findViewById<TextView>(R.id.nikeName_txt_view).text = articleBean.data.detail.user.nickname
        setFansText()

        // The trip info row (departure, days, per-capita) is shown only when a departure date
        // exists.
        if (articleBean.data.detail.info.departure_date != null) {
            findViewById<TextView>(R.id.outTime_txt_view).text = articleBean.data.detail.info.departure_date
            findViewById<TextView>(R.id.numberDays_txt_view).text = articleBean.data.detail.info.travel_days
            findViewById<TextView>(R.id.capita_txt_view).text = articleBean.data.detail.info.per_capita
            findViewById<LinearLayout>(R.id.article_info_bg_view).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.article_info_bg_view).visibility = View.GONE
        }

        //绘制tag
        val margin = DensityUtil.dip2px(5f)
        // The container is emptied and a new FlowLayout is built on each load, so tags from an
        // earlier article do not pile up.
        val guigeBox = FlowLayout(applicationContext)
        findViewById<LinearLayout>(R.id.guigeContainer).removeAllViews()

        if (articleBean.data.detail.tag.isNotEmpty()) {
            // Tags are comma-separated; "food,beach" becomes two chips, "#food" and "#beach", each
            // with 5 dp margins on all sides.
            articleBean.data.detail.tag.split(",").forEach {
                val textView = TextView(applicationContext)
                textView.setTextColor(Color.BLACK)
                textView.setBackgroundResource(R.drawable.selector_guige)
                textView.text = "#$it"

                val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.setMargins(margin, margin, margin, margin)
                textView.layoutParams = layoutParams
                guigeBox.addView(textView)
            }

            findViewById<LinearLayout>(R.id.guigeContainer).addView(guigeBox)
        }

        // The comment section is shown only when the article has comments.
        if (articleBean.data.detail.comment.isNotEmpty()) {
            commentDataArray.addAll(articleBean.data.detail.comment)
            commentAdapter?.notifyDataSetChanged()
            findViewById<LinearLayout>(R.id.comment_view).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.comment_view).visibility = View.GONE
        }

        // 收藏状态
        if (articleBean.data.detail.is_collect) {
            findViewById<ImageView>(R.id.collection_image_view).setImageResource(R.mipmap.ic_article_collection1)
        } else {
            findViewById<ImageView>(R.id.collection_image_view).setImageResource(R.mipmap.ic_article_collection)
        }
    }

    override fun setArticleData(homeBean: HomeBean) {
        // Page 1 replaces the list and ends a refresh; later pages append and end a load-more.
        if (articlePage == 1) {
            articleDataArray.clear()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }

        // A null next_page_url disables further load-more; otherwise it is enabled again, for
        // example after a refresh.
        if (homeBean.data.next_page_url == null) {
            // 设置不能上拉加载
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
        }

        articleDataArray.addAll(homeBean.data.articleList)
        articleAdapter?.notifyDataSetChanged()

        // The whole related-articles section is hidden when the list is empty.
        if (articleDataArray.size > 0) {
            findViewById<LinearLayout>(R.id.travel_list_view).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.travel_list_view).visibility = View.GONE
        }
    }

    override fun setUserAttentionAddordelete(mineArticleBean: MineArticleBean) {
        // concern becomes true only for type "add"; any other value counts as unfollowed.
        dataModel?.data?.detail?.user?.concern = mineArticleBean.data.type == "add"
        setFansText()
    }

    override fun setCollectAddordelete(mineArticleBean: MineArticleBean) {
        // The icon follows the server result: "add" means collected, anything else means not
        // collected.
        if (mineArticleBean.data.type == "add") {
            findViewById<ImageView>(R.id.collection_image_view).setImageResource(R.mipmap.ic_article_collection1)
        } else {
            findViewById<ImageView>(R.id.collection_image_view).setImageResource(R.mipmap.ic_article_collection)
        }
    }

    override fun setArticleCommentAdd(emptyBean: EmptyBean) {
        AppUtils().showToast("評論成功")
        val userInfo = AppUtils().getUserInfo()

        // The new comment is built locally from the saved commentsContent, the current user and
        // the current time, then placed at the top, with no refetch.
        val model = ArticleCommentData()
        model.content = commentsContent
        model.created_at = DateUtil.formatDateTime(Date(System.currentTimeMillis()))
        model.user = userInfo!!
        commentDataArray.add(0,model)
        commentAdapter?.notifyDataSetChanged()
        findViewById<LinearLayout>(R.id.comment_view).visibility = View.VISIBLE
    }

    override fun setArticleCommentRepliyAdd(emptyBean: EmptyBean) {
        AppUtils().showToast("評論成功")
        val userInfo = AppUtils().getUserInfo()

        // The response data is serialised with fastjson and parsed back with Gson into a comment.
        // It goes to the front of the secondary target's replies when one is set, otherwise to the
        // front of the top-level comment's replies.
        val model = Gson().fromJson(JSON.toJSONString(emptyBean.data), ArticleCommentData::class.java)
        model.user = userInfo!!
        if (secondaryUserData != null) {
            secondaryUserData!!.reply.add(0,model)
        } else {
            replyUserData!!.reply.add(0,model)
        }
        commentAdapter?.notifyDataSetChanged()
        // The reply is done: the next text is a comment on the article unless a comment is tapped
        // again.
        replyUserData = null
        secondaryUserData = null
    }
}
