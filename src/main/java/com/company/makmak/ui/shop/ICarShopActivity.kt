package com.company.makmak.ui.shop

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.R
import com.company.makmak.adapter.ShopCarAdapter
import com.company.makmak.module.bean.Item
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.util.AppUtils
import kotlinx.android.synthetic.main.shop_view_carshop.*
import java.math.BigDecimal

/**
 * Checkout and delete take the rows checked in the adapter, on screen or not. Select-all ticks the
 * attached RecyclerView children, so only rows on screen take part in it.
 */
class ICarShopActivity : MvpActivity<ICarShopView, ICarShopPresenter<ICarShopView>>(),
    ICarShopView {
    /**
     * Only ever changed in place (clear, addAll, remove), never reassigned. The adapter is built
     * from this same reference.
     */
    var CarList: MutableList<Item> = mutableListOf()

    companion object {
        var instancet: ICarShopActivity? = null
    }

    override fun createPresenter(): ICarShopPresenter<ICarShopView> {
        return ICarShopPresenter(this)
    }

    override fun showLoading() {
        status_view.showLoading()
    }

    // 请求得到数据
    override fun setCarList(bean: ShopBean) {
        // A reload replaces the list rather than appending to it, and the shown total resets to
        // zero.
        CarList.clear()
        total_pay.text = "￥ 0"
        CarList.addAll(bean.data.itemList)
        if (CarList.isEmpty())
            status_view.showEmpty()
        shop_view_car_list.adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the presenter, which reaches status_view through this
        // field, finds it when initData runs start.
        instancet = this
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shop_view_carshop)

        val adapter = ShopCarAdapter(R.layout.shop_view_carshop_detail, CarList)
        adapter.setOnItemClickListener { _, _, position ->
            AppUtils().jumpShopDetail(shop_view_car_list.context, CarList[position])
        }
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        shop_view_car_list.adapter = adapter
        val linearLayoutManager = LinearLayoutManager(shop_view_car_list.context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        shop_view_car_list.layoutManager = linearLayoutManager
        initTab()
        initData()
    }

    fun initData() {
        shop_view_car_list.removeAllViews()
        mPresenter?.start()
    }

    /**
     * Sets up the title bar, the edit/complete toggle, the buy/delete button and the select-all box.
     */
    fun initTab() {
        goods_title.text = application.getString(R.string.my_shopping_cart)
        ic_car.visibility = View.GONE
        ic_ret.setOnClickListener {
            PopActivityCollector.back(1)
        }
        tv_item_shopcart_action.setOnClickListener {
            // The toggle's label is the mode flag: it reads "complete" while delete mode is on, so
            // this branch goes back to checkout mode.
            if (tv_item_shopcart_action.text == application.getString(R.string.complete)) {
                tv_item_shopcart_action.text = application.getString(R.string.edit)
                shop_view_detail_btn_buy.text = application.getString(R.string.go_to_check_out)
                total_layout.visibility = View.VISIBLE
                tv_item_shopcart_action.text = application.getString(R.string.edit)
                total_layout.visibility = View.VISIBLE
            } else {
                tv_item_shopcart_action.text = application.getString(R.string.complete)
                shop_view_detail_btn_buy.text = application.getString(R.string.del)
                total_layout.visibility = View.INVISIBLE
            }

            // The tag holds the selected total as a numeric string. A null tag counts as zero and
            // picks the second colour.
            if (total_pay.tag != null && total_pay.tag.toString().toBigDecimal() > BigDecimal.valueOf(0)) {
                shop_view_detail_btn_buy.setBackgroundColor(application.resources.getColor(R.color.order_detail_price))
            } else {
                shop_view_detail_btn_buy.setBackgroundColor(application.resources.getColor(R.color.order_car_price))
            }
        }
        shop_view_detail_btn_buy.setOnClickListener {
            // Delete mode, judged by the same label as above.
            if (tv_item_shopcart_action.text == application.getString(R.string.complete)) {
                val tmp = mutableListOf<Item>()
                // The loop walks this snapshot while CarList shrinks; each removal is notified at
                // the item's index in CarList at that moment.
                tmp.addAll(CarList)
                val builder = StringBuilder()
                val adapter = shop_view_car_list.adapter as ShopCarAdapter

                for (it in tmp) {
                    // A checked row leaves the set and takes its amount off the total, as unticking
                    // its box does.
                    if (adapter.checked.remove("${it.id}_${it.item_sku.spec_sku_id}")) {
                        adapter.totalPrice -= BigDecimal(it.total_num) * BigDecimal(it.item_sku.item_price)
                        if (builder.isNotEmpty()) {
                            builder.append(",")
                        }
                        // Pairs are joined by commas, e.g. "12_3,15_7".
                        builder.append("${it.item_sku.item_id}_${it.item_sku.spec_sku_id}")
                        val at = CarList.indexOf(it)
                        CarList.remove(it)
                        shop_view_car_list.adapter?.notifyItemRemoved(at)
                    }
                }
                // Every checked row is gone, so nothing is left checked.
                total_pay.tag = adapter.totalPrice
                total_pay.text = "￥ ${adapter.totalPrice}"
                shop_view_detail_btn_buy.setBackgroundColor(application.resources.getColor(R.color.order_car_price))
                AppUtils().showLoading(this)
                // Rows leave the list before the request is sent. The empty state appears only
                // after the server confirms; a failed request reloads the cart.
                mPresenter?.carDel(builder.toString()) {
                    if (CarList.isEmpty())
                        status_view.showEmpty()
                }
            } else {
                val builder = StringBuilder()
                val adapter = shop_view_car_list.adapter as ShopCarAdapter
                for (it in CarList) {
                    if (adapter.checked.contains("${it.id}_${it.item_sku.spec_sku_id}")) {
                        if (builder.isNotEmpty()) {
                            builder.append(",")
                        }
                        // Each checked row's key (its box's tag) is joined into cart_ids. Nothing
                        // opens when no row is checked.
                        builder.append("${it.id}_${it.item_sku.spec_sku_id}")
                    }
                }
                if (builder.isNotEmpty()) {
                    AppUtils().jumpShopOrderConfirm(
                        it.context,
                        hashMapOf("type" to "2", "cart_ids" to builder.toString())
                    )
                }
            }
        }

        iv_item_shopcart_shopselect.setOnCheckedChangeListener { _, isChecked ->
            for (i in 0 until shop_view_car_list.childCount) {
                val box = shop_view_car_list.getChildAt(i)
                    .findViewById<CheckBox>(R.id.tv_item_shopcart_clothselect)
                box.isChecked = isChecked
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        CarList.clear()
        instancet = null
    }
}
