/*
 * Lets the user ask for a refund on one order, picking items from it. onCreate registers the
 * screen in instancet, builds the list over itemList and calls loadData, so RefundsListPresenter
 * fetches the order named by the order_id extra and fills the list through setDetail. The submit
 * button joins the checked item ids, builds the request map and sends it through
 * presenter.Refunds. A successful refund comes back through setRefunds, which pops this screen.
 */
package com.company.makmak.ui.order

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.R
import com.company.makmak.adapter.RefundsAdapter
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.module.shopbean.OrderItem
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.util.AppUtils
import com.company.makmak.widget.MultipleStatusView

class RefundsListActivity :
    MvpActivity<MyListDetailView, RefundsListPresenter<in MyListDetailView>>(),MyListDetailView {

    companion object {
        /**
         * The presenter's callbacks reach this screen's views and intent through this field;
         * onDestroy sets it back to null, so a late reply skips its UI work.
         */
        var instancet: RefundsListActivity?= null
    }

    /**
     * The adapter is built on this very list, so it is changed in place and the adapter is
     * notified, never replaced.
     */
    val itemList: MutableList<OrderItem> = mutableListOf()

    override fun createPresenter() = RefundsListPresenter<MyListDetailView>(this)
    override fun showLoading() {
        findViewById<MultipleStatusView>(R.id.status_view).showLoading()
    }
    /**
     * Clearing first keeps a retried fetch from adding the same items twice.
     */
    override fun setDetail(bean: ShopBean) {
        itemList.clear()
        itemList.addAll(bean.data.order.item)
        findViewById<RecyclerView>(R.id.refunds_recyclerview).adapter?.notifyDataSetChanged()
    }

    /**
     * The result is not read; reaching here only means the refund request succeeded, so the screen
     * closes.
     */
    override fun setRefunds(bean: EmptyBean) {
        PopActivityCollector.back(1)
    }

    fun init(){
        findViewById<RelativeLayout>(R.id.ic_car).visibility = View.GONE
        findViewById<ImageView>(R.id.ic_ret).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                PopActivityCollector.back(1)
            }
        })
        findViewById<TextView>(R.id.goods_title).text = application.getString(R.string.apply_for_refund)
    }

    /**
     * Called at the end of onCreate and again by the retry button the presenter puts on the status
     * view; does nothing while there is no presenter.
     */
    fun loadData() {
        val presenter: RefundsListPresenter<MyListDetailView>? =
            mPresenter as RefundsListPresenter<MyListDetailView>?
        if (presenter != null) {
            presenter.start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before anything else, since the presenter's start reads the order_id extra through
        // instancet!!.
        instancet = this
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shop_order_refunds)
        // The status view stays in loading until the presenter shows either the content or the
        // retry view.
        showLoading()
        init()

        findViewById<RecyclerView>(R.id.refunds_recyclerview).let {
            val adapter = RefundsAdapter(R.layout.shop_view_carshop_detail, itemList)
            adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
            it.adapter = adapter
            LinearLayoutManager(it.context).apply {
                orientation = RecyclerView.VERTICAL
                it.layoutManager = this
            }
        }

        findViewById<Button>(R.id.btn_refunds).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val itemIds = StringBuilder("")

                // The adapter keeps the checked items, also those scrolled off screen. Their tags
                // are joined with commas in list order, e.g. "12,15".
                val checkedTags = (findViewById<RecyclerView>(R.id.refunds_recyclerview).adapter as RefundsAdapter).checkedTags
                // Walking itemList rather than checkedTags puts the ids in list order, whatever
                // order they were checked in.
                for (i in 0 until itemList.size){
                    itemList[i].id.toString()
                        .let {
                        if (checkedTags.contains(it)) {
                            if (itemIds.isNotEmpty()) {
                                itemIds.append(",")
                            }
                            itemIds.append(it)
                        }
                    }
                }

                // The refund type at spinner position 2 may be submitted without any selected item
                if (itemIds.isNotEmpty() || findViewById<Spinner>(R.id.refunds_type).selectedItemId == 2L) {
                    AppUtils().showLoading(this@RefundsListActivity)

                    val presenter: RefundsListPresenter<MyListDetailView>? =
                        mPresenter as RefundsListPresenter<MyListDetailView>?
                    if (presenter != null) {
                        val mMap = mutableMapOf<String, String>()
                        // Sent as the extra's text; the presenter's detail fetch parses the same
                        // extra to an Int.
                        mMap["order_id"] =
                            this@RefundsListActivity.intent.extras?.get("order_id").toString()
                        // The server's type is the spinner position plus one, e.g. position 2
                        // sends "3", the type allowed with no items.
                        mMap["type"] =
                            (findViewById<Spinner>(R.id.refunds_type).selectedItemId + 1).toString()
                        // Empty when type position 2 is sent with nothing checked.
                        mMap["order_list_ids"] = itemIds.toString()
                        mMap["remark"] = findViewById<EditText>(R.id.remark_text).text.toString()

                        presenter.Refunds(mMap)
                    }
                }
                else AppUtils().showToast(application.getString(R.string.select_product_apply_for))
            }
        })

        // Runs last so the list and adapter exist before any reply arrives.
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        itemList.clear()
        instancet = null
    }

}
