/*
 * Builds the sign-in requests: SMS code, phone and password login, WeChat login, registration and
 * password reset. Every method gets DataService from RetrofitClient through createReq. It makes
 * the call with ?., so a null service gives a null call. It passes that call and the caller's
 * observer to toSubscribe from BaseTask, and keeps no state between calls.
 */
package com.company.makmak.module

import com.company.makmak.module.bean.UserBean
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.net.DataService
import com.company.makmak.net.Rcb
import com.company.makmak.net.RetrofitClient

class LoginTask : BaseTask() {

    fun getSms(observer: Rcb<EmptyBean>,areaCode: String?=null, phone: String?=null) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getSms(areaCode,phone), observer)
    }

    fun getLogin(observer: Rcb<UserBean>,phone: String?=null, password: String?=null) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getLogin(phone,password), observer)
    }
    fun getWechatLogin(observer: Rcb<UserBean>, map: Map<String,String>) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getWechatLogin(map), observer)
    }
    /**
     * All five values are String? and go to getRegister in this order, so a positional call with
     * swapped arguments still compiles; named arguments prevent that.
     */
    fun getRegister(observer: Rcb<UserBean>, areaCode: String?=null, verificationCode: String?=null, phone: String?=null, password: String?=null,password_confirmation:String?=null) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getRegister(areaCode,verificationCode,phone,password,password_confirmation), observer)
    }
    fun getAccountResetPassword(observer: Rcb<EmptyBean>, map: Map<String,String>) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getAccountResetPassword(map), observer)
    }
}
