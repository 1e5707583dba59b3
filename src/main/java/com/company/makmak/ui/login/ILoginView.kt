/*
 * Callbacks LoginPresenter calls after a successful login or a sent SMS code.
 */
package com.company.makmak.ui.login

import com.company.makmak.module.bean.UserBean
import com.company.makmak.mvp.MvpView

/**
 * 登录接口
 */
interface ILoginView : MvpView {


    fun setLoginData(bean: UserBean)

    fun setSmsData()
}
