/*
 * Lets the user compose a travel post from a cover image and an ordered list of blocks ("title",
 * "text" or "image") held in contentDataArray. That list backs both the content list and the
 * directory list. Clicks open a picker or editor with startActivityForResult, and onActivityResult
 * then adds, edits, removes or reorders blocks before refreshing the lists. selItem and
 * selImageType record which block or image slot a pending result belongs to, so they must be set
 * before the result comes back. Publishing checks the title, the cover and the block list, then
 * hands everything to IReleaseConfirmActivity.
 */
package com.company.makmak.ui.release

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.adapter.ReleaseTravelContentAdapter
import com.company.makmak.module.bean.ReleaseDataList
import com.company.makmak.module.bean.RleaseParamData
import com.company.makmak.module.bean.RleaseTravelData
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.util.ChoiceImageUtils
import com.company.makmak.util.FileUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse

import java.io.File
import java.util.Locale

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class IReleaseTravelActivity : MvpActivity<IReleaseTravelView,IReleaseTravelPresenter<IReleaseTravelView>>(),IReleaseTravelView {
    /**
     * 0 means the next picked image becomes the cover, 1 means it is appended as an image block.
     * It is read again when each compression finishes, not only when the picker opens.
     */
    private var selImageType = 0
    /**
     * Both adapters are built on this same instance, so it must be changed in place, and each
     * change needs notifyDataSetChanged on the affected list.
     */
    var contentDataArray: ArrayList<RleaseTravelData> = ArrayList()
    /**
     * Index of the block last tapped in the content list. Results 1001, 1003, 1004 and 2000 apply
     * to this position.
     */
    var selItem = 0

    override fun createPresenter(): IReleaseTravelPresenter<IReleaseTravelView> {
        return IReleaseTravelPresenter(this)
    }
    /**
     * Only the image-picker branch checks requestCode and RESULT_OK. Every other branch matches a
     * custom resultCode alone, so the editor that answers decides the action, whatever request
     * code started it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ChoiceImageUtils.REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            val result = Matisse.obtainResult(data)
            for (imageUri in result){
                val file = FileUtil.getFileByUri(imageUri, this)
                // Each picked file is compressed asynchronously and handled on its own.
                // ignoreBy(100) leaves files under 100 KB as they are, and the filter excludes
                // empty paths and GIFs from compression.
                Luban.with(this)
                    .load(file)
                    .ignoreBy(100)
                    .filter { path -> !(TextUtils.isEmpty(path) || path.lowercase(Locale.ROOT).endsWith(".gif")) }
                    .setCompressListener(object : OnCompressListener{
                        override fun onStart() {
                        }

                        override fun onSuccess(file: File) {
                            // A cover pick replaces topImageFile and swaps the "add" prompt for
                            // the change controls. Any other pick appends a new image block at the
                            // end of the list.
                            if(selImageType == 0){
                                topImageFile = file
                                Glide.with(this@IReleaseTravelActivity).load(file).into(findViewById<ImageView>(R.id.top_image_view))
                                findViewById<TextView>(R.id.add_txt_view).visibility = View.INVISIBLE
                                findViewById<LinearLayout>(R.id.change_view).visibility = View.VISIBLE
                            }else{
                                val rleaseTravelData = RleaseTravelData()
                                rleaseTravelData.type = "image"
                                rleaseTravelData.value = file.path
                                contentDataArray.add(rleaseTravelData)
                                findViewById<RecyclerView>(R.id.temp_recyclerview).adapter?.notifyDataSetChanged()
                            }
                        }

                        // A failed compression adds nothing to the cover or the list.
                        override fun onError(e: Throwable) {

                        }

                    }).launch()
            }

        }else if(resultCode == 1000){//通过标题信息的富文本编辑的数据
            // toString() turns a missing extra into the text "null" rather than failing. Any
            // data-less result on this branch throws at data!!.
            val contentData = data!!.getStringExtra("content").toString()
            val entity = RleaseTravelData()
            entity.type = "title"
            entity.value = contentData
            contentDataArray.add(entity)
            findViewById<RecyclerView>(R.id.temp_recyclerview).adapter?.notifyDataSetChanged()
            // Titles are renumbered because a new title block was appended.
            updateDirectory()
        }else if(resultCode == 1001){//通过标题信息的文本编辑的数据保存后的改变
            val contentData = data!!.getStringExtra("content").toString()
            // The block's value is overwritten in place, so its position and type stay the same.
            val contentMap = contentDataArray[selItem]
            contentMap.value = contentData
            findViewById<RecyclerView>(R.id.temp_recyclerview).adapter?.notifyDataSetChanged()
            updateDirectory()
        }else if(resultCode == 1002){//通过普通内容信息的富文本编辑的数据
            val contentData = data!!.getStringExtra("content").toString()
            val entity = RleaseTravelData()
            entity.type = "text"
            entity.value = contentData
            contentDataArray.add(entity)
            findViewById<RecyclerView>(R.id.temp_recyclerview).adapter?.notifyDataSetChanged()
        }else if(resultCode == 1003){//通过普通内容信息的文本编辑的数据保存后的改变
            val contentData = data!!.getStringExtra("content").toString()
            val contentMap = contentDataArray[selItem]
            contentMap.value = contentData
            findViewById<RecyclerView>(R.id.temp_recyclerview).adapter?.notifyDataSetChanged()
        }else if(resultCode == 1004){//点击获取的定位信息
            // The location is stored as the param of the block at selItem, with every field
            // converted to a string. If the parcel is missing, the block is left unchanged.
            val locationData: ReleaseDataList? = data!!.getParcelableExtra("location")
            val contentDataMap = contentDataArray[selItem]
            if(locationData != null){
                val param = RleaseParamData()
                param.id = locationData.id.toString()
                param.name = locationData.title.toString()
                param.longitude = locationData.longitude.toString()
                param.latitude = locationData.latitude.toString()
                contentDataMap.param = param
                findViewById<RecyclerView>(R.id.temp_recyclerview).adapter?.notifyDataSetChanged()
            }
        }else if(resultCode == 2000){//点击图片信息点击后执行删除操作
            // Renumbering follows because the removed block may have been a title.
            contentDataArray.removeAt(selItem)
            findViewById<RecyclerView>(R.id.temp_recyclerview).adapter?.notifyDataSetChanged()
            updateDirectory()
        }else if(resultCode == 3000){//点击保存后的排序
            // Clearing and refilling keeps the same list instance the adapters hold. Assigning a
            // new list would leave both lists showing stale data.
            contentDataArray.clear()
            val mutableList = data?.extras?.get("content") as ArrayList<RleaseTravelData>
            contentDataArray.addAll(mutableList)
            findViewById<RecyclerView>(R.id.temp_recyclerview).adapter?.notifyDataSetChanged()
            updateDirectory()
        }
    }

    /**
     * Numbers title blocks only, in list order starting at 1. The index is zero-padded below 10
     * and gets a trailing slash. For example, the third title gets "03/" and the twelfth gets
     * "12/", while text and image blocks are skipped without advancing the count.
     */
    private fun updateDirectory(){
        var index = 1
        contentDataArray.forEach {
            if(it.type == "title"){
                if(index < 10){
                    it.titleIndex = "0$index" + "/"
                }else{
                    it.titleIndex = "$index" + "/"
                }
                index++
            }
        }
        findViewById<RecyclerView>(R.id.directory_recyclerView).adapter?.notifyDataSetChanged()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before createUI and onClick, because both look up its views.
        setContentView(R.layout.release_view_travel)
        AppUtils().requestCamera(this)
        createUI()
        onClick()
    }

    private fun createUI(){
        findViewById<TextView>(R.id.nav_text_view).text = resources.getString(R.string.release_travel_nav_text)
        findViewById<TextView>(R.id.right_text_view).text = "发布"
        findViewById<ImageView>(R.id.nav_back_view).setOnClickListener {
            finish()
        }

        // Tapping a block opens the editor for its type, seeded with the block's current value,
        // and records the position in selItem. What happens next depends on the resultCode the
        // editor returns.
        findViewById<RecyclerView>(R.id.temp_recyclerview)?.apply {
            val adapter = ReleaseTravelContentAdapter(R.layout.release_view_travel_content_item, contentDataArray)
            adapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
                ) {
                    val type = contentDataArray[position].type
                    val contentValue = contentDataArray[position].value
                    if(type == "title"){
                        val directoryIntent = Intent(context, IReleaseDirectoryActivity::class.java)
                        directoryIntent.putExtra("content", contentValue)
                        startActivityForResult(directoryIntent, 100)
                        selItem = position
                    }else if(type == "text"){
                        val contentIntent = Intent(context, IReleaseContentActivity::class.java)
                        contentIntent.putExtra("content", contentValue)
                        startActivityForResult(contentIntent, 101)
                        selItem = position
                    }else if(type == "image"){
                        // An image block passes its file path and any stored location param. A
                        // failure while adding the param is swallowed, so the screen still opens.
                        val imageFile = File(contentDataArray[position].value)
                        val imageIntent = Intent(context, IReleaseImageActivity::class.java)
                        imageIntent.putExtra("content", imageFile.path)
                        try {
                            imageIntent.putExtra("param", contentDataArray[position].param)
                        }catch (e: Exception){}
                        startActivityForResult(imageIntent, 102)
                        selItem = position
                    }
                }

            })
            this.adapter = adapter
            layoutManager = GridLayoutManager(context,1, LinearLayoutManager.VERTICAL,false)
        }
        // The directory list shares contentDataArray, so it shows the same blocks with the
        // titleIndex values written by updateDirectory. setType(1) is called only after the
        // adapter is attached.
        findViewById<RecyclerView>(R.id.directory_recyclerView)?.apply {
            val adapter = ReleaseTravelContentAdapter(R.layout.article_view_details_directory_item, contentDataArray)
            this.adapter = adapter
            layoutManager = GridLayoutManager(context,1, LinearLayoutManager.VERTICAL,false)
            (this.adapter as ReleaseTravelContentAdapter).setType(1)
        }
    }

    private fun onClick(){
        // Tapping the cover targets the cover slot.
        findViewById<ImageView>(R.id.top_image_view).setOnClickListener {
            selImageType = 0
            onGetImage()
        }

        // This button targets new image blocks instead.
        findViewById<ImageView>(R.id.release_sel_image_view).setOnClickListener {
            selImageType = 1
            onGetImage()
        }

        findViewById<ImageView>(R.id.release_sel_content_view).setOnClickListener {
            val intent = Intent(this, IReleaseContentActivity::class.java)
            startActivityForResult(intent, 100)
        }

        findViewById<ImageView>(R.id.release_sel_title_view).setOnClickListener {
            val intent = Intent(this, IReleaseDirectoryActivity::class.java)
            startActivityForResult(intent, 101)
        }

        // Sorting opens only when there is at least one block. The list travels as a Serializable
        // extra, and the reordered copy returns through resultCode 3000.
        findViewById<TextView>(R.id.sorting_view).setOnClickListener {
            if(contentDataArray.size != 0){
                val intent = Intent(this, IReleaseSortingActivity::class.java)
                intent.putExtra("content", contentDataArray)
                startActivityForResult(intent, 100)
            }

        }

        // The directory overlay is shown and brought to the front so it sits above the content
        // list. Tapping the overlay hides it again.
        findViewById<TextView>(R.id.show_directory_view).setOnClickListener {
            findViewById<FrameLayout>(R.id.directory_bg_view).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.directory_bg_view).bringToFront()
        }

        findViewById<FrameLayout>(R.id.directory_bg_view).setOnClickListener {
            findViewById<FrameLayout>(R.id.directory_bg_view).visibility = View.INVISIBLE
        }

        findViewById<TextView>(R.id.right_text_view).setOnClickListener {
            val title = findViewById<EditText>(R.id.title_edit_view)
            // A title shorter than five characters shows a toast. A missing cover or an empty
            // block list returns without any message.
            if(title.text.length < 5){
                AppUtils().showToast("标题不能少于五个字")
                return@setOnClickListener
            }
            if(topImageFile == null){
                return@setOnClickListener
            }
            if(contentDataArray.size == 0){
                return@setOnClickListener
            }

            // The cover file, the title text and the block list go to the confirm screen as one
            // Serializable HashMap extra.
            val requestMap = HashMap<String,Any>()
            requestMap["topImage"] = topImageFile!!
            requestMap["title"] = findViewById<EditText>(R.id.title_edit_view).text
            requestMap["contentMap"] = contentDataArray
            val intent = Intent(this, IReleaseConfirmActivity::class.java)
            intent.putExtra("requestData", requestMap)
            startActivity(intent)
        }

    }

    /**
     * Set only when a cover compression succeeds. Publishing is blocked while it is null.
     */
    private var topImageFile: File? = null

    private fun onGetImage(){
        // requestEachCombined emits one combined result for all three permissions, which counts as
        // granted only when every one is granted.
        RxPermissions(this).requestEachCombined(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { permission ->
            if(permission.granted){
                if(selImageType == 0){
                    // The argument passed to choiceImage depends on selImageType: 1 for the cover
                    // and 20 for content images.
                    ChoiceImageUtils.choiceImage(this, 1)
                }else{
                    ChoiceImageUtils.choiceImage(this, 20)
                }
            }else if(permission.shouldShowRequestPermissionRationale){
                AppUtils().showToast(resources.getString(R.string.permission_refuse))
            }else{
                AppUtils().showToast(resources.getString(R.string.permission_reset))
            }
        }
    }

}
