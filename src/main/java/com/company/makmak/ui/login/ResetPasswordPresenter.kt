/*
 * Sends the reset-password and SMS requests through a lazily created LoginTask and reports success
 * to the stored view. The reset map is passed on unchanged. Reset failures are printed and SMS
 * failures are ignored, so the view is called only on success.
 */
package com.company.makmak.ui.login

import com.company.makmak.module.LoginTask
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb

class ResetPasswordPresenter<V : MvpView>(view: ResetPasswordView) : MvpBasePresenter<V>() {

    private val loginTask: LoginTask by lazy { LoginTask() }
    var mView: ResetPasswordView? = view

    override fun start() {
        super.start()

    }

    //重置密码
    fun getAccountResetPassword(map: Map<String, String>) {

        loginTask.getAccountResetPassword(object : Rcb<EmptyBean> {
            override fun onNext(t: EmptyBean) {
                mView!!.setAccountResetPassword()
            }

            override fun onError(msg: String) {
                println(msg)
            }
        }, map)
    }

    //短信验证码
    fun getSms(phone: String?, areaCode: String) {
        loginTask.getSms(object : Rcb<EmptyBean> {
            override fun onNext(t: EmptyBean) {
                mView!!.setSmsData()
            }

            // Empty, so after a failed SMS request the view is not told and the countdown never
            // starts.
            override fun onError(msg: String) {
            }
        }, areaCode,phone)
    }

}
