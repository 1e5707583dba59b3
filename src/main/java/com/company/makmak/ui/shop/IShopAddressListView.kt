/*
 * Callbacks the address-list presenter uses to drive its screen.
 */
package com.company.makmak.ui.shop

import com.company.makmak.module.bean.AddressBean
import com.company.makmak.mvp.MvpView

interface IShopAddressListView : MvpView {
    fun showLoading()
    fun setAddressList(bean: AddressBean)
}
