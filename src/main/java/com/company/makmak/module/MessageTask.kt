/*
 * Builds the message and notice requests, each through createReq on RetrofitClient and a safe
 * call, and passes the result to toSubscribe together with the observer.
 */
package com.company.makmak.module

import com.company.makmak.module.center.mCenter
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.net.DataService
import com.company.makmak.net.Rcb
import com.company.makmak.net.RetrofitClient

class MessageTask : BaseTask() {
    fun getSysMessageCenter(observer: Rcb<mCenter>) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getSysMessageCenter(), observer)
    }
    /**
     * page defaults to 1 and is passed on as given, with no range check here.
     */
    fun getSysNoticeList(observer: Rcb<EmptyBean>,page:Int=1) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getSysNoticeList(page), observer)
    }
    /**
     * category is required and non-null; page falls back to 1, as in getSysNoticeList.
     */
    fun getSysMessage(observer: Rcb<EmptyBean>, category: String,page:Int=1) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getSysMessage(category,page), observer)
    }
    fun getEmotion(observer: Rcb<EmptyBean>){
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getEmotion(), observer)
    }
}
