package com.company.makmak.ui.order

import android.os.Bundle
import com.company.makmak.R
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.util.ImageLoader
import kotlinx.android.synthetic.main.see_photo_view.*

/**
 * 查看大图: shows one photo full screen. The "photoPath" extra is a picked File or the URL String
 * of an uploaded photo; both load by their string form.
 */
class SeePhotoActivity : MvpActivity<EmptyView, EmptyPresenter<EmptyView>>(), EmptyView {

    override fun createPresenter(): EmptyPresenter<EmptyView> {
        return EmptyPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.see_photo_view)
        ImageLoader.loadImageView(this, intent.extras?.get("photoPath").toString(), see_photo_image)
        see_photo_close.setOnClickListener { finish() }
        see_photo_image.setOnClickListener { finish() }
    }

    // Closes with the same fade the callers open it with.
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
