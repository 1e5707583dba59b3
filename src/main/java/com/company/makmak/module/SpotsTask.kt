package com.company.makmak.module

import com.company.makmak.module.bean.SpotsBean
import com.company.makmak.module.bean.SpotsClassBean
import com.company.makmak.module.bean.SpotsPhotoBean
import com.company.makmak.net.DataService
import com.company.makmak.net.Rcb
import com.company.makmak.net.RetrofitClient

class SpotsTask:BaseTask() {
    /**
     * @Title: getTravelCategoryDetail
     * @Description: 热门请求地点页面请求
     * @param type hot获取旅行热门地点列表 nearby旅行附近的详情列表
     */
    fun getTravelCategoryDetail(observer:Rcb<SpotsBean>,map :Map<String,String>){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getTravelCategoryDetail(map),observer)
    }
    /**
     * @Title: getTravelDetail
     * @Description: 热门详情
     * @param order -pv_count热度赞（前期可能先使用默认的排序(bus_travel_id)） -favorite_count 喜欢排行
     * @param travel_category_all_id 选择三级选项卡的ID参数
     *
     * @param page 页数从1开始
     */
    fun getTravelDetail(observer:Rcb<SpotsBean>,map :Map<String,String>){
        // page, order and travel_category_all_id go in as map entries. Per the doc, page counts
        // from 1.
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getTravelDetail(map),observer)
    }
    /**
     * @Title: getTravelCategoryAllDetail
     * @Description: 旅行点列表分类
     * @param order -pv_count热度赞（前期可能先使用默认的排序(is_hot)） -favorite_count 喜欢排行
     * @param travel_category_detail_id 选择三级选项卡的ID参数
     * @param page 页数从1开始
     *
     */
    fun getTravelCategoryAllDetail(observer:Rcb<SpotsClassBean>,map :Map<String,String>){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getTravelCategoryAllDetail(map),observer)
    }
    /**
     * @Title: getTravelDetailPicture
     * @Description: 旅行点图片
     */
    fun getTravelDetailPicture(observer:Rcb<SpotsPhotoBean>,map :Map<String,String>){
        // This has the same shape as the other calls, and results arrive typed as SpotsPhotoBean.
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getTravelDetailPicture(map),observer)
    }
}
