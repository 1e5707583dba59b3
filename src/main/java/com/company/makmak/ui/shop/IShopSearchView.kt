/*
 * Callbacks the search presenter uses to hand categories and goods pages to the screen.
 */
package com.company.makmak.ui.shop

import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpView

interface IShopSearchView : MvpView {
    fun showLoading()
    fun setShopCategoryData(bean: ShopBean)
    fun setShopFilterTjData(bean: ShopBean)
}
