/*
 * Holds the article-related server calls. Each method asks RetrofitClient for a DataService, calls
 * one endpoint with the caller's parameter map passed through unchanged, and hands the resulting
 * Observable and the caller's Rcb to BaseTask.toSubscribe. The request only starts when
 * toSubscribe subscribes. Results or error strings then reach the Rcb on the main thread, so
 * callers need no threading of their own.
 */
package com.company.makmak.module

import com.company.makmak.module.bean.ArticleBean
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.bean.ReleaseBean
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.net.DataService
import com.company.makmak.net.Rcb
import com.company.makmak.net.RetrofitClient

/**
 * 内容-文章
 */
class ArticleTask : BaseTask() {
    companion object {
        /**
         * tb is a mutable companion field, so a write to it is seen by every ArticleTask.
         */
        var tb: String = "articles"
    }

    /**
     * 文章详情
     */
    fun getArticleDetail(observer: Rcb<ArticleBean>, map: Map<String, String>) {
        // If createReq returns null, the safe call passes null on, and toSubscribe's !! throws in
        // the caller's thread before any request is made.
        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(dataService?.getArticleDetail(map), observer)
    }

    /**
     * 评论文章
     */
    fun getArticleCommentAdd(observer: Rcb<EmptyBean>, map: Map<String, String>) {
        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(dataService?.getArticleCommentAdd(map), observer)

    }

    /**
     * 回复文章
     */
    fun getArticleCommentRepliyAdd(observer: Rcb<EmptyBean>, map: Map<String, String>) {
        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(dataService?.getArticleCommentRepliyAdd(map), observer)

    }

    /**
     * 收藏答案
     */
    fun getCollectAddordelete(observer: Rcb<MineArticleBean>, map: Map<String, String>) {
        // Like the like call below, this yields a MineArticleBean rather than EmptyBean, so the
        // observer gets the server's reply body.
        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(dataService?.getCollectAddordelete(map), observer)
    }

    /**
     * 赞同答案
     */
    fun getArticleLikeAddordelete(observer: Rcb<MineArticleBean>, map: Map<String, String>) {
        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(dataService?.getArticleLikeAddordelete(map), observer)
    }

    /**
     * 获所有文章的评论
     */
    fun getArticleCommentAll(observer: Rcb<ArticleBean>, map: Map<String, String>) {
        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(dataService?.getArticleCommentAll(map), observer)
    }
    /**
     * 文章评论详情
     */
    fun getArticleCommentDetail(observer: Rcb<ArticleBean>, map: Map<String, String>) {
        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(dataService?.getArticleCommentDetail(map), observer)
    }
    /**
     * 话题列表
     */
    fun getArticleTagName(observer: Rcb<ReleaseBean>, map: Map<String, String>) {
        // The topic and shop lists share the ReleaseBean result type and differ only in the
        // endpoint called.
        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(dataService?.getArticleTagName(map), observer)
    }

    /**
     * 商店列表
     */
    fun getArticleShopName(observer: Rcb<ReleaseBean>, map: Map<String, String>) {
        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(dataService?.getArticleShopName(map), observer)
    }

    /**
     * 文章发布
     */
    fun getArticleAdd(observer: Rcb<EmptyBean>, map: Map<String, String>) {
        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(dataService?.getArticleAdd(map), observer)
    }



    /**
     * Sends the map to getTravelSave and reports only success or an error string, through the same
     * pipeline.
     */
    fun getTravelSave(observer: Rcb<EmptyBean>, map: Map<String, String>) {
        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(dataService?.getTravelSave(map), observer)
    }


}
