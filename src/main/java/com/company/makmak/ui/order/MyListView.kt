package com.company.makmak.ui.order

import com.company.makmak.module.shopbean.OrderListBean
import com.company.makmak.mvp.MvpView

/**
 * The contract MyListPresenter drives; setList receives each fetched page of orders, with the tab
 * it was asked for.
 */
interface MyListView : MvpView {
    fun showLoading()
    fun setList(bean: OrderListBean, tab: Int)
}
