/*
 * Callbacks the address presenter uses to hand loaded region and address data back to the screen.
 */
package com.company.makmak.ui.shop

import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpView

interface IShopAddressView : MvpView{
    fun setRegion(response: EmptyBean)

    fun getAddress(response: EmptyBean)

    fun showLoading()
}
