/*
 * Lets the presenter hand the fetched spot categories back to the screen.
 */
package com.company.makmak.ui.spots

import com.company.makmak.module.bean.SpotsClassBean
import com.company.makmak.mvp.MvpView

interface ISpotsClassView : MvpView {
    fun setTravelCategoryAllDetail(bean: SpotsClassBean)
}
