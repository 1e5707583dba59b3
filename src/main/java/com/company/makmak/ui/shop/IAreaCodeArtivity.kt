package com.company.makmak.ui.shop

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.company.makmak.R
import com.company.makmak.adapter.AreaCodeAdapter
import com.company.makmak.module.bean.AreaCode
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.ui.order.EmptyPresenter
import com.company.makmak.ui.order.EmptyView
import com.company.makmak.util.AppUtils
import kotlinx.android.synthetic.main.shop_view_area_code.*

/**
 * 国家区号: lists the dialling codes the app serves; a tap returns the chosen one to the address
 * screen as "code" in the "hasMap" result extra.
 */
class IAreaCodeArtivity : MvpActivity<EmptyView, EmptyPresenter<EmptyView>>(), EmptyView {

    // Each entry is "dial code|region label", the same regions the login screens offer.
    private val codeListData = arrayOf("+86|內陸", "+852|香港", "+853|澳門", "+886|台灣")

    private val areaCodeList: MutableList<AreaCode> = codeListData.map {
        val items = it.split("|")
        AreaCode(items[1], items[0])
    }.toMutableList()

    override fun createPresenter(): EmptyPresenter<EmptyView> {
        return EmptyPresenter(this)
    }

    fun init() {
        goods_title.text = resources.getString(R.string.shop_select_area_code)
        ic_ret.setOnClickListener {
            PopActivityCollector.back(1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shop_view_area_code)
        init()
        area_code_list.apply {
            adapter = AreaCodeAdapter(R.layout.shop_view_area_code_item, areaCodeList).apply {
                setOnItemClickListener { _, _, position ->
                    AppUtils().jumpAddress(this@IAreaCodeArtivity, null, hashMapOf("code" to areaCodeList[position].mCode))
                    finish()
                }
            }
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }
    }
}
