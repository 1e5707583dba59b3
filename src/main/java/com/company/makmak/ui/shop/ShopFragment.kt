/*
 * Shows a shop screen with three lists: a horizontal category strip, a horizontal strip of hot
 * items, and a paged two-column grid. The presenter's page, isRefresh and noMoreData fields are
 * shared state. loadData sets them before starting the presenter, and each set*Data callback reads
 * page to decide whether to clear its list before appending. onResume updates the cart badge.
 */
package com.company.makmak.ui.shop

import android.view.View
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
import com.company.makmak.mvp.MvpFragment
import com.company.makmak.util.AppUtils
import com.company.makmak.widget.SimpleDividerItemDecoration
import kotlinx.android.synthetic.main.shop_fragment.*

class ShopFragment:MvpFragment<IShopView,ShopPresenter<IShopView>>(),IShopView {
    // These lists are handed to the adapters by reference in init, so they are changed in place
    // with clear and addAll rather than reassigned.
    var shopCategoryList:MutableList<ShopCategory> = arrayListOf()
    var shopHotFilterList:MutableList<Item> = arrayListOf()
    var shopTjFilterList:MutableList<Item> = arrayListOf()

    companion object{
        // Points to the most recent fragment whose init ran.
        var instancet: ShopFragment?=null
    }

    override fun showLoading() {
        status_view.showLoading()
    }

    override fun setShopCategoryData(bean: ShopBean) {
        // Page 1 means a refresh, so old categories are dropped, while later pages append to them.
        if(getMPresenter()!!.page==1){
            shopCategoryList.clear()
        }

        shopCategoryList.addAll(bean.data.category)
        shop_category_view_list.adapter?.notifyDataSetChanged()
    }

    override fun setShopFilterData(bean: ShopBean) {
        if(getMPresenter()!!.page==1){
            shopHotFilterList.clear()
        }
        shopHotFilterList.addAll(bean.data.list.data)
        shop_view_list.adapter?.notifyDataSetChanged()
    }

    // Only this callback stops the pull-to-refresh and load-more indicators.
    override fun setShopFilterTjData(bean: ShopBean) {
        if(getMPresenter()!!.page==1){
            shopTjFilterList.clear()
        }
        shopTjFilterList.addAll(bean.data.list.data)
        temp_recyclerview.adapter?.notifyDataSetChanged()
        freshlayout.finishRefresh()
        freshlayout.finishLoadMore()
        // After load-more ends, the footer switches to its no-more-data state if the presenter has
        // flagged the end.
        if(getMPresenter()!!.noMoreData){
            freshlayout.finishLoadMoreWithNoMoreData()
        }
    }

    override fun createPresenter(): ShopPresenter<IShopView> {
      return ShopPresenter(this)
    }

    // For example, at page 3, loadData(false) moves to page 4 and loadData() resets to page 1. The
    // flag is copied to the presenter so start can tell the two apart.
    fun loadData(isRefresh:Boolean=true){
        if(!isRefresh){
            getMPresenter()!!.page = getMPresenter()!!.page+1
        }else{
            getMPresenter()!!.page = 1
        }
        getMPresenter()!!.isRefresh = isRefresh
        mPresenter?.start()
    }

    override fun init() {
        instancet=this
        showLoading()


        shop_category_view_list.apply {
            adapter= ShopCategoryAdapter(R.layout.shop_view_category_detail,shopCategoryList).apply {
                // The index i matches shopCategoryList because the adapter shares that list.
                onItemClickListener= BaseQuickAdapter.OnItemClickListener{ _ , _ , i->
                    AppUtils().jumpShopCategory(context,shopCategoryList[i].id)
                }
            }
            layoutManager= LinearLayoutManager(context).apply {
                orientation=LinearLayoutManager.HORIZONTAL
            }
        }

        shop_view_list.apply {
            adapter= HomeShopAdapter(R.layout.home_view_shop_item_detail,shopHotFilterList).apply {
                onItemClickListener= BaseQuickAdapter.OnItemClickListener{ _ , _ , i->
                    AppUtils().jumpShopDetail(context!!,shopHotFilterList[i])
                }
            }
            layoutManager= LinearLayoutManager(context).apply {
                orientation=LinearLayoutManager.HORIZONTAL
            }
        }

        temp_recyclerview.apply {
            adapter= HomeShopAdapter(R.layout.home_view_shop_item_detail_grid,shopTjFilterList).apply {
                onItemClickListener= BaseQuickAdapter.OnItemClickListener{ _ , _ , i->
                    AppUtils().jumpShopDetail(context!!,shopTjFilterList[i])
                }
                openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
            }
            // Two columns scrolling vertically, not reversed, with a spacing of 25 passed to the
            // divider decoration.
            layoutManager= GridLayoutManager(context,2,RecyclerView.VERTICAL,false)
            addItemDecoration(SimpleDividerItemDecoration(25))
        }

        // The first load runs as a refresh at page 1.
        loadData()

        freshlayout.setOnRefreshListener {
            // The flag is cleared before reloading, so the grid callback only marks the end again
            // if the presenter sets it anew.
            getMPresenter()!!.noMoreData = false
            loadData()
        }
        freshlayout.setOnLoadMoreListener {
            loadData(false)
        }

        //搜索
        ic_shop_top_search_icon.setOnClickListener {
            AppUtils().jumpShopCategory(context!!)
        }
        //购物车
        ic_car.setOnClickListener {
            // The cart opens only when checkLogin returns true.
            if(AppUtils().checkLogin(context!!)){
                AppUtils().jumpCarShop(context!!)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The badge shows only for a positive cart count and stays hidden when no user info
        // exists.
        if(AppUtils().getUserInfo()!=null){
            mPresenter?.getCarCount {
                if(it.data.cart_total_num>0){
                    car_num.visibility=View.VISIBLE
                    car_num.text =it.data.cart_total_num.toString()
                }else{
                    car_num.visibility=View.GONE
                }
            }
        }else{
            car_num.visibility=View.GONE
        }
    }

    override fun getLayoutResources(): Int {
       return R.layout.shop_fragment
    }
}
