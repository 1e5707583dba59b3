/*
 * Builds the profile, collection, article, follow and visitor-home requests for the user screens.
 * Each method gets DataService from RetrofitClient via createReq and makes the call with ?., so a
 * missing service yields null. It then passes that call with the observer to toSubscribe in
 * BaseTask. Most methods take a Map of values that is passed on as given, without being checked
 * here.
 */
package com.company.makmak.module

import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.bean.MyCollectionBean
import com.company.makmak.module.bean.UserBean
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.net.DataService
import com.company.makmak.net.Rcb
import com.company.makmak.net.RetrofitClient

class MineTask : BaseTask() {
    fun getUserDetail(observer: Rcb<UserBean>) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getUserDetail(), observer)
    }
    /**
     * Every field is optional and defaults to null. The eight values are passed on in this exact
     * order, image_id as Int? and the rest as String?. Callers should name the arguments, since
     * swapping two strings by position still compiles.
     */
    fun getUserUpdate(observer: Rcb<EmptyBean>,image_id: Int?=null,  nickname: String?=null, introduction: String?=null,birthday:String?=null,gender:String?=null,areaCode:String?=null,phone:String?=null,verificationCode:String?=null) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getUserUpdate(image_id,nickname,introduction,birthday,gender,areaCode,phone,verificationCode), observer)
    }
    /**
     * The map is read-only here and goes straight to getCollectMyList; an empty map is passed on
     * too.
     */
    fun getCollectMyList(observer: Rcb<MyCollectionBean>, map: Map<String,String>) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getCollectMyList(map), observer)
    }
    fun getArticleMyList(observer: Rcb<MineArticleBean>, map: Map<String,String>) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getArticleMyList(map), observer)
    }
    fun getUserAttentionList(observer: Rcb<MineArticleBean>, map: Map<String,String>) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getUserAttentionList(map), observer)
    }
    fun getUserFansList(observer: Rcb<MineArticleBean>, map: Map<String,String>) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getUserFansList(map), observer)
    }
    fun getUserAttentionAddordelete(observer: Rcb<MineArticleBean>, map: Map<String,String>) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getUserAttentionAddordelete(map), observer)
    }
    /**
     * The visitor variants take the same Map form as the own-account lists above and differ only
     * in which DataService method they call.
     */
    fun getVisitorUserHome(observer: Rcb<UserBean>, map: Map<String,String>) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getVisitorUserHome(map), observer)
    }
    fun getCollectVisitorList(observer: Rcb<MyCollectionBean>, map: Map<String,String>) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getCollectVisitorList(map), observer)
    }
    fun getArticleVisitorList(observer: Rcb<MineArticleBean>, map: Map<String,String>) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getArticleVisitorList(map), observer)
    }
}
