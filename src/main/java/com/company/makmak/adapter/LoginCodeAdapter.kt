/*
 * Lists login code choices, showing each entry's name and code in two text views.
 */
package com.company.makmak.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R

class LoginCodeAdapter(layoutResId: Int, data: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        // Each entry is "code|name"
        val dataSet = item?.split("|")
        // The name comes from the text after the bar and the code from the text before it. An
        // entry needs at least one bar, or get(1) throws.
        helper?.setText(R.id.nameTetx, dataSet?.get(1))
        helper?.setText(R.id.codeText, dataSet?.get(0))
    }

}
