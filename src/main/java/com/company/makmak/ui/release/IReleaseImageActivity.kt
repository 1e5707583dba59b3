/*
 * Shows one chosen photo, loaded from the file path in the "content" extra, with a place name from
 * the "param" extra at the top. From here the user can delete the photo, pick a location or set
 * the photo as cover. A location picked in IReleaseLocationActivity comes back through
 * onActivityResult and replaces the top label. Results sent to the caller are 2000 for delete and
 * 1004 with a "location" extra for cover. onCreate reads the extras before createUI, because
 * createUI uses both image and param.
 */
package com.company.makmak.ui.release

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.company.makmak.R
import com.company.makmak.module.bean.ReleaseDataList
import com.company.makmak.module.bean.RleaseParamData
import com.company.makmak.mvp.MvpActivity
import java.io.File

/**
 * 相册选择页面 显示上传照片
 *
 */
class IReleaseImageActivity: MvpActivity<IReleaseDirectoryView,IReleaseDirectoryPresenter<IReleaseDirectoryView>>(), IReleaseDirectoryView {
    override fun createPresenter(): IReleaseDirectoryPresenter<IReleaseDirectoryView> {
        return  IReleaseDirectoryPresenter(this)
    }

    //获取点击位置图片
    var image: File? = null
    //传回的点击位置数据
    private var location: ReleaseDataList? = null
    //获取上个界面传过来的数据
    private var param: RleaseParamData? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the result code is checked, not the request code; data and its "location" extra
        // must both be present, or the !! operators throw.
        if (resultCode == 1001){
            location = data!!.getParcelableExtra<ReleaseDataList>("location")!!
            println(location)
            findViewById<TextView>(R.id.add_spots_view).text = location?.title
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.release_view_image)

        //获取点击数据
        // If the "content" extra is missing, File gets a null path and throws.
        image = File(intent.getStringExtra("content"))

        val bundle: Bundle? = getIntent().getExtras()

        // A missing bundle or key leaves param null.
        param = bundle?.getParcelable<RleaseParamData>("param")

        createUI()
        onClick()
    }

    private fun createUI(){
        //导航条
        val navTxt: TextView = findViewById<TextView>(R.id.nav_text_view)
        navTxt.text = resources.getString(R.string.release_travel_nav_text)

        val rightTxt: TextView = findViewById<TextView>(R.id.right_text_view)
        rightTxt.text = "删除"

        findViewById<ImageView>(R.id.nav_back_view).setOnClickListener { this.finish() }

        //图片
        val imageView: ImageView? = findViewById<ImageView>(R.id.image_view)
        // Glide loads the file only when the layout has the image view.
        imageView?.let {
            Glide.with(this).load(image).into(imageView)
        }

        //顶部数据
        if (param != null){
            // The name from param is only the starting label; a location picked later overwrites
            // it.
            findViewById<TextView>(R.id.add_spots_view).text = param!!.name
        }

    }

    private fun onClick(){

        //删除图片
        findViewById<TextView>(R.id.right_text_view).setOnClickListener {

            // The incoming intent still holds the "content" path, so the caller can tell which
            // photo to remove.
            setResult(2000,intent)
            finish()
        }

        //添加位置
        findViewById<TextView>(R.id.add_spots_view).setOnClickListener {
            val intent = Intent(this, IReleaseLocationActivity::class.java)
            // The request code 100 is not read back; onActivityResult looks only at resultCode.
            startActivityForResult(intent,100)
        }


        //设置封面
        findViewById<TextView>(R.id.set_cover_view).setOnClickListener {

            // Without a picked location, no result is set, so the caller gets Android's default
            // RESULT_CANCELED.
            if (location != null){
                // Here intent is the activity's incoming intent, not the local one from the
                // location click handler.
                intent.putExtra("location", location)
                setResult(1004,intent)
            }

            finish()
        }

    }


}
