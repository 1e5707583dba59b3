/*
 * Lets the user search for tags, page through them, mark some as selected, and return the chosen
 * names with result code 1000. Each request sends the current keyword and page through
 * IReleaseTitlePresenter.getArticleTagName. The response comes back in setArticleTagName, which
 * replaces the list when page is 1 and appends to it otherwise. Names the caller passes in
 * selArray are marked selected whenever a matching tag is loaded. Taps toggle the selection of
 * each item, and the confirm button collects every selected name.
 */
package com.company.makmak.ui.release

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.ReleaseBean
import com.company.makmak.module.bean.ReleaseDataList
import com.company.makmak.mvp.MvpActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class IReleaseTitleActivity : MvpActivity<IReleaseTitleView, IReleaseTitlePresenter<IReleaseTitleView>>(),
    IReleaseTitleView {

    /**
     * Page 1 means the next response replaces the list. Load-more increments this value, while
     * search and pull-to-refresh reset it to 1.
     */
    private var page: Int = 1
    /**
     * The keyword stays empty until the user submits a search, so the first load requests tags
     * with an empty keyword.
     */
    private var keyword: String = ""
    var dataArray: MutableList<ReleaseDataList> = mutableListOf<ReleaseDataList>()
    private var selArray: ArrayList<String> = ArrayList<String>()

    override fun createPresenter(): IReleaseTitlePresenter<IReleaseTitleView> {
        return IReleaseTitlePresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.release_view_addtitle)

        // If the "selArray" extra is missing, the cast of null throws; callers must always pass a
        // list, even an empty one.
        selArray = intent.getStringArrayListExtra("selArray") as ArrayList<String>

        createUI()
        onClick()
        initRefreshLayout()
        loadData(1)
    }

    private fun createUI() {
        findViewById<TextView>(R.id.nav_text_view).text =
            resources.getString(R.string.release_title_nav_text)
        findViewById<TextView>(R.id.right_text_view).text = "确认"

        findViewById<ImageView>(R.id.nav_back_view).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.temp_recyclerview).apply {
            adapter = object :
                BaseQuickAdapter<ReleaseDataList, BaseViewHolder>(R.layout.release_view_addtitle_item, dataArray) {
                init {
                    // Tapping an item flips its isSel between 0 and 1, treating any non-zero value
                    // as selected. The full refresh then redraws the text color.
                    setOnItemClickListener { adapter, view, position ->
                        var tag = dataArray[position]
                        if (tag.isSel() == 0){
                            tag.setSel(1)
                        }else{
                            tag.setSel(0)
                        }
                        adapter.notifyDataSetChanged()
                    }
                }

                override fun convert(helper: BaseViewHolder, item: ReleaseDataList) {
                    // Selected tags are drawn in orangered and all others in black_green, each
                    // shown with a "#" prefix.
                    if (item.isSel() == 1){
                        helper.setTextColor(R.id.tag_name_view, mContext.resources.getColor(R.color.orangered))
                    }else{
                        helper.setTextColor(R.id.tag_name_view, mContext.resources.getColor(R.color.black_green))
                    }
                    helper.setText(R.id.tag_name_view, "#" + item.name)

                }
            }
            layoutManager = GridLayoutManager(context, 1, LinearLayoutManager.VERTICAL, false) //设置为一列的纵向网格布局
        }
    }

    private fun onClick() {
        findViewById<EditText>(R.id.keyword_edit_view).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            // A search keeps only the entered text, resets to page 1 so results replace the old
            // list, and hides the keyboard. It returns true only for the search action or the
            // Enter key, although the request is sent for any editor action.
            override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                keyword = findViewById<EditText>(R.id.keyword_edit_view).text.toString()
                page = 1
                loadData(0)

                findViewById<EditText>(R.id.keyword_edit_view).clearFocus()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
                return actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER)
            }
        })
        findViewById<TextView>(R.id.right_text_view).setOnClickListener{
            // This local list shadows the field. It is filled in dataArray order from the loaded
            // tags with isSel 1, skipping names that are null.
            var selArray = ArrayList<String>()
            for (tag: ReleaseDataList in dataArray){
                if (tag.isSel() == 1){
                    if (tag != null){
                        val name: String? = tag.name
                        if (name != null) {
                            selArray.add(name)
                        }
                    }
                }
            }
            val intent = Intent()
            intent.putStringArrayListExtra("selArray",selArray)
            this.setResult(1000, intent)
            this.finish()
        }
    }

    private fun initRefreshLayout() {
        // Pull-to-refresh reloads page 1 with the current keyword, while load-more requests the
        // next page.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { //下拉刷新
            page = 1
            loadData(0)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener { //上拉加载
            page++
            loadData(0)
        }
    }
    private fun loadData(type: Int) {
        //关键字:keyword 页数:page
        var args = mapOf("keyword" to keyword,"page" to page.toString())
        mPresenter!!.getArticleTagName(args)
    }
    override fun setArticleTagName(bean: ReleaseBean) {
        // The page number picks which indicator to stop and whether the old items are dropped
        // before the new ones are added.
        if (page == 1) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            this.dataArray.clear()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
        bean.data.data.forEach {
            // Each incoming tag whose name matches any name the caller passed is marked selected.
            // This happens again on every reload, so such a tag reappears selected after a
            // refresh.
            selArray.forEach{ selName ->
                if (it.name == selName){
                    it.setSel(1)
                }
            }
            dataArray.add(it)
        }
        findViewById<RecyclerView>(R.id.temp_recyclerview).adapter?.notifyDataSetChanged()
    }
}
