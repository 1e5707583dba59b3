/*
 * Callback contract the strategy presenter uses to hand a loaded article page to its screen.
 */
package com.company.makmak.ui.article

import com.company.makmak.module.bean.HomeBean
import com.company.makmak.mvp.MvpView

interface IArticleStrategyView : MvpView{

    /**
     * 攻略网赋值
     */
    fun setArticle(bean: HomeBean)
}
