/*
 * Callbacks the spots presenter uses to hand loaded category detail and article data to the
 * screen.
 */
package com.company.makmak.ui.spots

import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.bean.SpotsBean
import com.company.makmak.mvp.MvpView

interface SpotsHomeView :MvpView{

    fun setTravelCategoryDetail(bean:SpotsBean)

    fun setArticleData(bean: HomeBean)

}
