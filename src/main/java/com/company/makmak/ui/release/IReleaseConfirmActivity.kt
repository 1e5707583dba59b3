/*
 * Confirms a travel post: the user picks a departure date and enters days and per-capita cost,
 * then "完成" uploads the images and saves the post. The click handler builds imageArray and the
 * presenter uploads it. On success the presenter calls setImageData, which fills requestData and
 * asks the presenter to save. setTravelSave then shows a toast and leaves the screen. requestData
 * and contentArray come from the launching intent and are shared by both steps. The upload result
 * is matched to the images by position, so setImageData depends on the order in which imageArray
 * was built.
 */
package com.company.makmak.ui.release

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.company.makmak.R
import com.company.makmak.module.bean.FileUpload
import com.company.makmak.module.bean.RleaseTravelData
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.util.AppUtils
import com.company.makmak.util.DateUtil
import com.google.gson.Gson
import java.io.File
import java.util.Calendar

class IReleaseConfirmActivity : MvpActivity<IReleaseConfirmView, IReleaseConfirmPresenter<IReleaseConfirmView>>(), IReleaseConfirmView {

    /**
     * setImageData fills this map in place with the upload ids, the content JSON and the form
     * values before it goes to the save call.
     */
    private var requestData: HashMap<String, Any>? = null
    private var contentArray: ArrayList<RleaseTravelData>? = null
    /**
     * Rebuilt on each tap: the top image sits at position 0, followed by each image entry of
     * contentArray in order.
     */
    private var imageArray = ArrayList<File>()

    override fun createPresenter(): IReleaseConfirmPresenter<IReleaseConfirmView> {
        return IReleaseConfirmPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.release_view_confirm)

        val extras: Bundle? = getIntent().getExtras()

        // The content entries are read from "contentMap" inside this map. Copies of the image
        // entries are later sent with uploaded ids and urls.
        requestData = extras?.get("requestData") as HashMap<String, Any>?

        contentArray = requestData?.get("contentMap") as ArrayList<RleaseTravelData>

        createUI()

        onClick()
    }

    private fun createUI() {
        val nav_text_view: TextView = findViewById(R.id.nav_text_view)

        nav_text_view.setText(this@IReleaseConfirmActivity.getResources().getString(R.string.release_travel_nav_text))

        val right_text_view: TextView = findViewById(R.id.right_text_view)

        right_text_view.setText("完成")

        val nav_back_view: ImageView = findViewById(R.id.nav_back_view)

        nav_back_view.setOnClickListener {
            finish()
        }

    }

    private fun onClick() {
        val right_text_view: TextView = findViewById(R.id.right_text_view)

        right_text_view.setOnClickListener {
            val time_view = findViewById<TextView>(R.id.time_view)
            // Each of the three fields must be non-empty; otherwise the tap does nothing and shows
            // no message.
            if (time_view.getText().length == 0) {
                return@setOnClickListener
            }

            val days_view = findViewById<EditText>(R.id.days_view)
            if (days_view.getText().length == 0) {
                return@setOnClickListener
            }

            val cost_view = findViewById<EditText>(R.id.cost_view)
            if (cost_view.getText().length == 0) {
                return@setOnClickListener
            }

            // Cleared so that a repeated tap, for example after a failed upload, does not send
            // earlier files twice.
            imageArray.clear()
            imageArray.add(requestData?.get("topImage") as File)

            contentArray!!.forEach {

                if (it.type == "image") {
                    imageArray.add(File(it.value))
                }
            }

            // The result comes back through setImageData only if the upload succeeds.
            mPresenter!!.uploadImage(imageArray)

        }

        val release_sel_time = findViewById<LinearLayout>(R.id.release_sel_time)
        release_sel_time.setOnClickListener {
            val selectedDate = Calendar.getInstance()
            val startDate = Calendar.getInstance()
// 起始年
            startDate.set(1920, 1, 0, 0, 0, 0);
            // Calendar months count from 0, and day 0 rolls back one day, so startDate is 31
            // January 1920; the picker allows dates from then to now and opens on today.
            TimePickerBuilder(this, OnTimeSelectListener { date, v ->

                val time_view = findViewById<TextView>(R.id.time_view)
                time_view.setText(DateUtil.formatDate(date).toString())
            }).setRangDate(startDate, Calendar.getInstance()).build().apply {
                setDate(selectedDate)
            }.show()
        }
    }

    override fun setImageData(bean: FileUpload) {
        AppUtils().showLoading(this)
        // Starts at 1 because bean.data[0] belongs to the top image; with content [text, image,
        // image], the two image copies take data[1] and data[2].
        var index = 1

        // Copies, so a retry after a failed save still uploads the local files.
        val sent = contentArray!!.map { it.copy() }
        sent.forEach {
            if (it.type == "image") {
                it.f_id = bean.data[index].id.toString()
                it.value = bean.data[index].file_url.toString()
                index += 1
            }
        }

        // This is the top image's id, matching its place first in imageArray.
        requestData!!.put("upload_files_id", bean.data[0].id.toString())

        requestData!!.put("content", Gson().toJson(sent))

        val time_view = findViewById<TextView>(R.id.time_view)
        requestData!!.put("departure_date", time_view.getText())

        val days_view = findViewById<EditText>(R.id.days_view)
        requestData!!.put("travel_days", days_view.getText())

        val cost_view = findViewById<EditText>(R.id.cost_view)
        requestData!!.put("per_capita", cost_view.getText())

        requestData!!.put("save", "1")

        mPresenter!!.getTravelSave(requestData as Map<String, String>)
    }

    override fun setTravelSave(bean: EmptyBean) {
        AppUtils().showToast("发布成功")

        PopActivityCollector.back(2)
    }

}
