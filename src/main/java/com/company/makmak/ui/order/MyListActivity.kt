/*
 * Shows the user's orders in five tabs, one RecyclerView page per tab inside a ViewPager, with
 * pull-to-refresh and load-more. The presenter keeps a page number and a noMoreData flag for each
 * tab. loadData sets the current tab's page and calls mPresenter.start(). Results arrive through
 * setList, which fills DataList[tab] and notifies that tab's adapter. A static instancet reference
 * lives from onCreate to onDestroy.
 */
package com.company.makmak.ui.order

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.R
import com.company.makmak.adapter.MinePagerAdapter
import com.company.makmak.adapter.MyorderAdapter
import com.company.makmak.module.shopbean.OrderListBean
import com.company.makmak.module.shopbean.OrderModel
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.widget.EmptyRecyclerView
import kotlinx.android.synthetic.main.my_order_list.*

class MyListActivity : MvpActivity<MyListView, MyListPresenter<MyListView>>(), MyListView {
    // Index order matches DataList, views and the tab positions; initViewPage sets tab titles from
    // it by index.
    private val tab_txt= arrayOf(R.string.whole, R.string.to_be_paid, R.string.to_be_delivered, R.string.goods_to_be_received, R.string.to_be_evaluated)
    // one order list per tab
    var DataList = arrayOf<MutableList<OrderModel>>(mutableListOf(), mutableListOf(),mutableListOf(), mutableListOf(), mutableListOf())
    var views= mutableListOf<View>()


    override fun createPresenter(): MyListPresenter<MyListView> {
        return MyListPresenter(this)
    }

    override fun showLoading() {
        status_view.showLoading()
    }
    override fun setList(bean: OrderListBean, tab: Int) {
        // the first page replaces the list of the tab it was asked for, which the user may have
        // swiped away from meanwhile
        if(mPresenter!!.page[tab] == 1) DataList[tab].clear()
        // For later pages the rows are appended, so after pages 1 and 2 the tab holds both
        // batches.
        DataList[tab].addAll(bean.data.list.data);
        // views[tab] belongs to the same tab as DataList[tab] because initViewPage builds both in
        // one loop.
        val adapter = views[tab].findViewById<RecyclerView>(R.id.recycleView).adapter
        adapter?.notifyDataSetChanged()
        // Both indicators are stopped whatever started the request, since setList cannot tell a
        // refresh from a load-more.
        freshlayout.finishRefresh()
        freshlayout.finishLoadMore()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        instancet=this
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_order_list)
        status_view.showLoading()
        initViewPage()
        init()

    }

    override fun onResume() {
        super.onResume()
        // onCreate loads nothing itself, so this call loads the first tab on its first page. It
        // also reloads page 1 of the visible tab on every return to the screen.
        loadData()
    }


    // A refresh sets page 1 so that setList clears the list. A load-more raises the page, for
    // example from 2 to 3, so rows are appended. Both act only on the tab currently shown.
    fun loadData(isRefresh:Boolean=true){
        if(!isRefresh){
            mPresenter!!.page[temp_viewpager.currentItem]++
        }else{
            mPresenter!!.page[temp_viewpager.currentItem]=1
        }
        mPresenter?.start()
    }


    fun init() {
        goods_title.text = application.getString(R.string.mine_menu_order_text)

        ic_car.visibility=View.GONE
        ic_ret.setOnClickListener { PopActivityCollector.back(1) }


        freshlayout.setOnRefreshListener {
            // Clearing the flag stops onPageSelected from locking load-more on this tab after a
            // refresh.
            mPresenter!!.noMoreData[temp_viewpager.currentItem]=false
            loadData()
        }
        freshlayout.setOnLoadMoreListener {
            loadData(false)
        }
    }



    fun initViewPage() {

        for (index in DataList.indices) {
            val it=DataList[index]
            val recycle_view = layoutInflater.inflate(R.layout.temp_emptyrecyclerview, null)
            recycle_view.findViewById<ImageView>(R.id.empty_image_view).setImageResource(R.mipmap.empty_order_list)
            val emptyRecyclerView = recycle_view.findViewById<EmptyRecyclerView>(R.id.recycleView)
            // The adapter holds the DataList[index] list itself, so the clear and addAll calls in
            // setList change what it shows.
            val orderAdapter=MyorderAdapter(R.layout.my_order_list_detail,it)
            orderAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
            emptyRecyclerView.adapter = orderAdapter
            emptyRecyclerView.layoutManager=    LinearLayoutManager(emptyRecyclerView.context).apply { orientation=RecyclerView.VERTICAL }
            // The image is shown while this tab's list is empty.
            emptyRecyclerView.setEmptyView(recycle_view.findViewById<ImageView>(R.id.empty_image_view))

            views.add(recycle_view)
            temp_viewpager.setObjectForPosition(recycle_view, index)
        }

        temp_viewpager.adapter=MinePagerAdapter(views)
        temp_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // A tab flagged with no more data keeps the footer locked when reselected.
                // Otherwise the footer is reopened.
                if(!mPresenter!!.noMoreData[temp_viewpager.currentItem]) {
                    freshlayout.setNoMoreData(false);
                    // load a tab only the first time it is shown
                    if(DataList[temp_viewpager.currentItem].size==0){
                        loadData()
                    }
                }else{
                    freshlayout.setNoMoreData(true)
                }
            }
        })
        // This creates one tab per pager page, and the loop below then replaces their titles with
        // the tab_txt strings.
        tab_layout.setupWithViewPager(temp_viewpager)
        for ((index, it) in tab_txt.withIndex()) {
            tab_layout.getTabAt(index)?.setText(it)
        }
        temp_viewpager.resetHeight(0)
    }

    companion object{
      var instancet : MyListActivity?=null
    }

    override fun onDestroy() {
        super.onDestroy()
        views.clear()
        // Clearing the static reference stops it from holding on to a destroyed activity.
        instancet=null;
    }

}
