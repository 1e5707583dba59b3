/*
 * Renders article content blocks parsed by Gson into LinkedTreeMaps, each with a "type" of title,
 * text or image, a "value", and optionally "info" and "param" maps. The public type field picks
 * the mode. 0 shows each block as a title, text or image, plus an optional location label. Any
 * other value shows only title blocks with their "titleIndex" number, as an outline. Set type
 * before the list binds, since convert reads it on every bind.
 */
package com.company.makmak.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.util.ImageLoader
import com.google.gson.internal.LinkedTreeMap

class ArticleTravelContentAdapter(layoutResId: Int, data: List<LinkedTreeMap<*, *>>) : BaseQuickAdapter<LinkedTreeMap<*, *>, BaseViewHolder>(layoutResId, data){
    var type: Int = 0

    override fun convert(helper: BaseViewHolder?, item: LinkedTreeMap<*, *>?) {
        if (helper == null) return
        // Every view is hidden before one is shown, because holders are recycled and a reused row
        // would otherwise keep the previous block's visible view.
        if (type == 0) {
            helper?.setGone(R.id.travel_content_title_view, false)
            helper?.setGone(R.id.travel_content_txt_view, false)
            helper?.setGone(R.id.travel_content_image_view, false)
            helper?.setGone(R.id.travel_location_bg_view, false)
            // toString on a missing entry gives the text "null", which is non-empty, so a block
            // without a value still passes the isNotEmpty checks below.
            val dataValue = item?.get("value").toString()
            if (item?.get("type").toString() == "title" && dataValue.isNotEmpty()){
                helper?.setText(R.id.travel_content_title_view, dataValue)
                helper?.setGone(R.id.travel_content_title_view, true)
            } else if (item?.get("type").toString() == "text" && dataValue.isNotEmpty()){
                helper?.setText(R.id.travel_content_txt_view, dataValue)
                helper?.setGone(R.id.travel_content_txt_view, true)
            } else if (item?.get("type").toString() == "image" && dataValue.isNotEmpty()){
                // Image blocks take their URL from the file_url entry of the nested "info" map,
                // not from "value".
                val dataInfo = item?.get("info") as LinkedTreeMap<*, *>
                ImageLoader.loadImageView(
                    mContext,
                    dataInfo["file_url"].toString(),
                    helper?.getView(R.id.travel_content_image_view) as ImageView
                )
                helper?.setGone(R.id.travel_content_image_view, true)
            }
            // A "param" map adds a location label showing its name entry.
            if (item?.get("param") != null){
                val dataParam = item?.get("param") as LinkedTreeMap<*, *>
                if (dataParam["name"].toString() != null){
                    helper?.setText(R.id.travel_location_txt_view, dataParam["name"].toString())
                    helper?.setGone(R.id.travel_location_bg_view, true)
                }
            }
        } else {
            // Outline mode: only the number and title views are used, and they stay hidden for
            // non-title blocks.
            helper?.setGone(R.id.number_txt_view, false)
            helper?.setGone(R.id.title_view, false)
            val dataValue = item?.get("value").toString()
            if (item?.get("type").toString() == "title" && dataValue.isNotEmpty()){
                helper?.setText(R.id.number_txt_view, item?.get("titleIndex").toString())
                helper?.setText(R.id.title_view, dataValue)
                helper?.setGone(R.id.number_txt_view, true)
                helper?.setGone(R.id.title_view, true)
            }
        }
    }
}
