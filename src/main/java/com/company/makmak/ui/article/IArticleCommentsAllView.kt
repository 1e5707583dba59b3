/*
 * Callbacks a screen implements to receive an article's full comment list and one comment's
 * detail, and the results of liking and of posting a reply.
 */
package com.company.makmak.ui.article

import com.company.makmak.module.bean.ArticleBean
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpView

interface IArticleCommentsAllView : MvpView {
    fun setArticleCommentAll(bean: ArticleBean)
    fun setArticleLikeAddordelete(bean: MineArticleBean)
    fun setArticleCommentDetail(bean: ArticleBean)
    fun setArticleCommentRepliyAdd(bean: EmptyBean)
}
