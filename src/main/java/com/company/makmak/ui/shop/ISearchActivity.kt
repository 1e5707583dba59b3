/*
 * Runs a shop search screen: a horizontal category strip above a two-column item grid, filled by a
 * presenter that calls back into setShopCategoryData and setShopFilterTjData. onCreate wires the
 * views and then calls mPresenter.start(). When categories arrive, a "全部" entry with id 0 is put
 * first and the first item query is sent, using the "id" extra if there is one. Refresh, load
 * more, Enter in the search field and category taps all go through loadData, which sets the
 * presenter's page and noMoreData before querying with curCatId and the search text.
 */
package com.company.makmak.ui.shop

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.R
import com.company.makmak.adapter.HomeShopAdapter
import com.company.makmak.adapter.ShopCategoryAdapter
import com.company.makmak.module.bean.Item
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.module.shopbean.ShopCategory
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.widget.SimpleDividerItemDecoration
import kotlinx.android.synthetic.main.shop_view_search.*

class ISearchActivity : MvpActivity<IShopSearchView, IShopSearchPresenter<IShopSearchView>>(),IShopSearchView{
    override fun createPresenter(): IShopSearchPresenter<IShopSearchView> {
        return IShopSearchPresenter(this)
    }

    override fun showLoading() {
        status_view.showLoading()
    }

    override fun setShopFilterTjData(bean: ShopBean) {
        // Page 1 marks a new query, so old results are dropped; for page 2 and later the new items
        // are appended to the grid.
        if(mPresenter!!.page==1){
            shopTjFilterList.clear()
        }
        status_view.showContent()
        val list = bean.data.list
        shopTjFilterList.addAll(list.data)
        temp_recyclerview.adapter?.notifyDataSetChanged()
        freshlayout.finishRefresh()
        freshlayout.finishLoadMore()
        // After a refresh resets noMoreData, setNoMoreData(false) turns load more back on if an
        // earlier query had ended it.
        if (mPresenter!!.noMoreData ) {
            freshlayout.finishLoadMoreWithNoMoreData()
        } else {
            freshlayout.setNoMoreData(false)
        }
    }

    override fun setShopCategoryData(bean: ShopBean) {
        // The synthetic "全部" entry with id 0 is inserted at index 0, before the fetched
        // categories, so strip position 0 always maps to it.
        shopCategoryList.add(0,ShopCategory(0,"全部"))
        // The extra is read with toString, so any value type works; without it the first query
        // goes out without a category argument.
        if(intent.extras?.get("id") !=null){
            curCatId = intent.extras?.get("id").toString()
            mPresenter?.getShopCategoryList(curCatId)
        }else{
            mPresenter?.getShopCategoryList()
        }
        shopCategoryList.addAll(bean.data.category)
        shop_category_view_list.adapter?.notifyDataSetChanged()
    }

    var shopCategoryList = mutableListOf<ShopCategory>()
    var shopTjFilterList = mutableListOf<Item>()
    // A refresh (the default) resets to page 1 and clears noMoreData, and load more only bumps the
    // page. For example, page 3 followed by load more asks for page 4.
    private fun loadData(isRefresh: Boolean = true) {
        if (!isRefresh) {//加载更多
            mPresenter!!.page += 1
        } else {//刷新
            mPresenter!!.noMoreData = false
            mPresenter!!.page = 1
        }
        // Both the current category and the typed text go into every query, so a category tap
        // keeps the search text and a new search keeps the category.
        mPresenter?.getShopCategoryList(curCatId,search_hint_txt.text.toString())
    }

    companion object {
        var instancet: ISearchActivity? = null
    }

    /**
     * 监听键盘
     */
    private fun listenKeyboard(){
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        main_ll.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // The keyboard counts as open when the content area is more than a third shorter
                // than the root. For example, with a root of 1920 and main_ll at 1100, the
                // difference of 820 is over 640, so the field takes focus.
                val heightDiff = main_ll.rootView.height - main_ll.height
                if (heightDiff>main_ll.rootView.height/3){
                    search_hint_txt.isCursorVisible = true
                    search_hint_txt.requestFocus()
                }else{
                    search_hint_txt.isCursorVisible = false
                    search_hint_txt.clearFocus()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shop_view_search)
        instancet = this
        showLoading()
        listenKeyboard()

        //回车时搜索
        search_hint_txt.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                // keyEvent can be null, and then nothing is searched; only an Enter key-down
                // starts a refresh. Returning false leaves the event to the default handling.
                if (keyEvent != null) {
                    if ((keyEvent.keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_DOWN)) {
                        loadData()
                    }
                }
                return false
            }
        })
        shop_view_search_top_ret.setOnClickListener {
            finish()
        }
        freshlayout.setOnRefreshListener {
            loadData()
        }
        freshlayout.setOnLoadMoreListener {
            loadData(false)
        }
        shop_category_view_list.apply {
            val categoryAdapter = ShopCategoryAdapter(R.layout.shop_view_search_top_category_detail, shopCategoryList,intent.extras)
            // The position indexes shopCategoryList directly because the adapter was built on that
            // same list.
            categoryAdapter.setOnItemClickListener { adapter, view, position ->
                val shopCategory = shopCategoryList[position]
                curCatId=shopCategory.id.toString()
                showLoading()
                loadData()
                initCategory(shopCategory,context)
            }
            adapter = categoryAdapter
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        }

        temp_recyclerview.apply {
            val shopAdapter = HomeShopAdapter(R.layout.home_view_shop_item_detail_grid, shopTjFilterList)
            shopAdapter.setOnItemClickListener { adapter, view, position ->
                AppUtils().jumpShopDetail(context,shopTjFilterList[position])
            }
            shopAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
            adapter = shopAdapter
            emptyView = empty_image
            layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
            addItemDecoration(SimpleDividerItemDecoration(25))
        }

        //跳转购物车
        ic_car.setOnClickListener {
            if(AppUtils().checkLogin(this)){
                AppUtils().jumpCarShop(this)
            }
        }

        mPresenter?.start()
    }

    // The value stays empty until a category is tapped or the "id" extra is read in
    // setShopCategoryData.
    var curCatId = ""

    /**
     * 初始化当前选择分类事件
     * @param entity 分类实体
     * @param context 上下文
     */
    fun initCategory(entity: ShopCategory,context: Context) {
        // Matching is by id, and only categories that have a ViewHolder are recolored.
        for ((index,item) in shopCategoryList.withIndex()){
            val viewHolder: RecyclerView.ViewHolder? = shop_category_view_list.findViewHolderForAdapterPosition(index)
            val categoryText: TextView? = viewHolder?.itemView?.findViewById(R.id.shop_category_txt)
            // 不在屏幕上的分类没有 ViewHolder，跳过
            if(entity.id == shopCategoryList[index].id){
                categoryText?.setTextColor(context.resources.getColor(R.color.colorAccent))
            }else{
                categoryText?.setTextColor(context.resources.getColor(R.color.black))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The cart count is fetched only when user info exists, and again on every resume, so the
        // badge reflects changes made on other screens.
        if(AppUtils().getUserInfo()!=null){
            mPresenter?.getCarCount {
                // The badge is only shown for a positive count.
                if (it.data.cart_total_num>0){
                    car_num.visibility = View.VISIBLE
                    car_num.text = "${it.data.cart_total_num}"
                } else {
                    car_num.visibility = View.GONE
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing instancet stops the companion object from holding this destroyed activity.
        shopCategoryList.clear()
        shopTjFilterList.clear()
        instancet = null
    }
}
