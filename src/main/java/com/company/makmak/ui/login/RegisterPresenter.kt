/*
 * Connects the registration screen to LoginTask: each method starts one request and turns its
 * success into a call on the stored view. On registration success the token and the user info as
 * JSON are saved before the view is told. Registration failures are printed and SMS failures are
 * dropped, so the view hears only of success.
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

class RegisterPresenter<V : MvpView>(view: RegisterView) : MvpBasePresenter<V>() {

    /**
     * Created on the first request, then reused by both methods.
     */
    private val loginTask: LoginTask by lazy { LoginTask() }
    /**
     * Kept as the concrete RegisterView so the callbacks can reach its screen-specific methods.
     */
    var mView: RegisterView? = view

    override fun start() {
        super.start()

    }

    //注册
    fun getRegister(areaCode: String?,verificationCode: String?,phone: String?,password: String?,password_confirmation: String?) {
        loginTask.getRegister(object : Rcb<UserBean> {
            override fun onNext(t: UserBean) {
                // Token and user info are saved before the view is told of the success.
                AppUtils().setStringValue("token",t.data.token.token)
                AppUtils().setStringValue("userInfo", Gson().toJson(t.data.userInfo))
                mView!!.setRegisterData(t)
            }

            override fun onError(msg: String) {
                println(msg)
            }
        },areaCode,verificationCode,phone,password,password_confirmation)
    }

    //短信验证码
    fun getSms(phone: String?, areaCode: String) {
        // onError is empty, so on failure setSmsData is never called and the code button stays
        // tappable with no countdown.
        loginTask.getSms(object : Rcb<EmptyBean> {
            override fun onNext(t: EmptyBean) {
                mView!!.setSmsData()
            }

            override fun onError(msg: String) {
            }
        }, areaCode,phone)
    }

}
