/*
 * Loads one shop item for the detail screen and runs the calls that follow from it. start()
 * fetches the item for item_id, passes it to the IShopDetailView, updates the cart badge and then
 * calls getShopCategoryList(). addCar() and collect() run when the user acts. The detail and cart
 * callbacks reach widgets through the static IShopDetailActivity.instancet rather than through
 * mView, so they return early once that reference is null. Only start() reacts to errors; the
 * other calls ignore them.
 */
package com.company.makmak.ui.shop

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.company.makmak.R
import com.company.makmak.module.ArticleTask
import com.company.makmak.module.BaseTask
import com.company.makmak.module.ShopTask
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.util.AppUtils
import com.company.makmak.widget.MultipleStatusView

class IShopDetailPresenter<V : MvpView>(view: IShopDetailView) : MvpBasePresenter<V>() {
    /**
     * Created on first use; the same ShopTask serves the detail, category-list and add-to-cart
     * requests.
     */
    val mTask: ShopTask by lazy { ShopTask() }
    val aTask: ArticleTask by lazy { ArticleTask() }
    /**
     * Set once in init from the constructor argument; getShopCategoryList() dereferences it with
     * !!.
     */
    var mView: IShopDetailView? = null
    /**
     * Read when start() builds the request, so it must be set before start() is called, or the
     * default 0 is sent.
     */
    public var item_id = 0
    /**
     * Becomes true when a list reply has no next_page_url; nothing in this class sets it back to
     * false.
     */
    var noMoreData = false//没有数据了
    /**
     * Sent unchanged with each category-list request; this class never changes it.
     */
    var page = 1

    init {
        mView = view
    }

    override fun start() {
        mTask.getItemDetail(object : Rcb<ShopBean> {
            override fun onNext(t: ShopBean) {
                // A reply that comes after the screen is gone is dropped.
                if (IShopDetailActivity.instancet == null) return
                mView?.setData(t)
                // Only a positive total touches the badge. With a total of 3 the badge shows "3";
                // with 0 it keeps its earlier visibility and text.
                if ((t.data.cart_total_num) > 0) {
                    IShopDetailActivity.instancet!!.findViewById<TextView>(R.id.car_num).visibility =
                        View.VISIBLE
                    IShopDetailActivity.instancet!!.findViewById<TextView>(R.id.car_num).text =
                        t.data.cart_total_num.toString()

                }
                // The list request starts only after the detail succeeds, so a failed detail load
                // never fills the list.
                getShopCategoryList()

            }

            override fun onError(msg: String) {
                if (IShopDetailActivity.instancet == null) return
                // A no-network failure keeps the screen open and offers a retry; any other message
                // closes the screen.
                if (msg == BaseTask.noNetwork) {
                    IShopDetailActivity.instancet!!.findViewById<MultipleStatusView>(R.id.status_view).apply {
                        setOnRetryClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Retry shows the spinner again and reruns the activity's own
                                // initData().
                                showLoading()
                                IShopDetailActivity.instancet!!.initData()
                            }
                        })
                        showNoNetwork()
                    }
                } else {
                    IShopDetailActivity.instancet!!.finish()
                    IShopDetailActivity.instancet!!.findViewById<MultipleStatusView>(R.id.status_view)
                        .showEmpty()
                }
            }
        }, item_id)
    }


    fun getShopCategoryList() {
        mTask.getShopCategoryList(object : Rcb<ShopBean> {
            override fun onNext(t: ShopBean) {
                // A null next_page_url marks the last page, but that page is still passed to the
                // view.
                if (t.data.list.next_page_url == null) noMoreData = true
                mView!!.setShopFilterTjData(t)
            }

            override fun onError(msg: String) {
            }
        }, "", "", page)
    }

    fun addCar(goods_num: Int, item_sku_id: String) {
        mTask.addCar(object : Rcb<ShopBean> {
            override fun onNext(t: ShopBean) {
                if (IShopDetailActivity.instancet == null) return
                if ((t.data.cart_total_num) > 0) {
                    IShopDetailActivity.instancet!!.findViewById<TextView>(R.id.car_num).visibility =
                        View.VISIBLE
                    IShopDetailActivity.instancet!!.findViewById<TextView>(R.id.car_num).text =
                        t.data.cart_total_num.toString()

                }
                // Hides the options panel after each successful add, whether or not the count
                // changed.
                IShopDetailActivity.instancet!!.findViewById<RelativeLayout>(R.id.shop_detail_choose_view).visibility=View.INVISIBLE
                // The reply's status field is used as the toast text.
                AppUtils().showToast(t.status)
            }
            override fun onError(msg: String) {
            }
        }, goods_num, item_sku_id)
    }

    /**
     * Sends tb_id with the fixed ShopTask.tb value. Only a successful reply reaches call, so on
     * failure the caller gets no callback.
     */
    fun collect(id: Int, call:  (MineArticleBean) -> Unit ) {
        aTask.getCollectAddordelete(object : Rcb<MineArticleBean> {
            override fun onNext(t:   MineArticleBean) {
                call(t)
            }
            override fun onError(msg: String) {
            }
        }, mapOf(Pair("tb_id", id.toString()), Pair("tb", ShopTask.tb)))
    }


}
