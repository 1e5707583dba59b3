/*
 * Fills each row with an AreaCode's area name and code, and keeps the item as the row view's tag,
 * so code holding the view can read the item back.
 */
package com.company.makmak.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.AreaCode

class AreaCodeAdapter(layoutResId: Int, data: List<AreaCode>) :
    BaseQuickAdapter<AreaCode, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: AreaCode) {
        helper.setText(R.id.text_area, item.mArea)
        helper.setText(R.id.text_code, item.mCode)
        // 为item设置Tag标签
        helper.itemView.tag = item
    }
}
