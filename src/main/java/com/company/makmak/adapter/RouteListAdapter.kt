/*
 * Binds route cards. Every card gets its background picture and title, and the layout resource
 * adds more. Detail layout 1 adds the introduction, layout 2 adds nothing, and layouts 3 and 4 add
 * a spot count label.
 */
package com.company.makmak.adapter

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.routebean.RouteModel
import com.company.makmak.util.ImageLoader

class RouteListAdapter (layoutResId: Int, data: List<RouteModel>, model: Bundle?=null) : BaseQuickAdapter<RouteModel, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: RouteModel) {
        ImageLoader.loadImageView(mContext,item.picture,helper.getView(R.id.route_bg))
        helper.setText(R.id.route_title,item.title)
        if (mLayoutResId == R.layout.route_view_list_detail1){
            helper.setText(R.id.route_introduction,item.introduction)
        }else if (mLayoutResId == R.layout.route_view_list_detail2){

        }else if (mLayoutResId == R.layout.route_view_list_detail3 || mLayoutResId == R.layout.route_view_list_detail4){
            // A guide_count of 5 is shown as "5 spots".
            helper.setText(R.id.spots_txt,item.guide_count.toString()+" spots")
        }
    }

}
