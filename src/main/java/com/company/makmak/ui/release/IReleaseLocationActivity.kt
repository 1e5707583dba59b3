/*
 * Lets the user pick a nearby place. It gets one location fix from the AMap SDK, asks the
 * presenter for a page of places that match a keyword near those coordinates, and shows them in a
 * list. Tapping a place returns it to the caller. The fields keyword, page, latitude and longitude
 * are shared state that loadData reads whenever a search, refresh, load-more or location result
 * starts a request. Replies arrive through setArticleShopName, which clears the list only when
 * page is 1 and appends otherwise.
 */
package com.company.makmak.ui.release

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.GridLayoutManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.ReleaseBean
import com.company.makmak.module.bean.ReleaseDataList
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.util.AppUtils
import kotlinx.android.synthetic.main.release_view_addtitle.*

class IReleaseLocationActivity : MvpActivity<IReleaseLocationView,IReleaseLocationPresenter<IReleaseLocationView>>(),IReleaseLocationView {
    // The presenter is built with this activity as its view, so its replies call back into
    // setArticleShopName.
    override fun createPresenter(): IReleaseLocationPresenter<IReleaseLocationView> {
        return IReleaseLocationPresenter(this)
    }
    var mLocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null
    // Holds the page to request next. A new search or a refresh resets it to 1, and each load-more
    // raises it by one.
    private  var page = 1
    private  var keyword = ""
    var dataArray:MutableList<ReleaseDataList> = mutableListOf()
    // Every request sends these starting coordinates until a successful fix replaces them, so a
    // failed fix still searches around these values.
    var latitude: String = "22.158745"
    var longitude: String = "113.563873"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.release_view_addtitle)
        AppUtils().requestPoweFineLocation(this)
        createUI();
        onClick()
        // Nothing loads before the location callback fires, because that callback makes the first
        // request.
        location()
        initRefreshLayout()

    }

    private fun createUI() {
        nav_text_view.text = this.resources.getString(R.string.release_title_nav_text)
        nav_back_view.setOnClickListener {
            this.finish()
        }

        // The adapter holds dataArray itself, so the list on screen changes by adding to or
        // clearing that list and then calling notifyDataSetChanged.
        temp_recyclerview.adapter = object : BaseQuickAdapter<ReleaseDataList, BaseViewHolder>(R.layout.release_view_location_item, dataArray) {
            init {
                setOnItemClickListener{_, _, i->
                    var location : ReleaseDataList = dataArray.get(i)
                    // Returns the tapped place to the caller under the "location" extra with
                    // result code 1001, reusing the intent that started this activity.
                    intent.putExtra("location",location)
                    setResult(1001,intent)
                    finish()
                }
            }
            override fun convert(helper: BaseViewHolder, item: ReleaseDataList) {
                helper.setText(R.id.title_txt_view,item.title)
                // Shows the distance with an "m" suffix, so a juli of 350 shows as "350m".
                helper.setText(R.id.distance_txt_view,"${item.juli}m")
            }
        }
        temp_recyclerview.layoutManager = GridLayoutManager(temp_recyclerview.context, 1, GridLayoutManager.VERTICAL,false)
    }


    private fun location() {
        // This SDK refuses to start until told that its privacy notice was shown and agreed to
        // (the app's agreement, asked on the first start).
        AMapLocationClient.updatePrivacyShow(applicationContext, true, true)
        AMapLocationClient.updatePrivacyAgree(applicationContext, true)
        mLocationClient = AMapLocationClient(applicationContext)
        mLocationClient!!.setLocationListener(locationListener)
        mLocationOption = AMapLocationClientOption()
        mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mLocationOption!!.isNeedAddress = true
        // Asks for a single fix, so the listener fires once and starts one initial load.
        mLocationOption!!.isOnceLocation = true
        mLocationOption!!.interval = 2000.toLong()
        mLocationClient!!.setLocationOption(mLocationOption)
        mLocationClient!!.startLocation()
    }

    private val locationListener = AMapLocationListener { location ->
        if (null != location) {

            //errCode等于0代表定位成功，其他的为定位失败，具体的可以参照官网定位错误码说明
            if(location.errorCode == 0) {
                latitude = location.latitude.toString()//获取纬度
                longitude = location.longitude.toString()//获取经度
            }
        }
        // Loads even when the fix fails or location is null, using the last coordinates held. Page
        // is still 1 at this point, so the reply replaces the list.
        loadData(1)
    }

    fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                //定位成功回调信息，设置相关消息
                val latitude = amapLocation.latitude//获取纬度
                val longitude = amapLocation.longitude//获取经度
                val accuracy = amapLocation.accuracy//获取精度信息

            }
        }
    }

    private fun onClick() {
        // Any editor action runs the search. The returned boolean marks the action as consumed
        // only for send or Enter.
        keyword_edit_view.setOnEditorActionListener { v, actionId, event ->

            keyword = keyword_edit_view.text.toString()
            // Resetting page makes setArticleShopName clear the old results instead of appending
            // to them.
            page = 1
            loadData(0)

            keyword_edit_view.clearFocus()
            //隐藏键盘
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
            actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
        }
    }

    private fun initRefreshLayout(){
        refreshLayout.setOnRefreshListener {
            page = 1
            loadData(0)
        }
        refreshLayout.setOnLoadMoreListener {
            // For example, after pages 1 and 2 are shown, load-more asks for page 3 and appends
            // its items.
            page = page + 1
            loadData(0)
        }
    }

    private fun loadData(type : Int){
        val map = mapOf(
                "keyword" to keyword,
                "latitude" to latitude,
                "longitude" to longitude,
                "page" to page.toString())
        // Sends the keyword, coordinates and page as strings, and the reply comes back through
        // setArticleShopName.
        mPresenter!!.getArticleShopName(map)
    }

    override fun setArticleShopName(bean: ReleaseBean) {
        // Decides between replacing and appending by the current page, not by the request that
        // produced this reply.
        if(page == 1){
            refreshLayout.finishRefresh()
            dataArray.clear()
        }else{
            refreshLayout.finishLoadMore()
        }
        for (location in bean.data.data){
            dataArray.add(location)
        }
        temp_recyclerview?.adapter?.notifyDataSetChanged()
    }

}
