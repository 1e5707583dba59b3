/*
 * Callbacks the order presenter uses to deliver the order preview and the payment parameters.
 */
package com.company.makmak.ui.shop

import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpView

interface IShopOrderView : MvpView {
    fun showLoading()
    fun setOrderBuyNow(bean: ShopBean)
    fun setPaymentParam(bean: ShopBean)
}
