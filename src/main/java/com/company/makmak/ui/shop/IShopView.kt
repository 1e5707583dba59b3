/*
 * Callbacks for the shop screen: adverts as a HomeBean with an optional extra string, plus filter,
 * category and Tj data as ShopBean.
 */
package com.company.makmak.ui.shop

import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpView

interface IShopView : MvpView {
    fun showLoading()
    fun setAdvData(bean: HomeBean, extra: String?=null)
    fun setShopFilterData(bean: ShopBean)
    fun setShopCategoryData(bean: ShopBean)
    fun setShopFilterTjData(bean: ShopBean)
}
