/*
 * Runs a keyword search for the search screen and fills that screen's shared lists with the reply,
 * one pager tab at a time. getSearch reads the tab now showing, sends the keyword, that tab's type
 * and its page number through HomeTask, and on reply clears or keeps the lists the activity's
 * adapters read, appends the new items, marks the tab as out of pages, calls the caller's callback
 * and then refreshes the adapters. Every step reaches the screen through the activity's static
 * instance, and the per-tab arrays below carry state between calls. A failed request switches the
 * status view to its no-network state with a retry.
 */
package com.company.makmak.ui.search

import androidx.recyclerview.widget.RecyclerView
import com.company.makmak.R
import com.company.makmak.module.HomeTask
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.ui.order.EmptyView
import com.company.makmak.widget.MultipleStatusView
import com.company.makmak.widget.WrapContentHeightViewPager

class SearchPresenter<V : MvpView> constructor(view: EmptyView) : MvpBasePresenter<V>() {

    /**
     * Created on the first request and reused for every later one.
     */
    val mTask: HomeTask by lazy { HomeTask() }

    /**
     * page, dataType and noMoreData are indexed by pager tab, 0 to 5. Tab 0 is the combined view,
     * and tabs 1 to 5 map to tabLists at index tab minus one.
     */
    var page=intArrayOf(1,1,1,1,1,1)
    /**
     * Each entry goes out through toString as the type parameter, so tab 3 sends "6"; tab 0 sends
     * its entry as it stands.
     */
    var dataType= arrayOf<Any>("",5,4,6,2,3)
    var keyword=""
    /**
     * A tab is flagged true once its section has no next_page_url; nothing in this class sets a
     * flag back to false.
     */
    var noMoreData= booleanArrayOf(false,false,false,false,false,false)
    /**
     * With search true every list on every tab is cleared, as for a new keyword; otherwise
     * isRefresh true clears only the current tab's lists and false keeps them, so the reply is
     * appended as a further page. The callback runs after the lists are filled and before the
     * adapters are notified. getSearch only reads page and keyword and never changes them.
     */
    fun getSearch(isRefresh: Boolean = true, search: Boolean = false, call: (HomeBean) -> Unit) {
        // Tab and page are captured when the request is sent, so the reply fills the tab that
        // asked even if the user swipes away before it arrives.
        val currentItem= SearchActivity.instancet!!.findViewById<WrapContentHeightViewPager>(R.id.temp_viewpager).currentItem
        val pageNumber=page[SearchActivity.instancet!!.findViewById<WrapContentHeightViewPager>(R.id.temp_viewpager).currentItem]
        mTask.getSearch(object : Rcb<HomeBean> {
            override fun onNext(t: HomeBean) {
                // The screen may be closed before the reply comes; then there is nothing to fill.
                if (SearchActivity.instancet == null) return
                if (search) {
                    SearchActivity.instancet!!.homeLists.forEach { it.clear() }
                    SearchActivity.instancet!!.tabLists.forEach { it.clear() }
                } else if (isRefresh) {
                    if (currentItem==0){
                        SearchActivity.instancet!!.homeLists.forEach { it.clear() }
                    }else{
                        SearchActivity.instancet!!.tabLists[currentItem-1].clear()
                    }
                }
                // Tab 0 fills homeLists 0 to 4 with spots, goods, guide, article and travel; tabs
                // 1 to 5 fill their tabLists entry from goods, guide, article, travel and user in
                // turn.
                when(currentItem){
                    0->{
                        // The four preview sections arrive only with page 1; on page 2 only more
                        // travel items are appended and the other sections stay as they were.
                        if (pageNumber==1) {
                            SearchActivity.instancet!!.homeLists[0].addAll(t.data.spots.data)
                            SearchActivity.instancet!!.homeLists[1].addAll(t.data.goods.data)
                            SearchActivity.instancet!!.homeLists[2].addAll(t.data.guide.data)
                            SearchActivity.instancet!!.homeLists[3].addAll(t.data.article.data)
                        }
                        // On tab 0 only the travel section pages, so its next_page_url alone
                        // decides whether more can load.
                        if (t.data.travel.next_page_url==null){
                            noMoreData[currentItem]=true
                        }
                        SearchActivity.instancet!!.homeLists[4].addAll(t.data.travel.data)
                    }
                    1->{
                        if (t.data.goods.next_page_url==null){
                            noMoreData[currentItem]=true
                        }
                        SearchActivity.instancet!!.tabLists[currentItem-1].addAll(t.data.goods.data)
                    }
                    2->{
                        if (t.data.guide.next_page_url==null){
                            noMoreData[currentItem]=true
                        }
                        SearchActivity.instancet!!.tabLists[currentItem-1].addAll(t.data.guide.data)
                    }
                    3->{
                        if (t.data.article.next_page_url==null){
                            noMoreData[currentItem]=true
                        }
                        SearchActivity.instancet!!.tabLists[currentItem-1].addAll(t.data.article.data)
                    }
                    4->{
                        if (t.data.travel.next_page_url==null){
                            noMoreData[currentItem]=true
                        }
                        SearchActivity.instancet!!.tabLists[currentItem-1].addAll(t.data.travel.data)
                    }
                    5->{
                        if (t.data.user.next_page_url==null){
                            noMoreData[currentItem]=true
                        }
                        SearchActivity.instancet!!.tabLists[currentItem-1].addAll(t.data.user.data)
                    }
                }
                call(t)
                // Each single tab has its own page view with one list at views[currentItem], while
                // tab 0 shows five separate lists that all need notifying.
                if (currentItem>0){
                    SearchActivity.instancet!!.views[currentItem].findViewById<RecyclerView>(R.id.recycleView).adapter?.notifyDataSetChanged()
                }else{
                    SearchActivity.instancet!!.spots_recyclerview!!.adapter?.notifyDataSetChanged()
                    SearchActivity.instancet!!.shop_recyclerview!!.adapter?.notifyDataSetChanged()
                    SearchActivity.instancet!!.route_recyclerview!!.adapter?.notifyDataSetChanged()
                    SearchActivity.instancet!!.article_gl_recyclerview!!.adapter?.notifyDataSetChanged()
                    SearchActivity.instancet!!.article_recyclerview!!.adapter?.notifyDataSetChanged()
                }
            }

            override fun onError(msg: String) {
                if (SearchActivity.instancet == null) return
                // Every error shows the retry view in place of the tabs' lists. Retry shows loading
                // and reloads through the activity, whose reply ends any refresh or load-more.
                val multipleStatusView = SearchActivity.instancet!!.findViewById<MultipleStatusView>(R.id.status_view)
                multipleStatusView.setOnRetryClickListener {
                    SearchActivity.instancet!!.findViewById<MultipleStatusView>(R.id.status_view).showLoading()
                    SearchActivity.instancet!!.loadData()
                }
                multipleStatusView.showNoNetwork()
            }
        }, mapOf(      "keyword" to  keyword,
                "type" to dataType[ SearchActivity.instancet!!.findViewById<WrapContentHeightViewPager>(R.id.temp_viewpager).currentItem].toString(),
                when (currentItem) {
                        0 -> {
                            "travel"
                        }
                        else ->{
                            "page"
                        }
                } to "$pageNumber"))
    }
}
