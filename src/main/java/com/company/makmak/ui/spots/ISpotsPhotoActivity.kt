/*
 * Shows a four-column grid of photos, loaded page by page, for the id and title passed in the
 * launching intent. onCreate builds the list, wires refresh and load-more, then requests the first
 * page. The presenter answers through setTravelDetailPicture, which replaces or appends rows. The
 * presenter also reads page and dataArray when a request fails.
 */
package com.company.makmak.ui.spots

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.company.makmak.R
import com.company.makmak.adapter.SpotsPhotoActivity
import com.company.makmak.module.bean.FileList
import com.company.makmak.module.bean.SpotsPhotoBean
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.order.SeePhotoActivity
import com.company.makmak.widget.SimpleDividerItemDecoration
import kotlinx.android.synthetic.main.spots_view_photo.*

class ISpotsPhotoActivity : MvpActivity<ISpotsPhotoView, ISpotsPhotoPresenter<ISpotsPhotoView>>(), ISpotsPhotoView {

    // 1-based page to request next: refresh resets it to 1, load-more increments it (the
    // presenter takes a failed one back), and setTravelDetailPicture treats 1 as replace rather
    // than append.
    var page = 1

    override fun createPresenter(): ISpotsPhotoPresenter<ISpotsPhotoView> {
        return ISpotsPhotoPresenter(this)
    }

    // The adapter holds this same list, so it is only cleared and appended in place; a new list
    // object would leave the grid showing old rows.
    var dataArray = arrayListOf<FileList>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spots_view_photo)
        createUI()
        initRefreshLayout()
        onClick()
        // Runs last so the loading state, adapter and listeners exist before the presenter's
        // callback arrives.
        loadData()
    }

    @SuppressLint("SetTextI18n")
    private fun createUI() {
        status_view.showLoading()
        // Throws if the intent has no title extra; loadData does the same for the id.
        nav_text_view.text = intent.getStringExtra("title")!!.toString()
        nav_back_view.setOnClickListener { finish() }

        empty_image.setImageResource(R.mipmap.empty_list)
        val recyclerView = temp_recyclerview
        var mAdapter: SpotsPhotoActivity?
        recyclerView.apply {
            mAdapter = SpotsPhotoActivity(R.layout.spots_view_photo_item, dataArray)
            mAdapter?.setOnItemClickListener { adapter, view, position ->
                val intent = Intent(recyclerView.context, SeePhotoActivity::class.java)
                // position indexes dataArray directly, which matches because the adapter shares
                // that list.
                intent.putExtra("photoPath", dataArray[position].file_url)
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            adapter = mAdapter
            setEmptyView(empty_image)
            layoutManager = GridLayoutManager(recyclerView.context, 4, GridLayoutManager.VERTICAL, false)
        }
        temp_recyclerview.addItemDecoration(SimpleDividerItemDecoration(5))
    }

    private fun initRefreshLayout() {
        refreshLayout.setOnRefreshListener {
            page = 1
            loadData()
        }

        refreshLayout.setOnLoadMoreListener {
            page += 1
            loadData()
        }
    }

    private fun loadData() {
        val map = mapOf<String,String>(
            "id" to intent.getStringExtra("id")!!.toString(),
            "page" to "$page"
        )
        mPresenter!!.getTravelDetailPicture(map)
    }

    @SuppressLint("SetTextI18n")
    override fun setTravelDetailPicture(bean: SpotsPhotoBean) {
        status_view.showContent()

        // Page 1 is both the first load and a refresh, so earlier rows are dropped; a later page,
        // e.g. 3, is appended instead.
        if (page == 1) {
            dataArray.clear()
            refreshLayout.finishRefresh()
        } else {
            refreshLayout.finishLoadMore()
        }

        // A non-null next page re-enables load-more after a refresh of a list that had reached its
        // end.
        if (bean.data.next_page_url == null) {
            refreshLayout.setNoMoreData(true)// 禁用加载更多：true
        } else {
            refreshLayout.setNoMoreData(false)// 禁用加载更多：false
        }

        val dataList = bean.data.data
        dataArray.addAll(dataList)
        temp_recyclerview.adapter?.notifyDataSetChanged()
    }

    private fun onClick() {

    }

}
