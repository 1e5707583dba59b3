/*
 * Contract the cart screen implements: showing a loading state and receiving the fetched cart.
 */
package com.company.makmak.ui.shop

import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpView

interface ICarShopView : MvpView {
    fun showLoading()
    fun setCarList(bean: ShopBean)
}
