/*
 * Callback the presenter uses to deliver a page of places to the screen.
 */
package com.company.makmak.ui.release

import com.company.makmak.module.bean.ReleaseBean
import com.company.makmak.mvp.MvpView

interface IReleaseLocationView : MvpView {
    fun setArticleShopName(bean: ReleaseBean)
}
