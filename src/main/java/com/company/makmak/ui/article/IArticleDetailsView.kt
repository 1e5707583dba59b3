/*
 * Callbacks the article details presenter uses to hand results to its screen. They cover the
 * detail, the next article-list page, and the outcomes of comments, replies, collecting and
 * following.
 */
package com.company.makmak.ui.article

import com.company.makmak.module.bean.ArticleBean
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpView

interface IArticleDetailsView : MvpView {
    fun setArticleDetail(bean: ArticleBean)
    fun setArticleCommentAdd(bean: EmptyBean)
    fun setArticleData(bean: HomeBean)
    fun setCollectAddordelete(bean: MineArticleBean)
    fun setUserAttentionAddordelete(attentionBean: MineArticleBean)
    fun setArticleCommentRepliyAdd(bean: EmptyBean)
}
