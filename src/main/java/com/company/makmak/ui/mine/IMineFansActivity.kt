/*
 * Shows two paged lists in a tabbed ViewPager: the users this account follows on tab 0 and its
 * fans on tab 1. Each tab owns a page counter, a backing list and a MineFansAdapter. The presenter
 * fetches a page and calls back setUserAttentionList or setUserFansList, which clear the list when
 * that tab's counter is 1 and append otherwise. Refresh and load-more share one refreshLayout and
 * act only on the visible tab, while the first load fetches both tabs.
 */
package com.company.makmak.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.company.makmak.R
import com.company.makmak.adapter.MineFansAdapter
import com.company.makmak.adapter.MinePagerAdapter
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.bean.MineFansList
import com.company.makmak.mvp.MvpActivity
import kotlinx.android.synthetic.main.mine_collection_view.*

class IMineFansActivity : MvpActivity<IMineFansView, IMineFansPresenter<IMineFansView>>(), IMineFansView {


    companion object {
        /**
         * Set to the most recently created activity in onCreate and never cleared here.
         */
        var instancet: IMineFansActivity? = null
    }

    override fun createPresenter(): IMineFansPresenter<IMineFansView> {
        return IMineFansPresenter(this)
    }

    private var fansAdapter: MineFansAdapter? = null
    private var focusAdapter: MineFansAdapter? = null

    private var views: ArrayList<View> = ArrayList()
    internal var focusPage = 1
    internal var fansPage = 1


    private var focusDataArray = arrayListOf<MineFansList>()
    private var fansDataArray = arrayListOf<MineFansList>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set before createUI and initRefreshLayout, because both look up
        // views in it.
        setContentView(R.layout.mine_collection_view)
        instancet = this
        createUI()
        initRefreshLayout()
        // With both counters still at 1, this requests the first page of both tabs.
        loadData(1)
    }

    private fun createUI() {
        findViewById<TextView>(R.id.nav_text_view).text = resources.getString(R.string.mine_fans_nav_text)
        findViewById<ImageView>(R.id.nav_back_view).setOnClickListener {
            finish()
        }



        views = ArrayList()
        val inflater = LayoutInflater.from(this)
        val focusView = inflater.inflate(R.layout.article_view_list, null)
        val fansView = inflater.inflate(R.layout.article_view_list, null)


        focusView.findViewById<RecyclerView>(R.id.recyclerView)?.run {
            // The adapter wraps focusDataArray itself, so the callbacks refill that list and only
            // need notifyDataSetChanged.
            adapter = MineFansAdapter(R.layout.mine_fans_list_item, focusDataArray)
            focusAdapter = adapter as MineFansAdapter
            // A one-span vertical grid lays the items out as a single column.
            layoutManager = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)
        }


        fansView.findViewById<RecyclerView>(R.id.recyclerView)?.run {
            adapter = MineFansAdapter(R.layout.mine_fans_list_item, fansDataArray)
            fansAdapter = adapter as MineFansAdapter
            layoutManager = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)
        }

        views.add(focusView)
        views.add(fansView)

        collection_tabLayout.setupWithViewPager(temp_viewpager)
        temp_viewpager.adapter = MinePagerAdapter(views)

        // The titles are set after the pager adapter is attached because the tabs are built from
        // the pager's pages; before that, getTabAt would find no tab.
        collection_tabLayout.getTabAt(0)?.setText(R.string.mine_fans_focus_text)
        collection_tabLayout.getTabAt(1)?.setText(R.string.mine_fans_fans_text)

    }


    /**
     * 刷新
     */
    private fun initRefreshLayout() {
        // Only the visible tab is reloaded, so only its page counter is reset.
        refreshLayout!!.setOnRefreshListener {
            // For example, refreshing on the fans tab sets fansPage to 1, so setUserFansList
            // clears the old fans before adding the new page.
            if (temp_viewpager.currentItem == 0) focusPage = 1
            else fansPage = 1
            loadData(0)
        }
        // Only the visible tab's counter advances, as only that tab is fetched.
        refreshLayout!!.setOnLoadMoreListener {
            if (temp_viewpager.currentItem == 0) focusPage++
            else fansPage++
            loadData(0)
        }
    }

    /**
     * 加载数据
     */
    private fun loadData(type: Int) {
        // Type 0 fetches only the visible tab at its current page; for example, focusPage 3 on tab
        // 0 sends page "3".
        if (type == 0) {

            if (temp_viewpager.currentItem  == 0) {
                val focusParams = mapOf("page" to focusPage.toString())
                mPresenter!!.getUserAttentionList(focusParams)

            } else if (temp_viewpager.currentItem ==1) {
                val fansParams = mapOf("page" to fansPage.toString())
                mPresenter!!.getUserFansList(fansParams)
            }

        } else {

            val focusParams = mapOf("page" to focusPage.toString())
            mPresenter!!.getUserAttentionList(focusParams)

            val fansParams = mapOf("page" to fansPage.toString())
            mPresenter!!.getUserFansList(fansParams)
        }
    }

    /******************** implements  ***********************/


    override fun setUserAttentionList(bean: MineArticleBean) {

        // Page 1 means a refresh or the first load, so the old entries are dropped; a later page
        // came from load-more and is appended.
        if (focusPage == 1) {
            refreshLayout!!.finishRefresh()
            focusDataArray.clear()
        } else {
            refreshLayout!!.finishLoadMore()
        }

        for (flist in bean.data.data) {
            focusDataArray.add(flist)
        }
        focusAdapter?.notifyDataSetChanged()

    }

    override fun setUserAttentionAddordelete(bean: Boolean) {
    }


    // Mirrors setUserAttentionList for the fans tab, keyed on fansPage.
    override fun setUserFansList(bean: MineArticleBean) {

        if (fansPage == 1) {
            refreshLayout!!.finishRefresh()
            fansDataArray.clear()
        } else {
            refreshLayout!!.finishLoadMore()
        }

        for (flist in bean.data.data) {
            fansDataArray.add(flist)
        }
        fansAdapter?.notifyDataSetChanged()
    }

}
