/*
 * Screen contract: EvaluationPresenter.start passes the fetched evaluation ShopBean to setDetail.
 */
package com.company.makmak.ui.order

import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpView

interface EvaluationView : MvpView
{
    fun setDetail(bean: ShopBean)

    fun showLoading()
}
