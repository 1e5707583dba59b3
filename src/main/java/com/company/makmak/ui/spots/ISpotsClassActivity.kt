/*
 * Shows the spot categories for one type as swipeable tabs, one page per category that has spots,
 * and returns the picked spot to the caller. onCreate reads the type, builds an empty pager and
 * asks the presenter for the categories. The presenter passes the data back to
 * setTravelCategoryAllDetail, which fills the shared page list, refreshes the pager and titles the
 * tabs. Tapping a spot ends the screen with its id as the result.
 */
package com.company.makmak.ui.spots

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.company.makmak.R
import com.company.makmak.adapter.MinePagerAdapter
import com.company.makmak.adapter.SpotsClassAdapter
import com.company.makmak.module.bean.SpotsClassBean
import com.company.makmak.module.bean.SpotsData
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.widget.MultipleStatusView
import com.company.makmak.widget.SimpleDividerItemDecoration
import com.google.android.material.tabs.TabLayout

class ISpotsClassActivity : MvpActivity<ISpotsClassView, ISpotsClassPresenter<ISpotsClassView>>(), ISpotsClassView {

    private var page = 1
    private var spotsDataArray: List<SpotsData> = mutableListOf<SpotsData>()
    private var views = mutableListOf<View>()
    /**
     * Holds the "type" extra, which is sent unchanged as the "type" request parameter.
     */
    private var classType : String = ""

    override fun createPresenter(): ISpotsClassPresenter<ISpotsClassView> {
        return ISpotsClassPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spots_view_class)
        // The screen must be started with a "type" string extra; without one the !! throws.
        classType = intent.getStringExtra("type")!!.toString()
        createUI()
        onClick()
        loadDataDetail()
    }

    private fun createUI() {
        val statusView = findViewById<MultipleStatusView>(R.id.status_view)
        statusView.showLoading()
        val nav_text_view = findViewById<TextView>(R.id.nav_text_view)
        nav_text_view.setText(this.resources.getString(R.string.spots_class_nav_text))
        val nav_back_view = findViewById<ImageView>(R.id.nav_back_view)
        nav_back_view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        val tabLayout = findViewById<TabLayout>(R.id.collection_tabLayout)
        tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.temp_viewpager))
        val viewPager = findViewById<ViewPager>(R.id.temp_viewpager)
        // The pager adapter wraps the same views list that setTravelCategoryAllDetail later adds
        // to, so pages appear only once that method notifies the adapter; until then the pager is
        // empty and the status view shows loading.
        viewPager.adapter = MinePagerAdapter(this.views)


    }

    private fun onClick() {

    }

    private fun loadDataDetail() {
        val maps = mapOf(
            "type" to "$classType"
        )
        mPresenter!!.getTravelCategoryAllDetail(maps)
    }

    override fun setTravelCategoryAllDetail(bean: SpotsClassBean) {
         findViewById<MultipleStatusView>(R.id.status_view).showContent()

        var i = 0
        for (sub in bean.data) {
            // Categories with no spots get no page and no tab.
            if (sub.list.size > 0) {
                val layoutView =
                    layoutInflater.inflate(R.layout.article_view_list, null)
                val recycler_view = layoutView.findViewById<RecyclerView>(R.id.recyclerView)
                recycler_view?.let {
                    recycler_view.adapter = SpotsClassAdapter(R.layout.spots_view_class_item, sub.list.toMutableList()).apply{
                        setOnItemClickListener(object :  BaseQuickAdapter.OnItemClickListener{
                            override fun onItemClick(
                                adapter: BaseQuickAdapter<*, *>,
                                view: View,
                                position: Int
                            ) {
                                // The result carries the spot id as a string under "id" with
                                // result code 1000, and then the screen closes.
                                val spotsClassData = adapter.data[position] as SpotsData
                                  val intent = Intent()
                                intent.putExtra("id",spotsClassData.id.toString())
                                setResult(1000, intent)
                                finish()
                            }
                        })
                    }

                    // Two columns, scrolling vertically.
                    recycler_view.layoutManager =
                        GridLayoutManager(recycler_view.context, 2,GridLayoutManager.VERTICAL, false)
                    (recycler_view.adapter as SpotsClassAdapter).type = 0
                }
                recycler_view.addItemDecoration(SimpleDividerItemDecoration(30))
                views.add(layoutView)
            }
        }
        findViewById<ViewPager>(R.id.temp_viewpager).adapter?.notifyDataSetChanged()

        // Tab titles are set after the notify call, since the tabs are built from the pager's
        // pages. i counts only non-empty categories, so tab i names page i. For example,
        // categories A with 3 spots, B with none and C with 2 give two pages, with tab 0 titled A
        // and tab 1 titled C.
        for (sub in bean.data) {
            if (sub.list.size > 0) {
                findViewById<TabLayout>(R.id.collection_tabLayout).getTabAt(i)?.text = sub.name
                i++
            }
        }
    }

}
