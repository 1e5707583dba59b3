/*
 * Success callbacks the registration presenter makes on its screen.
 */
package com.company.makmak.ui.login

import com.company.makmak.module.bean.UserBean
import com.company.makmak.mvp.MvpView

interface RegisterView:MvpView {

    //短信验证码
    fun setSmsData()

    fun setRegisterData(bean: UserBean)
}
