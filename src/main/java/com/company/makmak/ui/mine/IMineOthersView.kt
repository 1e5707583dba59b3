package com.company.makmak.ui.mine

import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.bean.MyCollectionBean
import com.company.makmak.module.bean.UserBean
import com.company.makmak.mvp.MvpView

/**
 * Callbacks for another user's page: note, travel and collection lists, profile data, and the
 * follow or unfollow outcome as a success flag.
 */
interface IMineOthersView : MvpView {

    fun setNotesData(bean: MineArticleBean)

    fun setTravelData(bean: MineArticleBean)

    fun setArticlesListData(bean: MyCollectionBean)

    fun setUserInfoData(bean: UserBean)

    fun setUserAttentionAddordelete(bean : Boolean)
}
