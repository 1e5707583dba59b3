/*
 * Binds article comments: content, relative time, like count and state, author, reply target, and
 * a link to the full reply list when there are more than two replies. Each row builds a child
 * ArticleCommentAdapter of type 2 for its replies and passes down whichever host activity the
 * parent holds. Clicks go through that host, detailsInstancet when set and commentsInstancet
 * otherwise. The host checks login, starts a reply, opens the reply screen and sends like toggles
 * through its presenter. The reply and like handlers expect one of the two hosts to be assigned
 * before rows are clicked.
 */
package com.company.makmak.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.ArticleCommentData
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.net.Rcb
import com.company.makmak.ui.article.IArticleCommentsAllActivity
import com.company.makmak.ui.article.IArticleDetailsActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.util.DateUtil
import com.company.makmak.util.ImageLoader

/**
 * 文章評論列表adapter
 */
class ArticleCommentAdapter(layoutResId : Int, data: MutableList<ArticleCommentData>?) : BaseQuickAdapter<ArticleCommentData, BaseViewHolder>(layoutResId,data){
    /**
     * Host for the article details page; when non-null, reply and like clicks go through it rather
     * than commentsInstancet.
     */
    var detailsInstancet : IArticleDetailsActivity? = null
    /**
     * Host for the all-comments page; the reply and like handlers use it whenever detailsInstancet
     * is null.
     */
    var commentsInstancet : IArticleCommentsAllActivity? = null
    //0:文章詳情頁 2:回覆列表
    var type = 0
    override fun convert(helper: BaseViewHolder?, item: ArticleCommentData?) {
        if(item!=null){
            helper?.setText(R.id.comment_article_content,item?.content)
            helper?.setText(R.id.relased_time,DateUtil.dateInterceptionStr(item.created_at))
            helper?.setText(R.id.like_num,item?.like_count.toString())
            // A comment without a user is still bound, with an empty nickname and the default avatar.
            try {
                helper?.setText(R.id.nickName,item?.user!!.nickname)
                ImageLoader.loadImageView(mContext,item!!.user!!.avatarUrl, helper?.getView<ImageView>(R.id.userImgView))
            }catch (e:Exception){
                helper?.setText(R.id.nickName,"")
                ImageLoader.loadImageView(mContext,"", helper?.getView<ImageView>(R.id.userImgView))
            }


            // The filled icon marks a comment the current user has liked; the like handler below
            // swaps it again after each toggle.
            if(item.is_like){
                helper?.setImageResource(R.id.like,R.mipmap.ic_comments_like2)
            }else{
                helper?.setImageResource(R.id.like,R.mipmap.ic_comments_like1)
            }

            // Reply rows (type 2) hide the like block; rows of any other type show it.
            if(type==2){
                helper?.setGone(R.id.article_comment_like,false)
            }else{
                helper?.setGone(R.id.article_comment_like,true)
            }

            //回覆評論列表大於2筆
            if(item.comment_count>2){
                helper?.setGone(R.id.show_txt_view,true)

                // With comment_count 5 the link reads 查看5條回復.
                helper?.setText(R.id.show_txt_view,"查看"+item.comment_count.toString()+"條回復")
            }else{
                helper?.setGone(R.id.show_txt_view,false)
            }

            //顯示回覆對象
            if(item.reply_type=="1" && item.touser!=null){
                helper?.setText(R.id.reply_txt_view,"回復")
                helper?.setText(R.id.reply_nikeName_txt_view,item.touser!!.nickname)
            }else{
                helper?.setText(R.id.reply_txt_view,"")
                helper?.setText(R.id.reply_nikeName_txt_view,"")
            }
        }



        // Rows whose layout holds a reply RecyclerView get a fresh child adapter on every bind,
        // listing item.reply, so nothing from a previously bound comment carries over.
        val reply = helper?.getView<RecyclerView>(R.id.reply)
        if(reply != null){
            //回復評論列表adapter
            val replyAdapter = ArticleCommentAdapter(R.layout.article_view_comment_list_item,item?.reply)
            replyAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    // The position indexes item.reply, the same list the child adapter shows, so
                    // the clicked reply and its parent comment go to setReplyUser together.
                    val reply = item!!.reply!![position]
                    if(reply.user != null){
                        val userInfo = AppUtils().getUserInfo()
                        //判斷目前在哪個頁面
                        if(replyAdapter.detailsInstancet != null){
                            //已登入才可評論
                            if(AppUtils().getLoginState(replyAdapter.detailsInstancet!!)){
                                // A reply written by the logged-in user is refused with a toast
                                // instead of starting a reply to it.
                                if(reply.user!!.id != userInfo!!.id){
                                    replyAdapter.detailsInstancet!!.setReplyUser(item,reply)
                                }else{
                                    AppUtils().showToast("無法評論自己")
                                }
                            }
                        }else{
                            //已登入才可評論
                            if(AppUtils().getLoginState(replyAdapter.commentsInstancet!!)){
                                if(reply.user!!.id != userInfo!!.id){
                                    replyAdapter.commentsInstancet!!.setReplyUser(item,reply)
                                }else{
                                    AppUtils().showToast("無法評論自己")
                                }
                            }
                        }
                    }

                }

            })
            reply.adapter = replyAdapter
            reply.layoutManager = GridLayoutManager(reply.context,1,GridLayoutManager.VERTICAL,false)
            // Type 2 hides the like block in reply rows; the host copied below matches the
            // parent's page, so reply clicks reach the same activity as the parent's clicks.
            replyAdapter.type = 2
            //判斷目前在哪個頁面
            if(type == 0){
                replyAdapter.detailsInstancet = this.detailsInstancet
            }else{
                replyAdapter.commentsInstancet = this.commentsInstancet
            }
        }

        //查看評論點擊
        helper?.getView<TextView>(R.id.show_txt_view)?.setOnClickListener(object : View.OnClickListener{
            // Both branches open IArticleCommentsAllActivity for this comment's id with type "1";
            // nothing happens if the matching host is null.
            override fun onClick(v: View?) {
                //判斷目前在哪個頁面
                if(type == 0){
                    if(detailsInstancet!=null){
                        val intent = Intent(detailsInstancet,IArticleCommentsAllActivity::class.java)
                        intent.putExtra("id",item?.id)
                        intent.putExtra("type","1")
                        detailsInstancet!!.startActivity(intent)
                    }
                }else{
                    if(commentsInstancet!=null){
                        val intent = Intent(commentsInstancet,IArticleCommentsAllActivity::class.java)
                        intent.putExtra("id",item?.id)
                        intent.putExtra("type","1")
                        commentsInstancet!!.startActivity(intent)
                    }
                }
            }

        })

        //評論點讚
        helper?.getView<LinearLayout>(R.id.article_comment_like)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The table is article_comment_replies only when the all-comments host has type 1;
                // a null commentsInstancet or any other type gives article_comments.
                var tb = ""
                //判斷目前在哪個頁面
                if(commentsInstancet?.type==1){
                    tb = "article_comment_replies"
                }else{
                    tb = "article_comments"
                }
                // tb names the liked table and tb_id the comment id; the map is cast to String
                // values for the request call.
                val map = mapOf(
                    "tb" to tb,
                    "tb_id" to item?.id
                )

                //判斷目前在哪個頁面
                if(detailsInstancet != null){
                    // The details host is preferred whenever it is set; a loading indicator is
                    // shown on that activity before the request.
                    AppUtils().showLoading(detailsInstancet!!)
                    detailsInstancet!!.mPresenter!!.task.getArticleLikeAddordelete(object : Rcb<MineArticleBean>{
                        override fun onNext(response: MineArticleBean) {
                            // The server's returned type decides the new state, not the old
                            // is_like: "add" raises the count and anything else lowers it, so 3
                            // likes become 4 or 2.
                            if(response.data.type == "add"){
                                item?.like_count = item?.like_count!!+1
                                item.is_like = true
                                helper?.setImageResource(R.id.like,R.mipmap.ic_comments_like2)
                            }else{
                                item?.like_count = item?.like_count!!-1
                                item.is_like = false
                                helper?.setImageResource(R.id.like,R.mipmap.ic_comments_like1)
                            }
                            // Writes the new count into the row views captured when this listener
                            // was bound.
                            helper?.setText(R.id.like_num,item?.like_count.toString())
                        }

                        // An error leaves the count and icon unchanged.
                        override fun onError(msg: String) {

                        }

                    },map as Map<String, String>)
                }else{
                    // Same request through the all-comments host, used when no details host is
                    // set.
                    AppUtils().showLoading(commentsInstancet!!)
                    commentsInstancet!!.mPresenter!!.task.getArticleLikeAddordelete(object : Rcb<MineArticleBean>{
                        override fun onNext(response: MineArticleBean) {
                            if(response.data.type == "add"){
                                item?.like_count = item?.like_count!!+1
                                item.is_like = true
                                helper?.setImageResource(R.id.like,R.mipmap.ic_comments_like2)
                            }else{
                                item?.like_count = item?.like_count!!-1
                                item.is_like = false
                                helper?.setImageResource(R.id.like,R.mipmap.ic_comments_like1)
                            }
                            helper?.setText(R.id.like_num,item?.like_count.toString())
                        }

                        override fun onError(msg: String) {

                        }

                    },map as Map<String, String>)
                }
            }

        })
    }

}
