/*
 * Shows each item of an order in a list where the user writes a review, picks a score and attaches
 * up to four compressed images, then uploads the images and submits all reviews as one JSON
 * payload. setDetail fills itemList and the parallel dataList, one EvaluationToJson per item, and
 * the adapter's rows write their edits straight into dataList at the row's position. Adding images
 * runs a permission request, then the picker, then onActivityResult, which uses the row saved at
 * click time in mTempPosition and mTempEvaluationChoiceImageView. On confirm, rows with files are
 * uploaded through the presenter, the returned ids are stored and the files cleared, and submit
 * sends the whole dataList once mUploaded reaches mUpload. onCreate sets the layout before init
 * binds views, and loadData runs last.
 */
package com.company.makmak.ui.order

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.shopbean.EvaluationToJson
import com.company.makmak.module.shopbean.OrderItem
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.util.AppUtils
import com.company.makmak.util.ChoiceImageUtils
import com.company.makmak.util.FileUtil
import com.company.makmak.util.ImageLoader
import com.company.makmak.widget.EvaluationChoiceImageView
import com.company.makmak.widget.EvaluationRelativeLayoutView
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.my_order_evaluation.*
import java.io.File
import java.util.Locale
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * The activity is its own EvaluationView, so the presenter it creates reports back through
 * setDetail and showLoading on this instance.
 */
class EvaluationActivity : MvpActivity<EvaluationView, EvaluationPresenter<EvaluationView>>(), EvaluationView {
    override fun createPresenter(): EvaluationPresenter<EvaluationView> {
        return EvaluationPresenter(this)
    }

    /**
     * Created in init only when still null, and used by every row's add-image click.
     */
    var mRxPermissions: RxPermissions? = null
    /**
     * Saved on an add-image click and read in onActivityResult, so that compressed images go to
     * the row view that was clicked.
     */
    private var mTempEvaluationChoiceImageView: EvaluationChoiceImageView? = null
    /**
     * Index into dataList saved with the row view; compressed files are added to the entry at this
     * index.
     */
    private var mTempPosition = 0
    /**
     * Count of rows with images to upload in one submit press.
     */
    private var mUpload = 0
    /**
     * Count of those uploads whose reply has arrived.
     */
    private var mUploaded = 0
    companion object {
        /**
         * Points at the live activity from onCreate until onDestroy.
         */
        var instancet: EvaluationActivity? = null
    }
    /**
     * Rows of the adapter; dataList holds the review for the item at the same index, and every row
     * callback indexes dataList by row position.
     */
    val itemList = mutableListOf<OrderItem>()
    val dataList = mutableListOf<EvaluationToJson>()
    /**
     * The picker is asked for this many minus the files already attached, so with one file
     * attached it offers three more.
     */
    private val maxUploadImages = 4
    override fun showLoading() {
        status_view.showLoading()
    }

    override fun setDetail(bean: ShopBean) {
        // Both lists are cleared first, so a repeated call replaces the rows instead of appending
        // duplicates, and the two lists stay the same length and order.
        itemList.clear()
        dataList.clear()
        bean.data.itemsList.forEach {
            itemList.add(it)
            // Each review starts with empty text and score 10, the same value evaluationType 1
            // sets.
            dataList.add(EvaluationToJson(it.id, "", 10))
        }
        // If init has not set the adapter yet, the ?. skips the refresh.
        evaluation_recyclerview.adapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick adds nothing.
        if (requestCode == ChoiceImageUtils.REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            // Each picked Uri is compressed separately, so its onSuccess fires once per image.
            Matisse.obtainResult(data).forEach {
                Luban.with(this)
                    .load(FileUtil.getFileByUri(it, this))
                    .ignoreBy(100) // set the ignore threshold
                    .filter {path->
                        !(TextUtils.isEmpty(path) || path.toLowerCase(Locale.ROOT).endsWith(".gif"))
                    }.setCompressListener(object: OnCompressListener {
                        override fun onSuccess(file: File) {
                            // The path goes to the saved row view and the file to index 0 of that
                            // row's list, so the newest file comes first.
                            mTempEvaluationChoiceImageView!!.addImage(file.absolutePath)
                            dataList[mTempPosition].file.add(0,file)
                        }

                        // A failed compression adds nothing to the row.
                        override fun onError(e: Throwable) {
                        }
                        override fun onStart() {
                        }
                    }).launch()
            }
        }
    }

    /**
     * Must run after setContentView, since every view used here comes from that layout.
     */
    fun init(){
        if (mRxPermissions == null) {
            mRxPermissions = RxPermissions(this)
        }
        goods_title.text = application.getString(R.string.commodity_evaluation_no_dot)
        ic_car.visibility = View.GONE
        ic_ret.setOnClickListener { PopActivityCollector.back(1) }
        evaluation_recyclerview.adapter =
            object : BaseQuickAdapter<OrderItem, BaseViewHolder>(R.layout.my_order_evaluation_detail,itemList ) {
                override fun convert(helper: BaseViewHolder, item: OrderItem) {
                    ImageLoader.loadImageView(mContext, item.picture, helper.getView(R.id.picture))
                    // setGone's flag here means visible: an empty attribute hides the line,
                    // otherwise it is shown with its text.
                    if (item.item_attr.isEmpty()) {
                        helper.setGone(R.id.item_attr,false)
                    } else {
                        helper.setGone(R.id.item_attr,true)
                        helper.setText(R.id.item_attr,item.item_attr)
                    }
                    helper.setText(R.id.goods_name,item.name)
                    helper.setText(R.id.num,item.total_num.toString())
                    helper.setText(R.id.price,"￥ " + item.total_price)
                    // A reused row drops the watcher of the item it showed before and shows this
                    // item's own text.
                    val editText = helper.getView<EditText>(R.id.item_regularevaluation_evaluationedittext)
                    // The watcher kept in the tag is detached before setText, so loading the saved
                    // text does not write back into dataList.
                    editText.removeTextChangedListener(editText.tag as TextWatcher?)
                    editText.setText(dataList[helper.position].content)
                    editText.addTextChangedListener(object :
                        TextWatcher {
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            // Each change stores the whole current text, not only the typed part.
                            dataList[helper.position].content = s.toString()
                        }

                        override fun afterTextChanged(s: Editable?) {
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }
                    }.also { editText.tag = it })
                    val evalutationRelativeLayoutView =
                        helper.getView<View>(R.id.item_regularevaluation_evaluatinview) as EvaluationRelativeLayoutView
                    evalutationRelativeLayoutView.setmEvaluationSelectListener(object :
                        EvaluationRelativeLayoutView.OnEvaluationSelectListener {
                        override fun onEvaluationSelect(evaluationType: Int) {
                            // Types 1, 2 and 3 map to scores 10, 20 and 30; any other value leaves
                            // the score unchanged.
                            when(evaluationType){
                                1 -> {dataList[helper.position].score = 10}
                                2 -> {dataList[helper.position].score = 20}
                                3 -> {dataList[helper.position].score = 30}
                            }
                        }
                    })
                    val evaluationChoiceImageView = helper.getView<View>(R.id.item_regularevaluation_evaluationchoiceimageview) as EvaluationChoiceImageView
                    evaluationChoiceImageView.setMaxChoicesImage(maxUploadImages)
                    evaluationChoiceImageView.setOnClickAddImageListener(object :
                        EvaluationChoiceImageView.OnClickAddImageListener {
                        override fun onClickAddImage() {
                            // Row and view are saved before the permission request, because the
                            // picked images arrive later in onActivityResult.
                            mTempEvaluationChoiceImageView = evaluationChoiceImageView
                            mTempPosition = helper.position
                            // requestEachCombined emits one Permission for all three: granted only
                            // when every one is granted, with a rationale toast if a denial can
                            // still be asked again, and the reset toast otherwise.
                            mRxPermissions!!.requestEachCombined(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ).subscribe(object : Consumer<Permission> {
                                override fun accept(permission: Permission) {
                                    if (permission.granted) { ChoiceImageUtils.choiceImage(
                                        this@EvaluationActivity,
                                        maxUploadImages - dataList[mTempPosition].file.size
                                    )
                                    } else if (permission.shouldShowRequestPermissionRationale) { AppUtils().showToast(evaluationChoiceImageView.resources.getString(
                                        R.string.permission_refuse))
                                    } else { AppUtils().showToast(evaluationChoiceImageView.resources.getString(
                                        R.string.permission_reset))
                                    }
                                }
                            })
                        }
                    })
                    evaluationChoiceImageView.setOnClickDeleteImageListener(object :
                        EvaluationChoiceImageView.OnClickDeleteImageListener{
                        override fun onClickDeleteImage(position: Int) {
                            // Removes the file at the index the view reports, keeping the list in
                            // step with the shown images.
                            dataList[helper.position].file.removeAt(position)
                        }
                    })
                    evaluationChoiceImageView.setOnClickImageListener(object : EvaluationChoiceImageView.OnClickImageListener{
                        override fun onClickImage(position: Int) {
                            val intent = Intent(this@EvaluationActivity, SeePhotoActivity::class.java)
                            // The File itself is passed as the extra, so the photo screen gets the
                            // local file, not an uploaded id.
                            intent.putExtra("photoPath", dataList[helper.position].file[position])
                            this@EvaluationActivity.startActivity(intent)
                            this@EvaluationActivity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
                        }
                    })
                }
            }
        evaluation_recyclerview.apply {
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }
        // Nothing is sent until the dialog's positive button is pressed.
        evaluation_submit.setOnClickListener {
            val build = AlertDialog.Builder(this@EvaluationActivity)
            build.setTitle(resources.getString(R.string.warm_tips))
            build.setMessage(resources.getString(R.string.are_you_sure_you_want_to_continue))
            build.setNegativeButton(
                resources.getString(R.string.pickerview_cancel)
            ) { _, _ ->
                //do nothing
            }
            // upload each item's images first, then submit once all uploads have finished
            build.setPositiveButton(resources.getString(R.string.pickerview_submit),
                DialogInterface.OnClickListener { dialog, which ->
                    // Each press counts its own uploads: rows already uploaded by an earlier
                    // press have no files left.
                    mUpload = 0
                    mUploaded = 0
                    dataList.forEachIndexed { index, evaluationToJson ->
                        if (evaluationToJson.file.isNotEmpty()) {
                            // mUpload counts the rows that have images to upload. Each finished
                            // upload raises mUploaded, and submit runs once the two are equal,
                            // which means after the last upload. One loading dialog serves them
                            // all: a reply closes only the last one shown (AppUtils.mDialog).
                            mUpload++
                            if (AppUtils.mDialog?.isShowing != true) AppUtils().showLoading(this)
                            mPresenter?.apply {
                                // The reply's data carries one id per uploaded image.
                                uploadImage (evaluationToJson.file){
                                    mUploaded++
                                    it.data.forEach {
                                        // Each id goes to the front of the row's uploaded list.
                                        dataList[index].uploaded.add(0,it.id)
                                    }
                                    dataList[index].file = arrayListOf()
                                    // With two rows holding images, mUpload becomes 2 and submit
                                    // runs on the reply that brings mUploaded to 2.
                                    if (mUploaded == mUpload) {
                                        submit()
                                    }
                                }
                            }
                        }
                    }
                    // With no images in any row, the reviews are submitted at once.
                    if (mUpload == 0) {
                        submit()
                    }
                })
            //显示
            build.create().show()
        }
    }
    private fun submit(){
        // After uploads the save keeps their loading dialog: the last upload's reply closes the
        // dialog only after this runs, and would leave a second one up.
        if (AppUtils.mDialog?.isShowing != true) AppUtils().showLoading(this)
        mPresenter?.apply {
            val gson = Gson()
            // Gson serializes every entry of dataList, one per order item in item order, with its
            // text, score and uploaded ids.
            submitAll (gson.toJson(dataList)){
                AppUtils().showToast(this@EvaluationActivity.resources.getString(R.string.submitted_successfully))
                // After success a toast is shown and one activity is popped through the collector.
                PopActivityCollector.back(1)
            }
        }
    }
    /**
     * Called last in onCreate, after init has set the adapter that setDetail refreshes.
     */
    fun loadData(){
        mPresenter?.apply {
            start()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the reference exists while the activity is still being
        // created.
        instancet = this
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_order_evaluation)
        // The status view shows loading before the data request starts.
        showLoading()
        init()
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        instancet = null
    }


}
