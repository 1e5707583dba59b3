/*
 * Shows one of two paged lists. With type 0 it lists all comments on an article; with type 1 it
 * shows a single comment as a header with its replies below. It also lets the signed-in user post
 * a reply or toggle a like on the header comment. onCreate reads id and type from the intent,
 * builds the views, then loadData requests the current page. Results come back through the view
 * callbacks, which fill commentDataArray and refresh the adapter. Tapping a row calls setReplyUser
 * to record the reply target. The send action reads that target to build the request, and
 * setArticleCommentRepliyAdd inserts the returned reply locally.
 */
package com.company.makmak.ui.article

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.company.makmak.R
import com.company.makmak.adapter.ArticleCommentAdapter
import com.company.makmak.module.bean.ArticleBean
import com.company.makmak.module.bean.ArticleCommentData
import com.company.makmak.module.bean.ArticleDetailData
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.bean.UserInfo
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.util.DateUtil
import com.company.makmak.util.ImageLoader
import com.company.makmak.widget.MultipleStatusView
import com.company.makmak.widget.SimpleDividerItemDecoration
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import de.hdodenhof.circleimageview.CircleImageView

class IArticleCommentsAllActivity : MvpActivity<IArticleCommentsAllView,IArticleCommentsAllPresenter<IArticleCommentsAllView>>(),IArticleCommentsAllView {

    /**
     * Assigned in createUI and null before that, so the result callbacks reach it only through
     * safe calls.
     */
    private var commentAdapter: ArticleCommentAdapter? = null
    /**
     * Rows shown by the adapter, which receives this list when it is created. The callbacks clear
     * it or add to it, then call notifyDataSetChanged.
     */
    var commentDataArray: MutableList<ArticleCommentData> = mutableListOf()
    /**
     * One-based page counter. A refresh resets it to 1, load-more increments it, and the callbacks
     * treat page 1 as replacing the list rather than appending to it.
     */
    var page: Int = 1
    /**
     * 1 selects the replies-of-one-comment mode; any other value selects the all-comments mode.
     */
    var type: Int = 0
    /**
     * Sent as "id" to both list requests. In type 1 the same value is also sent as
     * article_comment_id when posting.
     */
    var articleId: String = ""
    /**
     * Comment being replied to in type 0, set by setReplyUser. Its reply list receives the newly
     * posted reply.
     */
    var replyUserData: ArticleCommentData? = null
    /**
     * Row being replied to in type 1. When set, it overrides the hint, reply_id, reply_type and
     * to_uid.
     */
    private var secondaryUserData: ArticleCommentData? = null
    /**
     * Header comment taken from page 1 of the detail result. The like toggle and the fallback
     * to_uid read it, so both see null until that page arrives.
     */
    private var topDataModel: ArticleDetailData? = null

    override fun createPresenter(): IArticleCommentsAllPresenter<IArticleCommentsAllView> {
         return IArticleCommentsAllPresenter<IArticleCommentsAllView>(this)
    }

    companion object {
        /**
         * Set to the newest instance in onCreate and not cleared anywhere in this class.
         */
        var instancet : IArticleCommentsAllActivity?=null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.article_view_comment_all_list)
        Companion.instancet = this


        // Both extras are required. A missing extra throws at the !!, and a non-numeric type
        // throws in toInt.
        articleId = this.intent.getStringExtra("id")!!
        type = this.intent.getStringExtra("type")!!.toInt()
        // Type 1 shows the header block and divider and hides comment_recyclerView. The list
        // itself is always comment_all_recyclerView.
        if (type == 1){
            val commentHeaderBgView = findViewById<LinearLayout>(R.id.comment_header_bg_View)
            commentHeaderBgView.visibility = View.VISIBLE
            val commentRecyclerView = findViewById<RecyclerView>(R.id.comment_recyclerView)
            commentRecyclerView.visibility = View.GONE
            val view = findViewById<ImageView>(R.id.line_view)
            view.visibility = View.VISIBLE
        }else{
            val commentHeaderBgView = findViewById<LinearLayout>(R.id.comment_header_bg_View)
            commentHeaderBgView.visibility = View.GONE
        }

        // Views and the adapter are set up before loadData, so the callbacks find them ready.
        createUI()
        onClick()
        initRefreshLayout()
        loadData()
    }

    private fun createUI(){
        val statusView = findViewById<MultipleStatusView>(R.id.status_view)
        // The loading state stays until the first list callback calls showContent.
        statusView.showLoading()

        val textView = findViewById<TextView>(R.id.nav_text_view)
        textView.text = this.resources.getString(R.string.article_comments_all_nav_text)

        val imgView = findViewById<ImageView>(R.id.nav_back_view)
        imgView.setOnClickListener{
            this.finish()
        }

        val recyclerView = findViewById<RecyclerView>(R.id.comment_all_recyclerView)
        recyclerView?.let {
            val adapter = ArticleCommentAdapter(R.layout.article_view_comment_list_item, commentDataArray)
            // Rows without a user are ignored. When logged out, the input only loses focus.
            // Tapping your own comment shows a toast instead of starting a reply.
            adapter.setOnItemClickListener { _, _, position ->
                val comment = commentDataArray[position]
                if (comment.user==null){
                    return@setOnItemClickListener
                }
                if (!AppUtils().getLoginState(it.context)){
                    val textView = findViewById<EditText>(R.id.comment_all_edit_view)
                    textView.clearFocus()
                    return@setOnItemClickListener
                }
                val userInfo = AppUtils().getUserInfo()
                if (comment.user.id == userInfo!!.id){
                    AppUtils().showToast("無法評論自己")
                    return@setOnItemClickListener
                }
                // On the replies screen (type 1) a tapped row is the secondary target; on the
                // all-comments screen it is the comment replied to.
                if (type == 1){//二级时
                    setReplyUser(null,commentDataArray[position])
                }else{
                    setReplyUser(commentDataArray[position],null)
                }
            }
            it.adapter = adapter
            it.layoutManager = GridLayoutManager(it.context, 1, GridLayoutManager.VERTICAL, false)
            it.addItemDecoration(SimpleDividerItemDecoration(25));
            this.commentAdapter = it.adapter as ArticleCommentAdapter
            this.commentAdapter!!.type = 1
            this.commentAdapter!!.commentsInstancet = this
        }
    }

    /**
     * At least one argument must be non-null, because the hint falls back to replyUserData when no
     * secondary target is given. Both fields are cleared first, so a target from an earlier tap
     * never survives into this one.
     */
    fun setReplyUser(model: ArticleCommentData?, secondaryModel: ArticleCommentData?){
        this.replyUserData = null
        this.secondaryUserData = null

        if (model != null)this.replyUserData = model
        if (secondaryModel != null)this.secondaryUserData = secondaryModel

        if (this.secondaryUserData!=null){
            val textView = findViewById<EditText>(R.id.comment_all_edit_view)
            textView.hint = "@" + this.secondaryUserData!!.user.nickname
        }else{
            val textView = findViewById<EditText>(R.id.comment_all_edit_view)
            textView.hint = "@" + this.replyUserData!!.user.nickname
        }
        val textView = findViewById<EditText>(R.id.comment_all_edit_view)
        // Requesting focus fires the focus listener, which shows comment_bg_view before the
        // keyboard opens.
        textView.requestFocus()

        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(findViewById(R.id.comment_all_edit_view), 0)
    }

    private fun onClick(){
        val textView = findViewById<EditText>(R.id.comment_all_edit_view)
        // Any editor action sends non-empty text, not only the send action. In every case the
        // input then loses focus and the keyboard is hidden.
        textView.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {

                val textView = findViewById<EditText>(R.id.comment_all_edit_view)
                // Empty input sends nothing but still falls through to hide the keyboard.
                if (textView.text.length > 0){
                    AppUtils().showLoading(this@IArticleCommentsAllActivity)

                    // In type 0 with no target set, replyUserData?.id.toString() produces the
                    // string "null".
                    val commentId = if (type == 1){
                        articleId
                    }else{
                        replyUserData?.id.toString()
                    }
                    // With no secondary target, reply_id and reply_type are "0" and to_uid is the
                    // reply user's id, or in type 1 the header comment's author. With a secondary
                    // target whose id is 7, reply_id is 7, reply_type "1" and to_uid is that
                    // target's user id.
                    val params = mapOf("article_comment_id" to commentId.toString(),
                        "reply_id" to (secondaryUserData?.id ?: "0"),
                        "reply_type" to if (secondaryUserData!=null) "1" else "0",
                        "content" to  "" + findViewById<EditText>(R.id.comment_all_edit_view).text.toString(),
                        "to_uid" to if (secondaryUserData!=null) secondaryUserData!!.user?.id.toString() else (replyUserData?.user ?: topDataModel?.user)?.id.toString())
                    mPresenter!!.getArticleCommentRepliyAdd(params);

                    // The input is cleared as soon as the request is issued, before any result
                    // arrives.
                    findViewById<EditText>(R.id.comment_all_edit_view).setText("")
                }
                (findViewById(R.id.comment_all_edit_view) as EditText).clearFocus()
                val imm: InputMethodManager = (getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
                imm.hideSoftInputFromWindow((window.decorView).windowToken,0)

                // The event is reported as consumed only for the send action or the Enter key.
                if (actionId==EditorInfo.IME_ACTION_SEND||(event?.keyCode == KeyEvent.KEYCODE_ENTER)) return true;
                return false
            }
        })

        val textViewFocus = findViewById<EditText>(R.id.comment_all_edit_view)
        textViewFocus.setOnFocusChangeListener(object :View.OnFocusChangeListener{
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                // INVISIBLE keeps the bar's layout space while the input is unfocused.
                if (hasFocus == false){
                    val commentBgView = findViewById<LinearLayout>(R.id.comment_bg_view)
                    commentBgView.visibility = View.INVISIBLE
                }else{
                    val commentBgView = findViewById<LinearLayout>(R.id.comment_bg_view)
                    commentBgView.visibility = View.VISIBLE
                }
            }
        })

        val likeBgView = findViewById<LinearLayout>(R.id.like_bg_view)
        likeBgView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {

                // The like targets the header comment. Before page 1 of the detail result loads,
                // tb_id is the string "null".
                val params = mapOf("tb" to "article_comments",
                    "tb_id" to topDataModel?.id.toString())
                AppUtils().showLoading(this@IArticleCommentsAllActivity)
                mPresenter!!.getArticleLikeAddordelete(params);
            }
        })
    }
    private fun initRefreshLayout(){
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // A pull-to-refresh starts again from page 1, so the callback clears the list.
        smartRefreshLayout.setOnRefreshListener {
            page = 1
            loadData()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page advances before the request is made, and the callback appends whatever page
            // it receives.
            page++
            loadData()
        }
    }

    fun loadData(){
        if (type == 1){
            val params = mapOf("id" to articleId,
                "page" to page.toString())
            mPresenter!!.getArticleCommentDetail(params)
        }else{
            val params = mapOf("id" to articleId,
                "page" to page.toString())
            mPresenter!!.getArticleCommentAll(params)
        }
    }
    /**
     * For example, with page 2 the old rows stay, the load-more spinner stops and the new rows are
     * appended. A null next_page_url turns further load-more off, and a non-null one turns it back
     * on.
     */
    override  fun setArticleCommentAll(dataModel: ArticleBean) {
        val statusView = findViewById<MultipleStatusView>(R.id.status_view)
        statusView.showContent()

        if (page == 1){
            commentDataArray.clear()
            val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            smartRefreshLayout.finishRefresh()
        }else{
            val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            smartRefreshLayout.finishLoadMore()
        }
        if (dataModel.data.detail.next_page_url == null){
            val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            smartRefreshLayout.setNoMoreData(true)
        }else{
            val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            smartRefreshLayout.setNoMoreData(false)
        }

        for (row in dataModel.data.detail.data){
            commentDataArray?.let {
                it.add(row)
            }
        }
        commentAdapter?.notifyDataSetChanged()
    }
    /**
     * Same paging as setArticleCommentAll. On page 1 it also stores detail as topDataModel and
     * fills the header with avatar, name, content, date and like count. The rows come from
     * detail.reply.data rather than detail.data.
     */
    override  fun setArticleCommentDetail(dataModel: ArticleBean) {
        val statusView = findViewById<MultipleStatusView>(R.id.status_view)
        statusView.showContent()

        if (page == 1){
            commentDataArray.clear()
            val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            smartRefreshLayout.finishRefresh()

            this@IArticleCommentsAllActivity.topDataModel = dataModel.data.detail
            ImageLoader.loadImageView(this, dataModel.data.detail.user.avatarUrl, findViewById<CircleImageView>(R.id.comments_header_image_View))
            val nikeNameTxtView = findViewById<TextView>(R.id.nikeName_txt_view)
            nikeNameTxtView.text = dataModel.data.detail.user.nickname
            val contentTxtView = findViewById<TextView>(R.id.content_txt_view)
            contentTxtView.text = dataModel.data.detail.content
            val timeTxtView = findViewById<TextView>(R.id.time_txt_view)
            timeTxtView.text = DateUtil.dateInterceptionStr(dataModel.data.detail.created_at)
            val likeTxtView = findViewById<TextView>(R.id.like_txt_view)
            likeTxtView.text = dataModel.data.detail.like_count.toString()
            // The filled icon marks a comment the user already likes; the outline icon marks one
            // they don't.
            if (dataModel.data.detail.is_like) {
                val likeView = findViewById<ImageView>(R.id.like_view)
                likeView.setImageResource(R.mipmap.ic_comments_like2)
            } else {
                val likeView = findViewById<ImageView>(R.id.like_view)
                likeView.setImageResource(R.mipmap.ic_comments_like1)
            }
        }else{
            val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            smartRefreshLayout.finishLoadMore()
        }

        if (dataModel.data.detail.next_page_url == null){
            val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            smartRefreshLayout.setNoMoreData(true)
        }else{
            val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            smartRefreshLayout.setNoMoreData(false)
        }

        for (row in dataModel.data.detail.reply.data){
            commentDataArray?.let {
                it.add(row)
            }
        }
        commentAdapter?.notifyDataSetChanged()
    }

    /**
     * The response data is turned into a JSON string and parsed with Gson into an
     * ArticleCommentData. Its user is replaced with the signed-in user's info. When a secondary
     * target exists, touser is set to that target's user.
     */
    override fun setArticleCommentRepliyAdd(dataModel: EmptyBean) {
        AppUtils().showToast("評論成功")
        val userInfo = AppUtils().getUserInfo()
        val newData: ArticleCommentData = Gson().fromJson(JSON.toJSONString(dataModel.data), ArticleCommentData::class.java)
        newData.user = userInfo as UserInfo;
        if (secondaryUserData!=null){
            newData.reply_type == "1";
            newData.touser = secondaryUserData!!.user;
        }
        // The new reply is inserted at the top without reloading the list (type 0: under its comment).
        if (type == 1) commentDataArray.add(0,newData) else replyUserData!!.reply.add(0,newData)
        commentAdapter?.notifyDataSetChanged()
    }

    /**
     * The result says whether a like was added or removed. For example, "add" with a count of 4
     * gives 5 and the filled icon. Any other type gives 3 and the outline icon. The count is
     * changed locally, not reloaded.
     */
    override fun setArticleLikeAddordelete(dataModel: MineArticleBean) {
        if (dataModel.data.type == "add"){
            topDataModel?.like_count = topDataModel?.like_count!! +1
            topDataModel?.is_like = true
            val likeView = findViewById<ImageView>(R.id.like_view)
            likeView.setImageResource(R.mipmap.ic_comments_like2)
        }else{
            topDataModel?.like_count = topDataModel?.like_count!! - 1
            topDataModel?.is_like = false
            val likeView = findViewById<ImageView>(R.id.like_view)
            likeView.setImageResource(R.mipmap.ic_comments_like1)
        }
        val likeTxtView = findViewById<TextView>(R.id.like_txt_view)
        likeTxtView.text = topDataModel!!.like_count.toString()
    }
}
