/*
 * Shows the shipment trace for the order whose order_id is in the intent. onCreate publishes the
 * instance in instancet, shows loading, sets up the header, then has ExpressPresenter fetch the
 * express data. The presenter calls setDetail and then switches the status view to content, or to
 * a retry view on error. instancet is cleared in onDestroy, so a late reply leaves the screen
 * alone.
 */
package com.company.makmak.ui.order

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.R
import com.company.makmak.adapter.ExpressAdapter
import com.company.makmak.module.shopbean.ExpressList
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.widget.MultipleStatusView
import java.util.ArrayList

class ExpressActivity : MvpActivity<ExpressView, ExpressPresenter<in ExpressView>>(), ExpressView
{
    companion object
    {
        // ExpressPresenter reaches the intent and status view through this; it is null outside
        // onCreate to onDestroy.
        var instancet: ExpressActivity? = null
    }

    val expressList: MutableList<ExpressList> = ArrayList()

    override fun createPresenter(): ExpressPresenter<ExpressView>
    {
        return ExpressPresenter(this)
    }

    override fun showLoading()
    {
        val mLayoutStatusView = findViewById<MultipleStatusView>(R.id.status_view)
        mLayoutStatusView.showLoading()
    }

    override fun setDetail(bean: ShopBean)
    {
        // Cleared before refilling, so a retried fetch replaces the trace rather than appending to
        // it.
        expressList.clear()
        expressList.addAll(bean.data.express.itemList)
        // Each call builds a new adapter over the same expressList.
        val expressAdapter = ExpressAdapter(R.layout.my_order_detail_express_item_trace, expressList)
        expressAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)

        findViewById<RecyclerView>(R.id.lvTrace).run {
            adapter = expressAdapter
            layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.VERTICAL }
        }
        findViewById<TextView>(R.id.logistics_company).run {
            text = application.getString(R.string.logistics_status) + bean.data.express.express_name
        }
        findViewById<TextView>(R.id.logistics_order_no).run {
            text = application.getString(R.string.logistics_order_no) + bean.data.express.express_no
        }
    }

    fun init()
    {
        findViewById<TextView>(R.id.goods_title).run { text = application.getString(R.string.logistics_information) }
        findViewById<RelativeLayout>(R.id.ic_car).run { visibility = View.GONE }
        findViewById<ImageView>(R.id.ic_ret).setOnClickListener {
            PopActivityCollector.back(1)
        }
    }

    fun loadData()
    {
        mPresenter?.start()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        // Set first, because start() dereferences instancet with !! when it reads order_id.
        instancet = this
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_order_detail_express)
        // Loading stays until the presenter's reply switches to content or to the retry view.
        showLoading()
        init()
        loadData()
    }

    override fun onDestroy()
    {
        super.onDestroy()
        // The list and instancet are dropped after the activity is torn down.
        expressList.clear()
        instancet = null
    }
}
