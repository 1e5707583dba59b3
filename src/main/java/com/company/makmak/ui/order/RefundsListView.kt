/*
 * A view contract adding only showLoading to MvpView.
 */
package com.company.makmak.ui.order

import com.company.makmak.mvp.MvpView

interface RefundsListView : MvpView{
    fun showLoading()
}
