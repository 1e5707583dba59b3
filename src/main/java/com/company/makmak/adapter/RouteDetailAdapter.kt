/*
 * Binds route stops into one of three layouts, chosen by the layout resource given to the
 * constructor. The bottom layout also keeps the tab strip in DetailRouteActivity matched to the
 * row positions, and a tap on its picture opens the spot details screen. Any other layout resource
 * binds nothing.
 */
package com.company.makmak.adapter

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.routebean.RouteDataList
import com.company.makmak.ui.route.DetailRouteActivity
import com.company.makmak.ui.spots.ISpotsDetailsActivity
import com.company.makmak.util.ImageLoader
import com.google.android.material.tabs.TabLayout

class RouteDetailAdapter (layoutResId: Int, data: List<RouteDataList>, model: Bundle?=null) : BaseQuickAdapter<RouteDataList, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: RouteDataList) {
        if (mLayoutResId == R.layout.route_view_detail_bottom){
            // Requires DetailRouteActivity.instancet to be set; the tab at the row's position in
            // that activity's tab layout is titled with the item's title, and is added only when
            // missing, so a row that binds again adds no tab.
            var mDetailRouteActivity = DetailRouteActivity.instancet
            // Throws if DetailRouteActivity.instancet is null when a bottom row binds.
            var mTabLayout  = mDetailRouteActivity!!.findViewById<TabLayout>(R.id.tab_layout)
            // For example, binding position 2 while one tab exists adds two tabs, giving a count
            // of 3. The tab at position 1 stays untitled until its own row binds.
            while (mTabLayout.tabCount <= helper.position) mTabLayout.addTab(mTabLayout.newTab())
            mTabLayout.getTabAt(helper.position)!!.setText(item.info.title)

            ImageLoader.loadImageView(mContext,item.info.picture,helper.getView(R.id.picture))
            helper.setText(R.id.title,item.info.title)

            helper.setText(R.id.remark,item.info.remark)

            // The listener is replaced on every bind, so it always uses the entry currently shown
            // in the row.
            helper.setOnClickListener(R.id.picture,View.OnClickListener {
                var mId = item.info.id
                var intent = Intent(mContext,ISpotsDetailsActivity::class.java)
                // The spot id is sent as a String extra under the key "id".
                intent.putExtra("id",mId.toString())
                mContext.startActivity(intent)
            })
        }else if (mLayoutResId == R.layout.route_view_detail_top){
            ImageLoader.loadImageView(mContext,item.info.picture,helper.getView(R.id.avatarUrl))
            helper.setText(R.id.title,item.info.title)

            helper.setText(R.id.remark,item.info.remark)
        }else if (mLayoutResId == R.layout.route_view_map_detail){
            ImageLoader.loadImageView(mContext,item.info.picture,helper.getView(R.id.picture))
            helper.setText(R.id.title,item.info.title)

            helper.setText(R.id.introduction,item.info.remark)
            // The number shown is one-based, so the row at position 0 shows "1".
            helper.setText(R.id.num,(helper.position+1).toString())
        }


    }

}
