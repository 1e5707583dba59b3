/*
 * Runs the login, WeChat login and SMS requests through a LoginTask created on first use. On
 * success, both login paths save the token, and the user info as JSON, through AppUtils under the
 * keys "token" and "userInfo", then call setLoginData. The error callbacks are empty, so a failed
 * request reaches the view through no callback from here.
 */
package com.company.makmak.ui.login

import com.company.makmak.module.LoginTask
import com.company.makmak.module.bean.UserBean
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.util.AppUtils
import com.google.gson.Gson

class LoginPresenter<in V : MvpView>(view: ILoginView) : MvpBasePresenter<V>() {

    private val loginTask by lazy { LoginTask() }

    var mView: ILoginView? = view

    override fun start() {
        super.start()
    }

    fun getLogin(phone: String?, password: String) {

        loginTask.getLogin(object : Rcb<UserBean> {
            override fun onNext(t: UserBean) {

                // The token sits two levels deep in the response, at data.token.token.
                AppUtils().setStringValue("token", t.data.token.token)
                AppUtils().setStringValue("userInfo", Gson().toJson(t.data.userInfo))
                mView!!.setLoginData(t)

            }

            override fun onError(msg: String) {
            }
        }, phone, password)
    }

    fun getWechatLogin(map: Map<String, String>) {

        loginTask.getWechatLogin(object : Rcb<UserBean> {
            override fun onNext(t: UserBean) {

                AppUtils().setStringValue("token", t.data.token.token)
                AppUtils().setStringValue("userInfo", Gson().toJson(t.data.userInfo))
                mView!!.setLoginData(t)

            }

            override fun onError(msg: String) {
            }
        }, map)
    }

    fun getSms(phone: String?, areaCode: String) {

        // The task takes the area code before the phone, the reverse of this method's parameters.
        loginTask.getSms(object : Rcb<EmptyBean> {
            override fun onNext(t: EmptyBean) {

                mView!!.setSmsData()

            }

            override fun onError(msg: String) {
            }
        }, areaCode, phone)
    }
}
