/*
 * Shows each string of the list as the text of one row's remark view, for short labels such as
 * tags.
 */
package com.company.makmak.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R

class SpotsContentTitleAdapter(layoutResId: Int, data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    var type = 0
    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.setText(R.id.remark,item)
    }
}
