/*
 * View contract with one setter for each kind of loaded data; notes and travel both arrive as
 * MineArticleBean, so only the setter called tells them apart.
 */
package com.company.makmak.ui.mine

import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.bean.MyCollectionBean
import com.company.makmak.module.bean.UserBean
import com.company.makmak.mvp.MvpView

interface IMineView : MvpView {
    fun setArticlesListData(bean: MyCollectionBean)
    fun setUserInfoData(bean: UserBean)
    fun setNotesData(bean: MineArticleBean)
    fun setTravelData(bean: MineArticleBean)
}
