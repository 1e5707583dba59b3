/*
 * Callbacks the shop detail presenter uses to push item data, list data and loading state to the
 * screen.
 */
package com.company.makmak.ui.shop

import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpView

interface IShopDetailView: MvpView {
    fun setData(bean: ShopBean)
    fun showLoading()
    fun setShopFilterTjData(bean: ShopBean)
}
