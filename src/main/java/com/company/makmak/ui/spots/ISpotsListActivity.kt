/*
 * Shows a paged list of spot guides for the category id passed in the intent. onCreate sets up the
 * list and the refresh listeners, then loads page 1. Refresh and load-more change page and call
 * loadData, and the presenter's result comes back through setTravelCategoryDetail, which clears or
 * appends to spotsDataArray. The adapter is built on that same list, so its rows change once
 * notifyDataSetChanged runs. Tapping a row opens ISpotsDetailsActivity with that guide's id.
 */
package com.company.makmak.ui.spots

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.adapter.SpotsListAdapter
import com.company.makmak.module.bean.SpotsBean
import com.company.makmak.module.bean.SpotsGuidesDataList
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.widget.EmptyRecyclerView
import com.company.makmak.widget.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

//景点列表
class ISpotsListActivity : MvpActivity<ISpotsListView, ISpotsListPresenter<ISpotsListView>>(), ISpotsListView {
    private var spotsListAdapter: SpotsListAdapter? = null //适配器
    /**
     * The page to request next. It starts at 1, goes back to 1 on refresh and rises by one on each
     * load-more.
     */
    var page: Int = 1
    private var categoryId: String = ""
    override fun createPresenter() = ISpotsListPresenter<ISpotsListView>(this)
    var spotsDataArray: MutableList<SpotsGuidesDataList> = mutableListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spots_view_list)
        // The id extra must be present; if it is missing, !! throws here.
        categoryId = intent.getStringExtra("id")?.toString()!!
        createUI()
        onClick()
        initRefreshLayout()
        loadData()
    }

    //创建UI
    private fun createUI() {
        findViewById<MultipleStatusView>(R.id.status_view).showLoading()
        findViewById<TextView>(R.id.nav_text_view).text = resources
                .getString(R.string.spots_list_nav_text)//nav标题
        //返回
        findViewById<ImageView>(R.id.nav_back_view).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.empty_image).setImageResource(R.mipmap.empty_list)
            (findViewById<RecyclerView>(R.id.temp_recyclerview) as EmptyRecyclerView).let {
                it.adapter = SpotsListAdapter(R.layout.spots_home_list_item, spotsDataArray).apply {

                    /**
                     * 定义 item 点击事件监听
                     */
                    this.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                        override fun onItemClick(adapter: BaseQuickAdapter<*, BaseViewHolder>, view: View, position: Int) {
                            // position indexes spotsDataArray directly, which holds because the
                            // adapter was built on this same list.
                            var dataItem = spotsDataArray[position]
                     val intent = Intent(it.context, ISpotsDetailsActivity::class.java)
        intent.putExtra(
                "id",
                dataItem.id.toString()
        )
        startActivity(intent)

                        }
                    }
                }
                it.setEmptyView(findViewById(R.id.empty_image))
                it.layoutManager =
                        GridLayoutManager(it.context, 1, GridLayoutManager.VERTICAL, false)
                // Kept so that setTravelCategoryDetail can notify the adapter after changing
                // spotsDataArray.
                spotsListAdapter = it.adapter as SpotsListAdapter

            }

    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page = 1
            loadData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            page++
            loadData()
        }
    }

    /*请求数据*/
    private fun loadData() {
        mPresenter!!.getTravelCategoryDetail(
                mapOf(
                        ("id" to categoryId),
                        ("page" to page.toString())
                )
        )
    }

    /*处理请求结果*/
    override fun setTravelCategoryDetail(bean: SpotsBean) {
        findViewById<MultipleStatusView>(R.id.status_view).showContent()
        // Page 1 replaces the list and ends a refresh, while later pages are appended and end a
        // load-more. Example: after a load-more sets page to 2, the new rows follow the rows of
        // the first page.
        if (page == 1) {
            spotsDataArray.clear()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
        //如果没有更多数据
        if (bean.data.detail.guides.next_page_url == null) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
        }
        /*循环遍历数组*/
        bean.data.detail.guides.data.forEach { element ->
            spotsDataArray.add(element)
        }
        //更新适配器
        spotsListAdapter?.notifyDataSetChanged()
    }

    private fun onClick() {}
}
