/*
 * Contract for the collection screen, with one setter per collected kind, each receiving a fetched
 * page as MyCollectionBean.
 */
package com.company.makmak.ui.mine

import com.company.makmak.module.bean.MyCollectionBean
import com.company.makmak.mvp.MvpView

interface IMineCollectionView : MvpView {

    fun setArticlesListData(bean: MyCollectionBean)

    fun setGuidesListData(bean: MyCollectionBean)

    fun setItemsListData(bean: MyCollectionBean)

    fun setSpotsListData(bean: MyCollectionBean)
}
