/*
 * Screen contract: ExpressPresenter.start passes the fetched express ShopBean to setDetail.
 */
package com.company.makmak.ui.order

import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpView

interface ExpressView : MvpView
{
    fun setDetail(bean: ShopBean)

    fun showLoading()
}
