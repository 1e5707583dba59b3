package com.company.makmak.ui.message

import android.app.Activity
import com.alibaba.fastjson.JSON
import com.company.makmak.R
import com.company.makmak.module.MessageTask
import com.company.makmak.module.center.mCenter
import com.company.makmak.module.center.mSysNoticeData
import com.company.makmak.module.center.mSysUserInfoData
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.widget.MultipleStatusView
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Presenter of the message tab and of the four message lists. The lists set page before each
 * request; a reply whose next_page_url is null sets noMoreData. Results reach callers through the
 * passed lambdas.
 */
class MessagePresenter<V : MvpView>(view: MvpView) : MvpBasePresenter<V>() {
    val mTask by lazy { MessageTask() }

    var mView: MvpView? = view

    var page = 1

    var noMoreData = false

    /**
     * 系统消息: category "1" follows, "2" comments and replies, "3,4" likes and collects.
     */
    fun getSysMessage(category: String = "1", call: (mSysUserInfoData) -> Unit) {
        mTask.getSysMessage(object : Rcb<EmptyBean> {
            override fun onNext(t: EmptyBean) {
                // data arrives as a parsed map; it is written out with fastjson and read again
                // with Gson as the page type.
                val bean = Gson().fromJson(JSON.toJSONString(t.data), mSysUserInfoData::class.java)
                if (bean.next_page_url == null) {
                    noMoreData = true
                }
                call(bean)
            }

            override fun onError(msg: String) {
                stopLoading()
            }
        }, category, page)
    }

    /**
     * 用户平台公告
     */
    fun getSysNoticeList(call: (mSysNoticeData) -> Unit) {
        mTask.getSysNoticeList(object : Rcb<EmptyBean> {
            override fun onNext(t: EmptyBean) {
                val bean = Gson().fromJson(JSON.toJSONString(t.data), mSysNoticeData::class.java)
                if (bean.next_page_url == null) {
                    noMoreData = true
                }
                call(bean)
            }

            override fun onError(msg: String) {
                stopLoading()
            }
        }, page)
    }

    /**
     * 系统消息中心
     */
    fun getSysMessageCenter(call: (mCenter) -> Unit) {
        mTask.getSysMessageCenter(object : Rcb<mCenter> {
            override fun onNext(t: mCenter) {
                call(t)
            }

            override fun onError(msg: String) {
            }
        })
    }

    /**
     * A failed list request ends the refresh and load-more indicators and leaves the loading
     * state, so the list does not keep spinning.
     */
    private fun stopLoading() {
        val activity = mView as? Activity ?: return
        activity.findViewById<SmartRefreshLayout>(R.id.freshlayout)?.finishRefresh()
        activity.findViewById<SmartRefreshLayout>(R.id.freshlayout)?.finishLoadMore()
        activity.findViewById<MultipleStatusView>(R.id.status_view)?.showContent()
    }
}
