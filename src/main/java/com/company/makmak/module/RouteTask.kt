/*
 * Fetches route pages and single routes by id via createReq and toSubscribe.
 */
package com.company.makmak.module

import com.company.makmak.module.routebean.RouteBean
import com.company.makmak.net.DataService
import com.company.makmak.net.Rcb
import com.company.makmak.net.RetrofitClient

class RouteTask:BaseTask() {
    companion object{
        /**
         * tb lives in the companion, so one mutable value is shared by every RouteTask.
         */
        var tb = "city_guides"
    }
    /**
     * page has no default and comes after the defaulted field, so leaving field out means naming
     * page: getRouteList(observer, page = 2).
     */
    fun getRouteList(observer: Rcb<RouteBean>, field: String="",page:Int) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getRouteList(field,page), observer)
    }
    fun getRouteDetail(observer: Rcb<RouteBean>, id: Int) {
        val service = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(service?.getRouteDetail(id), observer)
    }
}
