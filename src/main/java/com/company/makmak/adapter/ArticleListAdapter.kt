/*
 * Feeds a RecyclerView with article items, each showing a title and a Glide-loaded picture sized
 * to half the screen width, with the height following the picture's aspect ratio. replaceData sets
 * the backing list and addData appends to it, so replaceData has to run first: addData
 * dereferences the list with !!. The context has to be an Activity, because binding reads its
 * window manager to get the screen width.
 */
package com.company.makmak.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.company.makmak.R
import com.company.makmak.module.bean.ArticleList

class ArticleListAdapter(context: Context) : RecyclerView.Adapter<ArticleListAdapter.ItemHolder>() {
    private var mData: MutableList<ArticleList>? = null
    private var context: Context? = null

    init {
        this.context = context
    }

    /**
     * Keeps the passed list itself as the backing store instead of copying it. The previous
     * backing list is cleared first, so a caller still holding that old list sees it emptied.
     */
    fun replaceData(data: List<ArticleList>) {
        if (data != mData) {
            mData?.clear()
            mData = data as MutableList<ArticleList>
        }
        notifyDataSetChanged()
    }

    /**
     * Appends to the current backing list, which is the caller's own list after replaceData, and
     * then redraws the whole list.
     */
    fun addData(data: List<ArticleList>) {
        mData!!.addAll(data)
        notifyItemInserted(mData!!.size)
        notifyDataSetChanged()
    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var text: TextView? = itemView.findViewById(R.id.text)
        var image: ImageView? = itemView.findViewById(R.id.image)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ArticleListAdapter.ItemHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.article_view_list_item, viewGroup, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(itemHolder: ArticleListAdapter.ItemHolder, position: Int) {
        val item = mData!![position]
        itemHolder.text?.text = item.title
        context?.let { ctx -> itemHolder.image?.let { Glide.with(ctx).load(item.picture).into(it) } }
        val wm = (context as Activity).windowManager
        val display = wm.defaultDisplay
        // Half the screen width, height scaled to the picture's aspect ratio
        val width = display.width / 2.0
        // For example, a 1080-pixel-wide screen gives width 540, and a 800x400 picture gives ratio
        // 2.0, so height is 270.
        val height = width / (item.file.file_width.toFloat() / item.file.file_heiht)
        val lp = itemHolder.image!!.layoutParams
        lp.height = height.toInt()
        lp.width = width.toInt()
        itemHolder.image!!.layoutParams = lp
    }

    override fun getItemCount(): Int {
        // Reports zero rows until replaceData has supplied a list.
        return mData?.size ?: 0
    }
}
