/*
 * Callback through which the presenter delivers one loaded page of photos.
 */
package com.company.makmak.ui.spots

import com.company.makmak.module.bean.SpotsPhotoBean
import com.company.makmak.mvp.MvpView

interface ISpotsPhotoView : MvpView {

    fun setTravelDetailPicture(bean: SpotsPhotoBean)
}
