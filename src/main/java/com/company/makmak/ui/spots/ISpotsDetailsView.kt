/*
 * Callbacks that the spot details presenter uses to deliver each loaded bean: the spot detail, its
 * article list and the collect toggle result.
 */
package com.company.makmak.ui.spots

import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.bean.SpotsBean
import com.company.makmak.mvp.MvpView

interface ISpotsDetailsView : MvpView {
    fun setTravelDetail(bean: SpotsBean)
    fun setArticleData(bean: HomeBean)
    fun setCollectAddordelete(bean: MineArticleBean)
}
