/*
 * Holds the home-screen server calls. Each method gets a DataService from RetrofitClient and
 * passes the endpoint's Observable and the caller's Rcb to BaseTask.toSubscribe. Every result is a
 * HomeBean, delivered on the main thread, and failures arrive as error strings.
 */
package com.company.makmak.module

import com.company.makmak.module.bean.HomeBean
import com.company.makmak.net.DataService
import com.company.makmak.net.Rcb
import com.company.makmak.net.RetrofitClient

/**
 * 首页
 */
class HomeTask : BaseTask(){
    /**
     * 获取首页
     */
    fun getHome(observer: Rcb<HomeBean>) {
        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(dataService?.getHome(), observer)
    }
    /**
     * 获取广告
     */
    fun getAdv(observer: Rcb<HomeBean>,type: Int) {
        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(dataService?.getAdvBanner(type), observer)
    }
    /**
     * 获取文章
     */
    fun getArticle(observer: Rcb<HomeBean>,page:Int?=null,travel_guide_ids:String="",introduction:Int?=null) {
        // The defaults, null page, empty travel_guide_ids and null introduction, are forwarded
        // unchanged to getArticleList.
        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(dataService?.getArticleList(page,travel_guide_ids,introduction), observer)
    }
    /**
     * 搜索接口
     */
    fun getSearch(observer: Rcb<HomeBean>, map: Map<String, String>) {
        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(dataService?.getSearch(map), observer)
    }

}
