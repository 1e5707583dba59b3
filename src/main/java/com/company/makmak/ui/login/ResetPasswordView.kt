/*
 * Success callbacks the reset presenter makes on its screen.
 */
package com.company.makmak.ui.login

import com.company.makmak.mvp.MvpView

interface ResetPasswordView:MvpView {

    //短信验证码
    fun setSmsData()
    //重置密码
    fun setAccountResetPassword()
}
