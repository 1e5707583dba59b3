/*
 * Renders a parcel tracking timeline from ExpressList entries, one row per entry showing its time
 * and station text. The row at position 0 is highlighted with no top connector line, black text
 * and the first-dot drawable. Every other row shows the line, the normal text color and the normal
 * dot.
 */
package com.company.makmak.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.shopbean.ExpressList

class ExpressAdapter(layoutResId: Int, data: List<ExpressList>) : BaseQuickAdapter<ExpressList, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: ExpressList) {
        // Both branches set the same four properties, so a holder recycled between the first row
        // and later rows never keeps the other row's styling.
        if (helper.position == 0) {
            helper.setVisible(R.id.tvTopLine, false)
            helper.setTextColor(R.id.tvAcceptTime, ContextCompat.getColor(mContext, R.color.black))
            helper.setTextColor(R.id.tvAcceptStation, ContextCompat.getColor(mContext, R.color.black))
            helper.setBackgroundRes(R.id.tvDot, R.drawable.timelline_dot_first)
        } else {
            helper.setVisible(R.id.tvTopLine, true)
            helper.setTextColor(R.id.tvAcceptTime, ContextCompat.getColor(mContext, R.color.express_normal_txt))
            helper.setTextColor(R.id.tvAcceptStation, ContextCompat.getColor(mContext, R.color.express_normal_txt))
            helper.setBackgroundRes(R.id.tvDot, R.drawable.timelline_dot_normal)
        }
        helper.setText(R.id.tvAcceptTime, item.time)
        helper.setText(R.id.tvAcceptStation, item.context)
    }

}
