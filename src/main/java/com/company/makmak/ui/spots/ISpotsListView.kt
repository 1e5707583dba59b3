/*
 * The list presenter delivers a loaded SpotsBean to its view through this contract.
 */
package com.company.makmak.ui.spots

import com.company.makmak.module.bean.SpotsBean
import com.company.makmak.mvp.MvpView

interface ISpotsListView : MvpView {
    fun setTravelCategoryDetail(bean: SpotsBean)
}
