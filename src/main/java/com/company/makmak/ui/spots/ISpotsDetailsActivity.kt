/*
 * Shows one scenic spot: a banner, tags, description, info rows, a map marker, facility labels,
 * related hot articles and guides, and a paged grid of recommended articles. onCreate wires the
 * views and listeners, then asks the presenter for the spot detail by id and for article page one.
 * setTravelDetail rebuilds every detail section from a SpotsBean, and setArticleData replaces or
 * extends the recommended grid from a HomeBean. Each list is shared by reference with its adapter,
 * so updates change the list in place and then notify the adapter. Refreshing, paging and
 * switching to another spot all reset or advance page and reload through the same two requests.
 */
package com.company.makmak.ui.spots

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.R
import com.company.makmak.adapter.ArticleAdapter
import com.company.makmak.adapter.ArticleHotAdapter
import com.company.makmak.adapter.MineGuidesAdapter
import com.company.makmak.adapter.SpotsContentAdapter
import com.company.makmak.adapter.SpotsListAdapter
import com.company.makmak.module.bean.AdvList
import com.company.makmak.module.bean.ArticleList
import com.company.makmak.module.bean.GuideData
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.bean.SpotsBean
import com.company.makmak.module.bean.SpotsData
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.article.IArticleDetailsActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.util.DensityUtil
import com.company.makmak.util.ImageLoader
import com.company.makmak.widget.FlowLayout
import com.company.makmak.widget.MultipleStatusView
import com.company.makmak.widget.SimpleDividerItemDecoration
import com.google.gson.internal.LinkedTreeMap
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

class ISpotsDetailsActivity : MvpActivity<ISpotsDetailsView, ISpotsDetailsPresenter<ISpotsDetailsView>>(), ISpotsDetailsView {
    private var spotsHomeBanner: Banner<AdvList, BannerImageAdapter<AdvList>>? = null
    private var spotsListAdapter: SpotsListAdapter? = null
    private var articleAdapter: ArticleAdapter? = null
    /**
     * Page of recommended articles to request next; 1 makes setArticleData replace the list,
     * higher values make it append.
     */
    var page: Int = 1
    /**
     * Id of the spot on screen. It comes from the launching intent, is replaced in
     * onActivityResult, and is sent with the detail, article, photo and collection requests.
     */
    var id: String = ""
    /**
     * Read only once, to give the banner a start position of index + 1, which is 1 with the
     * default 0.
     */
    var index = 0
    private var map: AMap? = null
    /**
     * Last loaded spot detail. It stays null until the first setTravelDetail, so the click
     * handlers read it with ?. and can pass null values on.
     */
    var dataModel :SpotsData? =null
    var travelGuideIds: String = ""
    /**
     * These backing lists are handed to their adapters in createUI. They must be cleared and
     * refilled, never reassigned, or the adapters would keep showing the old list objects.
     */
    private var articleDataArray: MutableList<ArticleList> = java.util.ArrayList()
    private var conetentDataArray: MutableList<SpotsData> = java.util.ArrayList()
    /**
     * Facility, service, hotel and room entries from the detail's information object, merged into
     * one list of Gson maps.
     */
    private var facilitiesDataArray: MutableList<LinkedTreeMap<*, *>> = java.util.ArrayList()
    private var hotDataArray: MutableList<ArticleList> = java.util.ArrayList()
    private var guideDataArray: MutableList<GuideData> = java.util.ArrayList()
    override fun createPresenter(): ISpotsDetailsPresenter<ISpotsDetailsView> {
        return ISpotsDetailsPresenter(this)

    }

    /**
     * Any result with code 1000 loads the spot whose id it carries: the detail is reloaded and the
     * articles restart at page 1. The request code is not checked, and data and its "id" extra
     * must be non-null or the !! throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode==1000){
            var  id=data?.getStringExtra("id")
            this.id = id!!.toString()
            loadDataDetail()
            page=1
            loadData()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spots_view_details)
        val mapView: MapView = findViewById(R.id.spots_mapView)
        // The MapView must get onCreate before createUI reads its map, and the lifecycle overrides
        // below forward the remaining events to it.
        mapView.onCreate(savedInstanceState)
        id = intent.getStringExtra("id")!!.toString()
        // createUI must run before onClick, because onClick attaches the map click listener to
        // map, which createUI assigns; in the other order map is null and ?. skips the listener.
        createUI()
        onClick()
        initRefreshLayout()
        loadDataDetail()
        loadData()
    }

    // The MapView follows the activity's lifecycle, so the map pauses, resumes, keeps its state
    // and is released with the screen.
    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.spots_mapView).onDestroy()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.spots_mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.spots_mapView).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.spots_mapView).onSaveInstanceState(outState)
    }

    private fun createUI() {
        val multipleStatusView: MultipleStatusView = findViewById(R.id.status_view)
        // The loading state stays until setTravelDetail calls showContent.
        multipleStatusView.showLoading()
        var toolbar = findViewById<Toolbar>(R.id.search_toolbar)
        var drawable = toolbar.background
        // The toolbar starts fully transparent, matching alpha 0 at scroll 0 in the scroll
        // listener set up in onClick.
        drawable.alpha = 0
        var collectionImageView = findViewById<ImageView>(R.id.nav_collection_image_view)
        collectionImageView.visibility = View.VISIBLE
        var navText = findViewById<TextView>(R.id.nav_text_view)
        navText.text = resources.getString(R.string.spots_details_nav_text)
        var  backImageView=findViewById<ImageView>(R.id. nav_back_view)
        backImageView.setOnClickListener {
            finish()
        }
        var videoBg = findViewById<RelativeLayout>(R.id.video_bg_view)
        // The video container stays hidden until the play button is tapped.
        videoBg.visibility = View.GONE

        // 轮播图
        spotsHomeBanner = findViewById<View>(R.id.spots_home_banner) as Banner<AdvList, BannerImageAdapter<AdvList>>
        spotsHomeBanner?.apply {
            setStartPosition(index + 1)
            // The banner adapter holds the advList field itself, so setTravelDetail fills that
            // same list and calls notifyDataSetChanged on the banner adapter.
            setAdapter(object : BannerImageAdapter<AdvList>(advList) {
                override fun onBindView(holder: BannerImageHolder, data: AdvList, position: Int, size: Int) {
                    ImageLoader.loadImageView(holder.itemView.context, data.picture, holder.imageView)
                }
            })
            setOnBannerListener(object : OnBannerListener<AdvList> {
                override fun OnBannerClick(data: AdvList, position: Int) {
                }
            })
        }
        spotsHomeBanner!!.setIndicator(CircleIndicator(this))
        // 列表
        var recyclerView = findViewById<RecyclerView>(R.id.detailsRecyclerView)
        if (null != recyclerView) {
            val contentAdapter: SpotsContentAdapter =  SpotsContentAdapter(R.layout.spots_view_content_list_item ,conetentDataArray)
            // Rows of the info list (traffic, open times, tickets) ignore clicks.
            contentAdapter.setOnItemClickListener() { _: BaseQuickAdapter<*, *>, _: View, _: Int ->
            }
            recyclerView!!.adapter = contentAdapter
            // A one-column vertical grid, so each info row spans the full width.
            recyclerView!!.layoutManager = GridLayoutManager(recyclerView.context, 1, RecyclerView.VERTICAL, false)

        }
        // 地图
        map = findViewById<MapView>(R.id.spots_mapView)?.map
        var hotRecyclerView = findViewById<RecyclerView>(R.id.host_view_list)
        if (null != hotRecyclerView) {
            val hotAdapter: ArticleHotAdapter = ArticleHotAdapter(R.layout.article_hot_article_item,hotDataArray)
            // position indexes hotDataArray directly, which holds because the adapter was built on
            // that same list.
            hotAdapter.setOnItemClickListener() { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
                val model = hotDataArray[position]
                val intent = Intent(hotRecyclerView.context, IArticleDetailsActivity::class.java)
                intent.putExtra("id", model.id.toString())
                startActivity(intent)
            }
            hotRecyclerView!!.adapter = hotAdapter
            // One row scrolled horizontally, so hot articles sit side by side.
            hotRecyclerView!!.layoutManager = GridLayoutManager(hotRecyclerView.context, 1, RecyclerView.HORIZONTAL, false)

        }

        // 导购
        var guideRecyclerView = findViewById<RecyclerView>(R.id.guide_recyclerView)
        if (null != guideRecyclerView) {
            val guideAdapter  = MineGuidesAdapter(R.layout.spots_view_guide_list_item,guideDataArray)
            // Passes the tapped guide's id to AppUtils.jumpRouteDetail.
            guideAdapter.setOnItemClickListener() { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
                AppUtils().jumpRouteDetail(guideRecyclerView.context, guideDataArray.get(position).id)
            }
            guideRecyclerView!!.adapter = guideAdapter
            guideRecyclerView!!.layoutManager = GridLayoutManager(guideRecyclerView.context, 1, RecyclerView.HORIZONTAL, false)
        }

        // 相关文章
        val recommendedRecyclerView = findViewById<RecyclerView>(R.id.article_recommended_recyclerview)
        // Two staggered columns; the adapter below shares articleDataArray, which setArticleData
        // fills page by page.
        recommendedRecyclerView.layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.article_recommended_recyclerview)
            .addItemDecoration(
                SimpleDividerItemDecoration(
                    10
                )
            )

        articleAdapter = ArticleAdapter(R.layout.home_view_article_detail,articleDataArray)
        findViewById<RecyclerView>(R.id.article_recommended_recyclerview).adapter = articleAdapter
        articleAdapter!!.setOnItemClickListener { _, _, position ->
            val model = articleDataArray[position]
            startActivity(Intent(this, IArticleDetailsActivity::class.java).putExtra("id",model.id.toString()))
        }
    }
    /**
     * Banner data. Although it is declared after createUI, it is set when the object is
     * constructed, before onCreate runs createUI. setTravelDetail keeps it at one entry, the spot
     * picture.
     */
    private var advList = ArrayList<AdvList>()

    private fun onClick() {
        // 返回按钮初始样式
        var backImageView = findViewById<ImageView>(R.id.nav_back_view)
        // Records which nav style was applied last, so icon and text colour change only when the
        // alpha crosses 255. It starts true, so the first scroll below the limit re-applies the
        // white style and clears it.
        var navImageView = true
        backImageView.setImageResource(R.mipmap.ic_back_icon)
        findViewById<TextView>(R.id.nav_text_view).setTextColor(Color.parseColor("#FFFFFF"))
        // Fades the toolbar in as the page scrolls. Scroll is capped at 233 and mapped linearly to
        // alpha 0 to 255.
        findViewById<NestedScrollView>(R.id.spotsScrollView).setOnScrollChangeListener(View.OnScrollChangeListener { scrollView: View, scrollx: Int, scrolly: Int, oldScrollx: Int, oldScrolly: Int ->
            val scrollHeight = if (scrolly > 233) 233 else scrolly
            // 255  *  scrolly / 233
            val maxAlpha = 255
            // Examples: scrolly 116 gives 255 * 116 / 233 ≈ 126.9, set as 126; scrolly 400 is
            // capped to 233 and gives 255. Only at 233 or more is the toolbar opaque.
            val toolbarAlpha = maxAlpha * scrollHeight / 233.toDouble()
            var toolbar = findViewById<Toolbar>(R.id.search_toolbar)
            var drawable = toolbar.background
            drawable.alpha = toolbarAlpha.toInt()
            // Below full opacity the white back icon and white title are used; at 255 the dark
            // icon and black title take over.
            if (toolbarAlpha < 255) {
                if (!navImageView) return@OnScrollChangeListener
                navImageView = false
                backImageView.setImageResource(R.mipmap.ic_back_icon)
                findViewById<TextView>(R.id.nav_text_view).setTextColor(Color.parseColor("#FFFFFF"))

            } else {
                if (navImageView) return@OnScrollChangeListener
                navImageView = true
                backImageView.setImageResource(R.mipmap.ic_ret_icon)
                findViewById<TextView>(R.id.nav_text_view).setTextColor(Color.parseColor("#000000"))
            }

        })

        var showImageAllTextView = findViewById<TextView>(R.id.show_photo_view)
        // Opens the photo screen for the current id, with the title of the loaded detail, which is
        // null before the detail arrives.
        showImageAllTextView.setOnClickListener {
            val intent = Intent(this, ISpotsPhotoActivity::class.java)
            intent.putExtra("id",id)
            intent.putExtra("title",dataModel?.title)
            startActivity(intent)
        }

        // 切换景点
        var switchTextView = findViewById<TextView>(R.id.switch_txt_view)
        // Opens the spot chooser with request code 100 and the current spot's type value; its
        // result is handled in onActivityResult.
        switchTextView.setOnClickListener {
            val intent = Intent(this, ISpotsClassActivity::class.java)
            intent.putExtra("type",dataModel?.type?.value)
            startActivityForResult(intent,  100)
        }
        // 播放视频
        findViewById<ImageView>(R.id.play_view).setOnClickListener{
            // The path is the loaded detail's video; it is null if the detail has not arrived.
            val videoPth = dataModel?.info?.video
            findViewById<VideoView>(R.id.videoView).setVideoPath(videoPth);

            // 设置视频控制器
            val mediaController = MediaController(this)
            findViewById<VideoView>(R.id.videoView).setMediaController(mediaController);


            // 视频置于顶层
            findViewById<VideoView>(R.id.videoView).setZOrderOnTop(true)
            findViewById<VideoView>(R.id.videoView).start()
            var videoBg = findViewById<RelativeLayout>(R.id.video_bg_view)
            videoBg.visibility = View.VISIBLE
            var videoView = findViewById<VideoView>(R.id.videoView)
            videoView.visibility = View.VISIBLE
        }

        // 关闭视频 点击事件
        findViewById<ImageView>(R.id.down_video_iew).setOnClickListener {
            // Stops playback and hides both the video and its container, the reverse of the play
            // handler.
            findViewById<VideoView>(R.id.videoView).stopPlayback()
            var videoBg = findViewById<RelativeLayout>(R.id.video_bg_view)
            videoBg.visibility = View.GONE
            var videoView = findViewById<VideoView>(R.id.videoView)
            videoView.visibility = View.GONE
        }

        // 地图点击事件
        map?.setOnMapClickListener(AMap.OnMapClickListener {
            // Opens the map screen with the spot's coordinates as strings. If dataModel is still
            // null, Kotlin's toString on null sends the text "null".
            val intent = Intent(this, ISpotsMapActivity::class.java)
            intent.putExtra("latitude",dataModel?.latitude.toString())
            intent.putExtra("longitude",dataModel?.longitude.toString())
            intent.putExtra("name",dataModel?.title)
            intent.putExtra("address",dataModel?.address)
            startActivity(intent)
        })

        findViewById<ImageView>(R.id.nav_collection_image_view).setOnClickListener {
            // Does nothing unless AppUtils reports the user as logged in.
            if(!AppUtils().getLoginState(this)) {
                return@setOnClickListener
            }
            val map = mapOf(
                "tb_id" to id.toString(),
                "tb" to "travel_guides",
            )
            // The request carries the current id and table name. The returned type, "add" or
            // another value, sets the icon in setCollectAddordelete.
            getMPresenter()!!.getCollectAddordelete(map)
        }

    }

    private fun initRefreshLayout() {
        // Pull to refresh reloads only the article list, from page 1; the detail is not requested
        // again.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener() {
            page=1
            loadData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnLoadMoreListener() {
            // Load more asks for the next page; setArticleData appends it because page is then
            // above 1.
            page += 1
            loadData()
        }
    }

    private fun loadDataDetail() {
        val map = mapOf("id" to id)
        // Requests the spot detail for id; the result is applied in setTravelDetail.
        getMPresenter()!!.getTravelDetail(map)
    }

    private fun loadData() {
        // Requests one page of articles for the current spot id under "travel_guide_ids"; the
        // result is applied in setArticleData.
        val map = mapOf("travel_guide_ids" to id,"page" to page.toString())
        getMPresenter()!!.getArticle(map)
    }

    /**
     * Rebuilds every detail section from a fresh SpotsBean. It runs on first load and after each
     * spot switch, so it first empties every container and list it fills, leaving no leftovers
     * from the previous spot.
     */
    override fun setTravelDetail(bean: SpotsBean) {
        findViewById<MultipleStatusView>(R.id.status_view).showContent()
        advList.clear()
        conetentDataArray.clear()
        findViewById<LinearLayout>(R.id.guigeContainer).apply { removeAllViews(); visibility = View.GONE }
        findViewById<LinearLayout>(R.id.facilitiesContainer).removeAllViews()
        findViewById<LinearLayout>(R.id.facilities_bg_view).visibility = View.GONE
        // Removes the previous spot's marker before the new one is added.
        map!!.clear()
        dataModel = bean.data
        findViewById<TextView>(R.id.nav_text_view).setText(bean.data.title)
        var advList = AdvList()
        advList.picture = bean.data.picture
        advList.title = bean.data.title

        // The banner gets exactly one slide, the spot picture, because advList was cleared above.
        this.advList.add(advList)
        spotsHomeBanner!!.adapter.notifyDataSetChanged()
        // The collection icon reflects is_collect from the server, until a later toggle result
        // updates it.
        if(bean.data.is_collect){
            findViewById<ImageView>(R.id.nav_collection_image_view).setImageResource(R.mipmap.ic_article_collection1)
        }
        else {
            findViewById<ImageView>(R.id.nav_collection_image_view).setImageResource(R.mipmap.ic_article_collection)
        }
        // 标签
        var margin = DensityUtil.dip2px(5F)
        var tagFlowLayout = FlowLayout(this)
        // The tags are a comma-separated string, each part turned into a white label with 5dp
        // margins. For example "park,lake" gives two labels. An empty string leaves the tag
        // container hidden.
        if (bean.data.tag.isNotEmpty()) {
            val list = bean.data.tag.split(",")
            if(list.size>0) {
                findViewById<LinearLayout>(R.id.guigeContainer).visibility = View.VISIBLE
            }
            for (tag in list) {
                val button = TextView(this)
                button.setTextColor(Color.WHITE)
                button.setBackgroundResource(R.drawable.spots_label_list)
                button.text = tag.toString()
                val buttonParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                buttonParams.setMargins(margin, margin, margin, margin)
                button.layoutParams = buttonParams

                tagFlowLayout.addView(button)
            }
            findViewById<LinearLayout>(R.id.guigeContainer).addView(tagFlowLayout)
        }
        findViewById<TextView>(R.id.name_txt_view).text = bean.data.title
        findViewById<TextView>(R.id.content_txt_view).text = bean.data.remark ?: "暫無簡介"
        // Up to three info rows are built, always in the order traffic, open times, tickets. Each
        // is added only when its text is non-null and non-empty, so a spot with only tickets shows
        // one row.
        if(bean.data.info.traffic!=null&&bean.data.info.traffic.length>0) {
            var data = SpotsData()
            data.title="交通信息"
            data.remark = bean.data.info.traffic
            conetentDataArray.add(data)
        }

        if(bean.data.info.open_timer!=null&&bean.data.info.open_timer.length>0) {
            var data = SpotsData()
            data.title="開放時間"
            data.remark = bean.data.info.open_timer
            conetentDataArray.add(data)
        }
        if(bean.data.info.tickets!=null&&bean.data.info.tickets.length>0) {
            var data = SpotsData()
            data.title="門票攻略"
            data.remark = bean.data.info.tickets
            conetentDataArray.add(data)
        }
        // The info list is redrawn once, after all three checks, from conetentDataArray.
        findViewById<RecyclerView>(R.id.detailsRecyclerView).adapter?.notifyDataSetChanged()

        // The inflated layout is turned into the marker bitmap; the marker's title and snippet are
        // the spot title and address.
        val customMarkView = LayoutInflater.from(this).inflate(R.layout.view_marker_runningman, findViewById<MapView>(R.id.mapView), false)
        val latlng = LatLng(bean.data.latitude.toDouble(),bean.data.longitude.toDouble())
        //动态生成Marker的Icon
        val options = MarkerOptions()
            .icon(BitmapDescriptorFactory.fromView(customMarkView)) // 添加图标
            .position(latlng) // 图标位置
            .title(bean.data.title)
            .snippet(bean.data.address)
            .draggable(true)
            .visible(true) //可视化
        map!!.addMarker(options); // 添加覆盖物
        // Centres the camera on the spot first, then sets zoom level 15.
        val cameraUpdate = CameraUpdateFactory.changeLatLng(latlng);
        map!!.moveCamera(cameraUpdate) // 更新视图
        map!!.moveCamera(CameraUpdateFactory.zoomTo(15F))

        // The information field is read as Gson's untyped map. If it is not a LinkedTreeMap, the
        // whole facilities block is skipped and facilities_bg_view stays hidden from the reset
        // above.
        var  information= bean.data.info.information as? LinkedTreeMap<*, *>
        if (information!=null){
            val facilities: ArrayList<LinkedTreeMap<*, *>>? =  information.get("facilities") as ArrayList<LinkedTreeMap<*, *>>?
            val service: ArrayList<LinkedTreeMap<*, *>>? =     information.get("service") as ArrayList<LinkedTreeMap<*, *>>?
            val hotelData: ArrayList<LinkedTreeMap<*, *>>? =     information.get("hotel") as ArrayList<LinkedTreeMap<*, *>>?
            val roomData: ArrayList<LinkedTreeMap<*, *>>? =    information.get("room") as ArrayList<LinkedTreeMap<*, *>>?

            facilitiesDataArray.clear()
            // Merged in a fixed order, facilities then service, hotel and room, so the labels
            // appear in that order. A missing key is cast to null and skipped.
            if(facilities!=null){
                facilitiesDataArray.addAll(facilities)
            }
            if(service!=null){
                facilitiesDataArray.addAll(service)
            }
            if(hotelData!=null){
                facilitiesDataArray.addAll(hotelData)
            }
            if(roomData!=null){
                facilitiesDataArray.addAll(roomData)
            }
            if(facilitiesDataArray.size>0){
                findViewById<LinearLayout>(R.id.facilities_bg_view).visibility = View.VISIBLE
                var margin = DensityUtil.dip2px(5F)
                var facilitiesFlowLayout = FlowLayout(this)
                for (item in facilitiesDataArray) {
                    val button = TextView(this)
                    button.setTextColor(ContextCompat.getColor(this, R.color.order_pay_success))
                    button.setBackgroundResource(R.drawable.selector_guige)
                    // Each entry's "title" value becomes the label text; a missing title shows as
                    // the text "null".
                    button.text = item.get("title").toString()
                    val buttonParams = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    buttonParams.setMargins(margin, margin, margin, margin)
                    button.layoutParams = buttonParams
                    facilitiesFlowLayout.addView(button)
                }
                findViewById<LinearLayout>(R.id.facilitiesContainer).addView(facilitiesFlowLayout)
            }
            findViewById<MultipleStatusView>(R.id.status_view).showContent()
        }
        // Hot articles replace the previous list, and the section is hidden when the new list is
        // empty.
        hotDataArray.clear()
        for (info in bean.data.article){
            hotDataArray.add(info)
        }
        var hotRecyclerView = findViewById<RecyclerView>(R.id.host_view_list)
        if(hotRecyclerView.adapter!=null) {
            hotRecyclerView.adapter!!.notifyDataSetChanged()
        }
        if ( hotDataArray.size>0) {
            findViewById<LinearLayout>(R.id.hot_list_bg_view).visibility = View.VISIBLE
        }
        else {
            findViewById<LinearLayout>(R.id.hot_list_bg_view).visibility = View.GONE
        }
        // Guides replace the previous list in the same way, hiding their section when empty.
        guideDataArray.clear()
        for (info in bean.data.travel_correlation_path){
            guideDataArray.add(info)
        }
        var guideRecyclerView = findViewById<RecyclerView>(R.id.guide_recyclerView)
        if(guideRecyclerView.adapter!=null) {
            guideRecyclerView.adapter!!.notifyDataSetChanged()
        }
        if (guideDataArray.size>0) {
            findViewById<LinearLayout>(R.id.guide_list_bg_view).visibility = View.VISIBLE
        }
        else {
            findViewById<LinearLayout>(R.id.guide_list_bg_view).visibility = View.GONE
        }

        // The play button shows only when the detail has a video path, and any open video
        // container is hidden for the new spot.
        findViewById<ImageView>(R.id.play_view).visibility = if(bean.data.info.video!=null)View.VISIBLE else View.GONE
        val videoBg = findViewById<RelativeLayout>(R.id.video_bg_view)
        videoBg.visibility = View.GONE
    }

    /**
     * On page 1, the list is replaced and the pull-to-refresh ends; on later pages, the new items
     * are appended and the load-more ends. This split relies on page having been set before the
     * request.
     */
    override fun setArticleData(bean: HomeBean) {
        if(page==1) {
            articleDataArray.clear()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
        }
        else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore()
        }
        // A null next_page_url marks the last page, so further load-more is turned off; a non-null
        // one turns it back on, for example after a refresh.
        if(bean.data.next_page_url==null) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setNoMoreData(true)
        }
        else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setNoMoreData(false)
        }
        val articleList = bean.data.articleList
        // The whole list is redrawn after the page is added, and the section is hidden when no
        // articles exist at all.
        articleDataArray.addAll(articleList)
        articleAdapter?.notifyDataSetChanged()
        if(articleDataArray.size>0) {
            findViewById<ConstraintLayout>(R.id.article_recommended_bg_view).visibility = View.VISIBLE
        }
        else {
            findViewById<ConstraintLayout>(R.id.article_recommended_bg_view).visibility = View.GONE
        }

    }

    override fun setCollectAddordelete(bean: MineArticleBean) {
        // The server's type decides the icon: "add" shows the collected icon, and any other value
        // shows the uncollected one.
        if(bean.data.type=="add"){
            findViewById<ImageView>(R.id.nav_collection_image_view).setImageResource(R.mipmap.ic_article_collection1)
        }
        else {
            findViewById<ImageView>(R.id.nav_collection_image_view).setImageResource(R.mipmap.ic_article_collection)
        }
    }

}
