/*
 * Binds guide entries as rows with an image, a title and a collect count. Each row nests a
 * horizontal list of the entry's labels, built from its comma-separated tag string.
 */
package com.company.makmak.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.SpotsGuidesDataList
import com.company.makmak.util.ImageLoader

class SpotsListAdapter(layoutResId: Int, data: MutableList<SpotsGuidesDataList>) : BaseQuickAdapter<SpotsGuidesDataList, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: SpotsGuidesDataList?) {
        ImageLoader.loadImageView(mContext, item!!.picture, helper?.getView(R.id.spots_image_view))
        helper?.setText(R.id.title,item.title)
        helper?.setText(R.id.collect_count,item.collect_count)

        // tag is a comma-separated list. An empty tag clears the nested list of a recycled row.
        if(item.tag.isNotEmpty()){
            val mRecyclerView = helper?.getView<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerView)
            mRecyclerView?.let {
                // A new SpotsContentTitleAdapter is built on every bind. A tag of "hot,new" gives
                // two labels, "hot" and "new". split keeps empty pieces, so "a,,b" gives three
                // entries, one of them empty.
                val mSpotsContentTitleAdapter = SpotsContentTitleAdapter(R.layout.spots_view_list_title_item, item.tag.split(","))
                it.setAdapter(mSpotsContentTitleAdapter)
                // A GridLayoutManager with a span count of 1 and HORIZONTAL orientation lays the
                // labels out as a single scrolling row.
                it.setLayoutManager(GridLayoutManager(it.context,1,RecyclerView.HORIZONTAL,false))
            }
        } else {
            helper?.getView<RecyclerView>(R.id.mRecyclerView)?.adapter = null
        }
    }
}
