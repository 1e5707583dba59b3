/*
 * Binds each system notice's title and content, and shows its updated_at timestamp cut down to the
 * date part.
 */
package com.company.makmak.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.center.mSysNotice
import java.text.SimpleDateFormat

class SysAnnouncementAdapter(layoutResId: Int, data: MutableList<mSysNotice>) : BaseQuickAdapter<mSysNotice, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: mSysNotice) {
        helper.setText(R.id.title,item.title)
        helper.setText(R.id.content,item.content)
        val format = SimpleDateFormat("yyyy-MM-dd")
        // parse reads only a leading year-month-day and ignores any trailing time text. A string
        // that does not start with that pattern throws ParseException.
        val date = format.parse(item.updated_at)
        helper.setText(R.id.date,format.format(date))
    }
}
