package com.company.makmak.ui.message

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.MyApp
import com.company.makmak.R
import com.company.makmak.adapter.ChatListAdapter
import com.company.makmak.db.bean.DataBean
import com.company.makmak.db.gen.DataBeanDao
import com.company.makmak.mvp.MvpFragment
import com.company.makmak.util.AppUtils

import kotlinx.android.synthetic.main.message_fragment.*

/**
 * 消息: the message centre's four lists, then one row per stored conversation, newest first.
 */
class MesasageFragment : MvpFragment<IMessageView, MessagePresenter<IMessageView>>(), IMessageView {
    // The adapter holds this same list; dbSelect refills it in place.
    private val chatList: MutableList<DataBean> = mutableListOf()
    private var chatAdapter: ChatListAdapter? = null

    override fun createPresenter(): MessagePresenter<IMessageView> {
        return MessagePresenter(this)
    }

    override fun getLayoutResources(): Int {
        return R.layout.message_fragment
    }

    override fun init() {
        message_comments_view.setOnClickListener {
            startActivity(Intent(context, CommentActivity::class.java))
        }
        message_concerns_view.setOnClickListener {
            startActivity(Intent(context, ConcernsActivity::class.java))
        }
        message_zan_collect_view.setOnClickListener {
            startActivity(Intent(context, ZanCollectActivity::class.java))
        }
        message_system_view.setOnClickListener {
            startActivity(Intent(context, SystemAnnouncementActivity::class.java))
        }

        chatAdapter = ChatListAdapter(R.layout.chat_list_item, chatList)
        chatAdapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val bean = chatList[position]
            val userInfo = AppUtils().getUserInfo() ?: return@OnItemClickListener
            // gby is the own id followed by the partner's id (AppUtils.saveChat).
            val partnerId = bean.gby.substring(userInfo.id.toString().length).toInt()
            AppUtils().jumIm(requireContext(), partnerId, bean.user_avatarUrl, bean.user_nickname)
        }
        message_chat_list.adapter = chatAdapter
        message_chat_list.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        dbSelect()
    }

    // MainActivity also calls this when it resumes with the message tab selected.
    override fun onResume() {
        super.onResume()
        if (AppUtils().getLoginStateNoLogin()) {
            mPresenter!!.getSysMessageCenter {}
        }
        dbSelect()
    }

    /**
     * Reloads the conversations of the logged-in user from the chat table: the newest row of each
     * conversation, newest conversation first. Its isRead gives the unread mark, since opening a
     * chat marks all of its rows read.
     */
    fun dbSelect() {
        chatList.clear()
        val userInfo = AppUtils().getUserInfo()
        if (userInfo != null) {
            chatList.addAll(
                MyApp.getInstance().daoSession.dataBeanDao.queryRaw(
                    " WHERE T._id IN (SELECT MAX(_id) FROM " + DataBeanDao.TABLENAME + " WHERE MID = ?" +
                            " GROUP BY GBY) ORDER BY T._id DESC", userInfo.id.toString()
                )
            )
        }
        chatAdapter?.notifyDataSetChanged()
    }
}
