/*
 * Success callbacks from the confirm presenter: the upload result comes first, then the save
 * result.
 */
package com.company.makmak.ui.release

import com.company.makmak.module.bean.FileUpload
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpView

interface IReleaseConfirmView : MvpView {

    fun setImageData(bean: FileUpload)


    fun setTravelSave(bean: EmptyBean)



}
