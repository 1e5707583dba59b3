/*
 * Fills each row of a follow list from one of two records on a MineFansList item. It uses the user
 * record when user.id is positive, and the fans record otherwise. From that record it shows the
 * avatar, nickname and introduction, and setFansText supplies the follow-button label. A tap on
 * the button sends the record's id through the presenter of IMineFansActivity.instancet, and the
 * reply updates the record's concern flag and relabels the button. A tap on the avatar opens
 * IMineOthersActivity for the same id, and both click paths expect IMineFansActivity.instancet to
 * be set when they run.
 */
package com.company.makmak.adapter

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.bean.MineFansList
import com.company.makmak.net.Rcb
import com.company.makmak.ui.mine.IMineFansActivity
import com.company.makmak.ui.mine.IMineOthersActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.util.ImageLoader

class MineFansAdapter(layoutResId: Int, data: ArrayList<MineFansList>) : BaseQuickAdapter<MineFansList, BaseViewHolder>(layoutResId, data)  {


    /**
     * Result of the latest follow toggle; it is kept on the row's own record for setFansText.
     */
    var followed : Boolean = true

    override fun convert(helper: BaseViewHolder?, item: MineFansList?) {

        if(item == null){
            return
        }

        // Set by whichever branch runs and captured by both listeners below, so each row sends its
        // own id.
        var userId = ""
        // For example, user.id 15 shows the user record and uses "15", while user.id 0 with
        // fans.id 8 shows the fans record and uses "8".
        if (item.user.id > 0) {
            ImageLoader.loadImageView(mContext,item.user.avatarUrl, helper?.getView(R.id.image_View))
            helper?.setText(R.id.name_txt_view,item.user.nickname)
            helper?.setText(R.id.info_txt_view, item.user.introduction)
            setFansText(helper,item)
            userId = item.user.id.toString()
        } else {
            ImageLoader.loadImageView(mContext,item.fans.avatarUrl, helper?.getView(R.id.image_View))
            helper?.setText(R.id.name_txt_view,item.fans.nickname)
            helper?.setText(R.id.info_txt_view, item.fans.introduction)
            setFansText(helper,item)
            userId = item.fans.id.toString()
        }

        // Toggles following of this user and refreshes the button text with the result
        helper?.setOnClickListener(R.id.follow_text_view, object : View.OnClickListener {
            override fun onClick(view: View?) {
                AppUtils().showLoading(IMineFansActivity.instancet!!)
                var params: Map<String, String> = mapOf("id" to userId)
                // One request serves both follow and unfollow, and which one happened comes back
                // in t.data.type.
                IMineFansActivity.instancet!!.mPresenter!!.mineTask.getUserAttentionAddordelete(object : Rcb<MineArticleBean> {
                    override fun onNext(t: MineArticleBean) {
                        // Only "add" counts as followed, and any other type is taken as
                        // unfollowed.
                        followed = t.data.type == "add"
                        // Written to the row's user or fans record so setFansText shows the new
                        // state of this row only.
                        if (item.user.id > 0) item.user.concern = followed else item.fans.concern = followed
                        // helper is the holder captured when this listener was set.
                        setFansText(helper,item)
                    }
                    // On error the concern flag and the label stay as they were.
                    override fun onError(msg: String) {
                    }
                },params)
            }
        })


        helper?.setOnClickListener(R.id.image_View, object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(IMineFansActivity.instancet!!,
                        IMineOthersActivity::class.java)
                // The id goes as a String under "user_id".
                intent.putExtra("user_id", userId)
                IMineFansActivity.instancet!!.startActivity(intent)
            }
        })
    }


    /**
     * The user branch shows mutual or following from user.concern, otherwise follow. The fans
     * branch shows mutual or follow from fans.concern.
     */
    fun setFansText(helper: BaseViewHolder?,item: MineFansList?){

        if(item == null){
            return
        }

        // Same branch test as convert, so the label matches the record the row shows.
        if (item.user.id > 0) {
            if (item.user.concern) {
                if (item.user.together) {
                    helper?.setText(R.id.follow_text_view, "相互關注")
                } else {
                    helper?.setText(R.id.follow_text_view, "已關注")
                }
            } else {
                helper?.setText(R.id.follow_text_view, "關注")
            }
        } else {
            // The fans branch never reads together.
            if (item.fans.concern) {
                helper?.setText(R.id.follow_text_view, "相互關注")
            } else {
                helper?.setText(R.id.follow_text_view, "關注")
            }
        }
    }
}
