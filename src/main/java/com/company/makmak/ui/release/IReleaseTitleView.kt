/*
 * Callback through which the title presenter delivers each loaded page of tags.
 */
package com.company.makmak.ui.release

import com.company.makmak.module.bean.ReleaseBean
import com.company.makmak.mvp.MvpView

interface IReleaseTitleView : MvpView {

    fun setArticleTagName(bean: ReleaseBean)
}
