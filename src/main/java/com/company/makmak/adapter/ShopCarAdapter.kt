/*
 * Binds shopping-cart rows, each an Item with one SKU, and keeps a running total over the rows
 * whose checkbox is ticked. Ticking or unticking a row adds or subtracts that row's count times
 * its unit price in totalPrice. It then recolours the buy button and writes the total into the
 * total_pay view of ICarShopActivity.instancet, which must be set whenever rows are touched. The
 * minus and add buttons ask the presenter's mTask to carUpdate the count by one. Only when the Rcb
 * callback's onNext runs do the item, the row text and, for a ticked row, the total change.
 */
package com.company.makmak.adapter

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.Item
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.net.Rcb
import com.company.makmak.ui.shop.ICarShopActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.util.ImageLoader

import java.math.BigDecimal

class ShopCarAdapter(layoutResId: Int, data: List<Item>, extras: Bundle? = null) :
    BaseQuickAdapter<Item, BaseViewHolder>(layoutResId, data) {

    /**
     * Sum over ticked rows of count times unit price, kept as BigDecimal so prices add exactly;
     * only the listeners below change it, never convert itself. Example: ticking a row showing 2
     * at 19.90 adds 39.80.
     */
    var totalPrice = BigDecimal.valueOf(0)

    /**
     * Keys ("id_skuId", as in the row tags) of the checked rows. Each bind sets the row's checkbox
     * from it, so a recycled holder shows its own row's state.
     */
    val checked = mutableSetOf<String>()

    /**
     * Runs on every bind, including rebinds of recycled holders, so each listener set here
     * captures this call's item and helper and replaces whatever the holder had before.
     */
    override fun convert(helper: BaseViewHolder, item: Item) {
        ImageLoader.loadImageView(
            mContext,
            item.picture,
            helper.getView(R.id.iv_item_shopcart_cloth_pic)
        )
        helper.setText(R.id.tv_item_shopcart_clothname, item.goods_name)

        // An empty attribute string hides the attribute view (setGone with false means gone), so
        // rows without variants lose that line; otherwise it is made visible with the text.
        if (item.item_sku.item_attr.length == 0)
            helper.setGone(R.id.item_attr, false)
        else
            helper.setGone(R.id.item_attr, true).setText(R.id.item_attr, item.item_sku.item_attr)

        helper.setText(R.id.price, "￥ ${item.item_sku.item_price}")
        // Both tags carry the same id_skuId key used in checked and sent to carUpdate; item 12
        // with SKU 5 gives "12_5".
        helper.setTag(R.id.num, "${item.id}_${item.item_sku.spec_sku_id}")
        helper.setTag(R.id.tv_item_shopcart_clothselect, "${item.id}_${item.item_sku.spec_sku_id}")

        val num = item.total_num
        helper.setText(R.id.num, num)

        // The previous row's listener is taken off first, so setting the box from checked changes
        // no total.
        helper.setOnCheckedChangeListener(R.id.tv_item_shopcart_clothselect, null)
        helper.setChecked(R.id.tv_item_shopcart_clothselect, checked.contains("${item.id}_${item.item_sku.spec_sku_id}"))

        // 选择
        helper.setOnCheckedChangeListener(
            R.id.tv_item_shopcart_clothselect,
            object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(p0: CompoundButton?, isCheck: Boolean) {
                    if (isCheck) {
                        checked.add("${item.id}_${item.item_sku.spec_sku_id}")
                        // The count is read from the row's num text, which always matches
                        // item.total_num because convert and every onNext write both. Unticking
                        // subtracts the same product, so the total returns to its earlier value.
                        totalPrice =
                            totalPrice + BigDecimal(helper.getView<TextView>(R.id.num).text.toString()) * BigDecimal(
                                item.item_sku.item_price
                            )
                    } else {
                        checked.remove("${item.id}_${item.item_sku.spec_sku_id}")
                        totalPrice =
                            totalPrice - BigDecimal(helper.getView<TextView>(R.id.num).text.toString()) * BigDecimal(
                                item.item_sku.item_price
                            )
                    }


                    // A positive total gives the buy button the order_detail_price colour; zero or
                    // below gives order_car_price.
                    if (totalPrice > BigDecimal.valueOf(0)) {
                        ICarShopActivity.instancet!!.findViewById<Button>(R.id.shop_view_detail_btn_buy).setBackgroundColor(
                            ICarShopActivity.instancet!!.resources.getColor(R.color.order_detail_price)
                        )
                    } else {
                        ICarShopActivity.instancet!!.findViewById<Button>(R.id.shop_view_detail_btn_buy).setBackgroundColor(
                            ICarShopActivity.instancet!!.resources.getColor(R.color.order_car_price)
                        )
                    }

                    // The tag keeps the BigDecimal value itself next to the formatted text shown
                    // to the user.
                    ICarShopActivity.instancet!!.findViewById<TextView>(R.id.total_pay).tag =
                        totalPrice
                    ICarShopActivity.instancet!!.findViewById<TextView>(R.id.total_pay).text =
                        "￥ ${totalPrice}"

                }

            })

        helper.setOnClickListener(R.id.iv_item_shopcart_cloth_minus, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Shows loading, then passes the new count to mTask.carUpdate; without a presenter
                // or a task no request is made.
                AppUtils().showLoading(ICarShopActivity.instancet!!)
                val mPresenter = ICarShopActivity.instancet!!.mPresenter
                if (mPresenter == null) {
                    return
                }
                val task = mPresenter.mTask
                if (task == null) return
                val rcb = object : Rcb<EmptyBean> {
                    override fun onError(msg: String) {
                    }

                    override fun onNext(t: EmptyBean) {
                        // The item keeps the new count, so the row shows it when bound again. The
                        // total moves by one unit price only while the row is checked.
                        item.total_num = "${item.total_num.toInt()-1}"
                        helper.setText(R.id.num, item.total_num)
                        if(checked.contains("${item.id}_${item.item_sku.spec_sku_id}")){
                            totalPrice -= BigDecimal(item.item_sku.item_price)
                            ICarShopActivity.instancet?.findViewById<TextView>(R.id.total_pay)?.tag = totalPrice
                            ICarShopActivity.instancet?.findViewById<TextView>(R.id.total_pay)?.text = "￥ ${totalPrice}"
                        }
                    }

                }
                // Asks for the shown count minus one, so a row showing 3 sends 2 with its key.
                // Nothing on the row changes until onNext runs, so a call that ends in onError
                // leaves count and total as they were.
                task.carUpdate(rcb, "${item.id}_${item.item_sku.spec_sku_id}", (helper.getView<TextView>(R.id.num)).text.toString().toInt()-1)

            }

        })

        helper.setOnClickListener(R.id.iv_item_shopcart_cloth_add, object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils().showLoading(ICarShopActivity.instancet!!)
                val mPresenter = ICarShopActivity.instancet!!.mPresenter
                if (mPresenter == null) {
                    return
                }
                val task = mPresenter.mTask
                if (task == null) return

                val rcb = object : Rcb<EmptyBean> {
                    override fun onError(msg: String) {
                    }

                    override fun onNext(t: EmptyBean) {
                        // Mirrors the minus case: a ticked row at 10.00 moving from 2 to 3 takes a
                        // total of 20.00 to 30.00.
                        item.total_num = "${item.total_num.toInt()+1}"
                        helper.setText(R.id.num, item.total_num)
                        if(checked.contains("${item.id}_${item.item_sku.spec_sku_id}")){
                            totalPrice += BigDecimal(item.item_sku.item_price)
                            ICarShopActivity.instancet?.findViewById<TextView>(R.id.total_pay)?.tag = totalPrice
                            ICarShopActivity.instancet?.findViewById<TextView>(R.id.total_pay)?.text = "￥ ${totalPrice}"
                        }
                    }

                }
                task.carUpdate(rcb, "${item.id}_${item.item_sku.spec_sku_id}", (helper.getView<TextView>(R.id.num)).text.toString().toInt()+1)

            }

        })

    }
}
