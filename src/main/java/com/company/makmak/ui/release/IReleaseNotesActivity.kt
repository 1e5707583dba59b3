/*
 * Screen for composing and publishing a post with a title, body text, tags, an optional location
 * and a set of images. Picked images are compressed and kept in imageArray, which ends with a
 * placeholder "add" tile while room remains. Tags and location come back from child screens
 * through onActivityResult. Publishing runs in two steps: the presenter first uploads the real
 * images, then setImageData turns the returned file ids and the tags into JSON strings and asks
 * the presenter to add the article, after which setArticleAdd closes the screen.
 */
package com.company.makmak.ui.release

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.company.makmak.R
import com.company.makmak.adapter.ReleaseNotesImgAdapter
import com.company.makmak.module.bean.FileUpload
import com.company.makmak.module.bean.ReleaseDataList
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.order.SeePhotoActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.util.ChoiceImageUtils
import com.company.makmak.util.DensityUtil
import com.company.makmak.util.FileUtil
import com.company.makmak.widget.FlowLayout
import com.company.makmak.widget.SimpleDividerItemDecoration
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class IReleaseNotesActivity : MvpActivity<IReleaseNotesView, IReleaseNotesPresenter<IReleaseNotesView>>() , IReleaseNotesView {
    override fun createPresenter(): IReleaseNotesPresenter<IReleaseNotesView> {
        return IReleaseNotesPresenter(this)
    }

    /**
     * Backing list of the image grid: compressed image files in pick order, followed by a File
     * named "add" that acts as the add tile while room remains. The adapter is built on this same
     * list, so it is only changed in place.
     */
    var imageArray = ArrayList<File>()
    /**
     * Real images copied out of imageArray just before upload; cleared on each publish attempt.
     */
    private var releaseImageArray = ArrayList<File>()
    /**
     * Tags chosen on the title screen; sent to that screen so it can show the current choice, and
     * replaced wholesale by what it returns.
     */
    private var selArray = ArrayList<String>()
    /**
     * Chosen location; null until one is picked, in which case an empty travel_guide_id is sent.
     */
    private var location: ReleaseDataList? = null
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Image picks are matched by request code, but the tag and location screens are told apart
        // only by result code, since both are started with request code 100.
        if (requestCode == ChoiceImageUtils.REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            // drop the trailing "add" placeholder before appending the picked images
            imageArray.removeLast()
            
            val dataArray = Matisse.obtainResult(data)
            // Counts finished compressions, successful or not. Compression is asynchronous, so the
            // add tile is restored only when this reaches the number of picked images, e.g. on the
            // third callback of a three-image batch.
            var currentIndex = 0;
            for (i in dataArray.indices) {
                var pickedFile = FileUtil.getFileByUri(dataArray[i], this)
                // Luban leaves files at or below 100 KB uncompressed, and the filter keeps empty
                // paths and GIFs away from compression.
                Luban.with(this)
                        .load(pickedFile)
                        .ignoreBy(100)
                        .filter { path ->
                            !(TextUtils.isEmpty(path) || path.lowercase().endsWith(".gif"))
                        }
                        .setCompressListener(object : OnCompressListener {
                            override fun onStart() {}
    
                            override fun onSuccess(file: File) {
                                imageArray.add(file)
                                currentIndex += 1;
                                // With nine real images the tile stays off, so the grid offers no
                                // further picks.
                                if (currentIndex == dataArray.size && imageArray.size< 9){
                                    imageArray.add(File("add"))
                                }
                                val recyclerview = findViewById<RecyclerView>(R.id.temp_recyclerview)
                                  recyclerview.adapter?.notifyDataSetChanged()
                            }
    
                            // A picture that fails to compress is left out, but still counts, so
                            // the tile comes back after the batch's last one.
                            override fun onError(e: Throwable) {
                                currentIndex += 1
                                if (currentIndex == dataArray.size && imageArray.size< 9){
                                    imageArray.add(File("add"))
                                    findViewById<RecyclerView>(R.id.temp_recyclerview).adapter?.notifyDataSetChanged()
                                }
                            }
                        }).launch()
            }
            
        } else if (resultCode == 1000) {
            if (data != null) {
                // The returned list replaces the old tags, and the tag chips below are rebuilt
                // from scratch.
                selArray = data.getStringArrayListExtra("selArray") as ArrayList<String>
                findViewById<LinearLayout>(R.id.guigeContainer).removeAllViews()
                val spacingInPixels = DensityUtil.dip2px(5F)
                // FlowLayout wraps the chips onto new lines; each chip shows "#" plus the tag,
                // with a 5 dp margin on every side.
                val flowLayout = FlowLayout(applicationContext)
                for (selString in selArray) {
                    val textView = TextView(applicationContext)
                    textView.setTextColor(Color.BLACK)
                    textView.setBackgroundResource(R.drawable.selector_guige)
                    textView.text = "#$selString"
                    
                    val params = ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    params.setMargins(spacingInPixels, spacingInPixels, spacingInPixels, spacingInPixels)
                    textView.layoutParams = params
                    flowLayout.addView(textView)
                }
                findViewById<LinearLayout>(R.id.guigeContainer).addView(flowLayout)
                // The prompt text is hidden once at least one tag is chosen and shown again when
                // the list comes back empty.
                if (selArray.size > 0) {
                    findViewById<TextView>(R.id.sel_title_view).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.sel_title_view).visibility = View.VISIBLE
                }
            }
        } else if (resultCode == 1001) {
            
            
            // The returned location is kept for the request and shown by its title.
            location = data?.getParcelableExtra<ReleaseDataList>("location") as ReleaseDataList
            println(location)
            findViewById<TextView>(R.id.location_view).text = location?.title
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.release_view_notes)
        AppUtils().requestCamera(this)
        createUI()
        onClick()
    }

    private fun createUI() {

        findViewById<TextView>(R.id.nav_text_view).text = resources.getString(R.string.release_notes_nav_text)
        findViewById<TextView>(R.id.right_text_view).text = "发布"

        findViewById<ImageView>(R.id.nav_back_view).setOnClickListener {
            this.finish()
        }


        // placeholder entry shown as the "add image" tile
        imageArray.add(File("add"))
        val recyclerview = findViewById<RecyclerView>(R.id.temp_recyclerview)
        if (recyclerview != null) {
            // The adapter shares imageArray, so later changes only need notifyDataSetChanged.
            val adapter = ReleaseNotesImgAdapter(R.layout.release_view_notes_image_item, imageArray)
            adapter.setOnItemClickListener { _, _, position ->
                if (imageArray[position].name == "add") {
                    onGetImage()
                    return@setOnItemClickListener
                }
                val intent = Intent(recyclerview.context, SeePhotoActivity::class.java)
                intent.putExtra("photoPath", imageArray[position])
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            recyclerview.adapter = adapter
            // Four columns per row.
            recyclerview.layoutManager = GridLayoutManager(recyclerview.context, 4, GridLayoutManager.VERTICAL, false)
            val itemDecoration = SimpleDividerItemDecoration(5)
            findViewById<RecyclerView>(R.id.temp_recyclerview).addItemDecoration(itemDecoration)
        }
    }

    private fun onClick() {
        findViewById<LinearLayout>(R.id.place_view).setOnClickListener {
            val intent = Intent(this, IReleaseLocationActivity::class.java)
            startActivityForResult(intent, 100)
        }

        findViewById<LinearLayout>(R.id.title_view).setOnClickListener {
            val intent = Intent(this, IReleaseTitleActivity::class.java)
            intent.putStringArrayListExtra("selArray", selArray)
            this.startActivityForResult(intent, 100)
        }

        findViewById<TextView>(R.id.right_text_view).setOnClickListener {
            // Publishing silently does nothing unless the title, the content, at least one tag and
            // at least one real image are all present.
            if (findViewById<EditText>(R.id.title_edit_view).text.isEmpty()) {
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.content_edit_view).text.isEmpty()) {
                return@setOnClickListener
            }

            if (selArray.size == 0) {
                return@setOnClickListener
            }

            if (imageArray.none { it.name != "add" }) {
                return@setOnClickListener
            }
            AppUtils().showLoading(this)
            // Only real images are uploaded; the add placeholder is filtered out by its name.
            releaseImageArray.clear()
            imageArray.forEach { item ->
                if (item.name != "add") {
                    releaseImageArray.add(item)
                }
            }
            // The upload result arrives in setImageData, which sends the article itself.
            mPresenter!!.run {
                uploadImage(releaseImageArray)
            }

        }
    }

    fun onGetImage() {
        val rxPermissions = RxPermissions(this)
        // The three permissions are reported as one combined result. It is granted only when all
        // three are granted; otherwise a rationale toast is shown if any denial may still be asked
        // again, and a settings hint if not.
        rxPermissions.requestEachCombined(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
                .subscribe { permission ->

                    if (permission?.granted == true) {
                        // When called from the add tile, imageArray still holds that tile, so 10
                        // minus its size is the room left under nine. For example, with three
                        // images the size is 4, and six more may be picked.
                        ChoiceImageUtils.choiceImage(this, 10 - imageArray.size)
                    } else if (permission?.shouldShowRequestPermissionRationale == true) {
                        AppUtils().showToast(resources.getString(R.string.permission_refuse))
                    } else {
                        AppUtils().showToast(resources.getString(R.string.permission_reset))
                    }
                }
    }

    /**
     * Runs only after the image upload succeeds; builds the article request from the form and the
     * returned file ids.
     */
    override fun setImageData(bean: FileUpload) {
        // tag and id lists are sent as hand-built JSON arrays
        var tag = "["
        // Example: tags a and b give [{"value":"a"},{"value":"b"}]. A length of 1 means only "["
        // has been written so far, so no comma is needed yet.
        selArray.forEach { item ->
            if (tag.length==1){
                tag += "{\"value\":\"$item\"}"
            } else {
                tag += ",{\"value\":\"$item\"}"
            }
        }
        tag += "]"
        var ids = "["
        // File ids from the upload are quoted as strings: ids 5 and 7 give ["5","7"], and no ids
        // give [].
        bean.data.forEach { item ->
            if (ids.length==1){
                ids += "\"${item.id}\""
            } else {
                ids += ",\"${item.id}\""
            }
        }
        ids += "]"
        
        val title_edit_view = findViewById<EditText>(R.id.title_edit_view)
        val content_edit_view = findViewById<EditText>(R.id.content_edit_view)
        // The title and content are read at send time, so edits made during the upload are
        // included.
        val map = mapOf(
            "title" to title_edit_view.text,
            "content" to content_edit_view.text,
            "tag" to tag,
            "upload_files_ids" to ids,
            "travel_guide_id" to (location?.id?.toString() ?: ""),
        ) as Map<String, String>
        mPresenter!!.run {
            getArticleAdd(map)
        }
    }

    override fun setArticleAdd(bean: EmptyBean) {
        // Closing the screen after success ends the flow; nothing is passed back to the caller.
        AppUtils().showToast("發布成功")
        this.finish()
    }
}
