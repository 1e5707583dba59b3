/*
 * View contract for an article screen that receives hot recommendations, strategy articles and
 * banner data, each as a HomeBean.
 */
package com.company.makmak.ui.article

import com.company.makmak.module.bean.HomeBean
import com.company.makmak.mvp.MvpView

interface IArticleView : MvpView{

    fun showLoading()
    /**
     * 热点推荐数据赋值
     */
    fun setHotData(bean: HomeBean)

    /**
     * 攻略网数据赋值
     */
    fun setArticleData(bean: HomeBean)

    /**
     * 广告栏赋值
     */
    fun setAdvData(bean: HomeBean,type:String? = null)
}
