/*
 * Lets the user add a new shipping address or edit an existing one, depending on whether the
 * launching intent carries an "id" extra. onCreate runs init to set the title, then initData,
 * which asks the presenter for province data only while the shared AppUtils lists are empty, and
 * for the address detail when an id is present. The presenter answers through setRegion and
 * getAddress. The region field opens a three-level picker over the shared lists, and the submit
 * button chooses SaveAddress or AddAddress by the same id test.
 */
package com.company.makmak.ui.shop

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.company.makmak.R
import com.company.makmak.module.bean.AddressList
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.util.AppUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.shop_view_address_add.*

class IShopAddressActivity : MvpActivity<IShopAddressView, IShopAddressPresenter<IShopAddressView>>(),
    IShopAddressView {
    companion object {
        /**
         * Holds the live screen from onCreate until onDestroy so code outside the activity can
         * reach it; it is null at any other time.
         */
        var instancet: IShopAddressActivity? = null
    }

    override fun createPresenter(): IShopAddressPresenter<IShopAddressView> {
        return IShopAddressPresenter(this)
    }

    override fun showLoading() {
        status_view.showLoading()
    }


    //初始化省市县
    override fun setRegion(bean: EmptyBean) {
        // Flattens the province → city → region JSON into three parallel AppUtils lists:
        // options2Items[i] holds the city names of province i, and options3Items[i][j] holds the
        // region names of city j in that province. The lists are only appended to, so they stay
        // index-aligned only because all three grow together, once per province.
        val parser = JsonParser()
        val jsonObject = parser.parse(bean.data.toString()).asJsonObject
        for (provinceKey in jsonObject.keySet()) {
            val jsonProvince: JsonObject = jsonObject.getAsJsonObject(provinceKey)
            // toString on a JsonPrimitive keeps the JSON quotes, so they are stripped to leave the
            // bare name.
            AppUtils.options1Items.add(jsonProvince.getAsJsonPrimitive("name").toString().replace("\"", ""))
            val jsonCity: JsonObject = jsonProvince.getAsJsonObject("city")
            val cityI: Iterator<*> = jsonCity.keySet().iterator()
            val options2items_01: ArrayList<String> = ArrayList<String>()
            val options3items_01: ArrayList<List<String>> = ArrayList<List<String>>()
            while (cityI.hasNext()) {
                val jsonCityItem: JsonObject = jsonCity.getAsJsonObject(cityI.next() as String)
                options2items_01.add(jsonCityItem.getAsJsonPrimitive("name").toString().replace("\"", ""))
                val options3items_01_01: ArrayList<String> = ArrayList<String>()
                val jsonRegion: JsonObject = jsonCityItem.getAsJsonObject("region")
                for (regionKey in jsonRegion.keySet()) {
                    val jsonRegionItem: JsonObject = jsonRegion.getAsJsonObject(regionKey)
                    options3items_01_01.add(jsonRegionItem.getAsJsonPrimitive("name").toString().replace("\"", ""))
                }
                options3items_01.add(options3items_01_01)
            }
            AppUtils.options2Items.add(options2items_01)
            AppUtils.options3Items.add(options3items_01)
        }
    }

    //回显地址详情
    @SuppressLint("SetTextI18n")
    override fun getAddress(bean: EmptyBean) {
        val parser = JsonParser()
        // bean.data is serialized back to JSON and reparsed so its "detail" object can be mapped
        // onto AddressList.
        val jsonObject = parser.parse(Gson().toJson(bean.data)).asJsonObject
        val addressBean: AddressList = Gson().fromJson(
            jsonObject.getAsJsonObject("detail"),
            AddressList::class.java
        )
        area_code.text = "(+" + addressBean.area_code + ")"
        // The tag holds the bare code and the text holds the display form, e.g. code 852 is shown
        // as "(+852)".
        area_code.tag = addressBean.area_code
        name_txt.setText(addressBean.name)
        phone_txt.setText(addressBean.phone)
        region.text = addressBean.region.province + " " + addressBean.region.city + " " + addressBean.region.region
        region_txt.setText(addressBean.detail)
        tv_item_clothselect.isChecked = addressBean.default
    }

    /**
     * 初始化控件
     */
    fun init() {
        val extras = intent.extras
        // No "id" extra means a new address; the submit button uses the same test to pick
        // AddAddress or SaveAddress.
        if (extras?.get("id") == null) {
            goods_title.text = application.getString(R.string.add) + application.getString(R.string.shipping_address)
        } else {
            goods_title.text = application.getString(R.string.edit) + application.getString(R.string.shipping_address)
        }
        ic_car.visibility = View.GONE
        ic_ret.setOnClickListener {//返回事件
            PopActivityCollector.back(1)
        }
    }

    //响应区号选择返回
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result whose request code equals AppUtils.RESULT_CODE is read. A returned "code"
        // of "+852" becomes tag "852" and text "(+852)". A null intent, or a missing or non-map
        // extra, throws on the cast; the exception is swallowed and the previous code stays.
        if (requestCode == AppUtils.RESULT_CODE) {
            try {
                val map = data?.getSerializableExtra("hasMap") as HashMap<*, *>
                area_code.tag = map["code"].toString().replace("+", "").trim()
                area_code.text = "(" + map["code"] + ")"
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 初始化页面数据
     */
    fun initData() {
        // Region data is fetched only while the shared lists are empty, so later openings of this
        // screen reuse what an earlier setRegion loaded.
        if (AppUtils.options1Items.size == 0) {
            getMPresenter()?.start()
        }
        val extras = intent.extras
        extras?.get("id")?.let { getMPresenter()?.AddressDetail(it.toString()) }
    }

    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        instancet = this
        super.onCreate(savedInstanceState)
        setContentView(
            R.layout.shop_view_address_add
        )
        init()
        initData()
        area_code.setOnClickListener {
            AppUtils().jumpAreaCode(this)
        }
        //提交地址
        shop_view_address_buy.setOnClickListener {
            val extras = intent.extras
            if (extras?.get("id") != null) {
                getMPresenter()?.SaveAddress()
            } else {
                getMPresenter()?.AddAddress()
            }
        }
        //弹出选择省市
        region.setOnClickListener {
            // A new picker is built on every click from the current shared lists. The callback
            // indexes them with the chosen positions, so (0, 1, 2) yields options1Items[0],
            // options2Items[0][1] and options3Items[0][1][2] joined by spaces, the same format
            // getAddress writes.
            val pvOptions = OptionsPickerBuilder(
                this
            ) { options1, option2, options3, _ ->
                region.text =
                    AppUtils.options1Items[options1] + " " + AppUtils.options2Items[options1][option2] + " " + AppUtils.options3Items[options1][option2][options3]
            }.setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20)
                .build<Any>()
            pvOptions.setPicker(AppUtils.options1Items, AppUtils.options2Items, AppUtils.options3Items)
            pvOptions.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        instancet = null
    }

}
