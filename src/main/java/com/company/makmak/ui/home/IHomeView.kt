/*
 * Callbacks HomePresenter uses to push home, article and advert results into the screen.
 */
package com.company.makmak.ui.home

import com.company.makmak.module.bean.HomeBean
import com.company.makmak.mvp.MvpView

interface IHomeView : MvpView {

    fun setData(bean: HomeBean)

    fun setArticleData(bean: HomeBean)

    fun setAdvData(bean: HomeBean ,tag: String? = null)

    fun showLoading()

}
