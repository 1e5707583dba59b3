/*
 * Loads an image path into an ImageView through Glide, using one mipmap as both placeholder and
 * error image, with no crossfade and disk caching of both source and resized data.
 */
package com.company.makmak.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.company.makmak.R

class ImageLoader{
    companion object {


        fun loadImageView(mContext: Context, path: String, mImageView: ImageView?) {
            // A null view returns before any Glide request is made.
            if (mImageView == null) {
                return
            }
            Glide.with(mContext)
                .load(path)
                .placeholder(R.mipmap.ic_mine_bg)
                .error(R.mipmap.ic_mine_bg)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mImageView)

        }
    }
}
