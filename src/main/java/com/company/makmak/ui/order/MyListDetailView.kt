/*
 * Contract both order-detail presenters drive: setDetail receives a fetched order, setRefunds a
 * completed refund request.
 */
package com.company.makmak.ui.order

import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpView

interface MyListDetailView : MvpView{
    fun setDetail(bean: ShopBean)
    fun setRefunds(bean: EmptyBean)
    fun showLoading()
}
