/*
 * Callbacks a profile presenter uses to hand back loaded user data, upload results and update
 * confirmation.
 */
package com.company.makmak.ui.mine

import com.company.makmak.module.bean.FileUpload
import com.company.makmak.module.bean.UserBean
import com.company.makmak.mvp.MvpView

interface IMineInfoView : MvpView {

    fun setUserInfoData(bean: UserBean)

    fun setImageData(bean: FileUpload)

    fun setUserUpdate()
}
