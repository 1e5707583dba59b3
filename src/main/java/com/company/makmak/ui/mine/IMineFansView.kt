/*
 * Callbacks that IMineFansPresenter uses to hand list results and follow-toggle outcomes to the
 * screen.
 */
package com.company.makmak.ui.mine

import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.mvp.MvpView

interface IMineFansView : MvpView {

    fun setUserAttentionList(bean: MineArticleBean)

    fun setUserFansList(bean: MineArticleBean)

    fun setUserAttentionAddordelete(bean: Boolean)
}
