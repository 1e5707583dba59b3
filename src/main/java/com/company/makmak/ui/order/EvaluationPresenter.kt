package com.company.makmak.ui.order

import com.company.makmak.R
import com.company.makmak.module.BaseTask
import com.company.makmak.module.ShopTask
import com.company.makmak.module.bean.FileUpload
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.util.AppUtils
import com.company.makmak.widget.MultipleStatusView
import java.io.File
import java.util.ArrayList

/**
 * Reaches its activity through EvaluationActivity.instancet, which is null once that activity is
 * gone: a late reply then leaves the status view alone.
 */
class EvaluationPresenter<V : MvpView>(view: EvaluationView) : MvpBasePresenter<V>()
{
    val mTask: ShopTask by lazy { ShopTask() }
    var mView: EvaluationView? = view

    /**
     * The intent must carry an order_id whose string form parses as an Int. A missing extra turns
     * into "null", and toInt then throws.
     */
    override fun start()
    {
        mTask.getEvaluateList(object : Rcb<ShopBean>
        {
            override fun onNext(t: ShopBean)
            {
                mView!!.setDetail(t)
                // Content is shown only after setDetail has filled the screen. The screen may be
                // gone by the time the reply comes.
                EvaluationActivity.instancet?.findViewById<MultipleStatusView>(R.id.status_view)?.showContent()
            }

            override fun onError(msg: String)
            {
                // Every error shows the retry view (BaseTask has already toasted a server's
                // message), unless the screen is gone.
                val mLayoutStatusView =
                    EvaluationActivity.instancet?.findViewById<MultipleStatusView>(R.id.status_view) ?: return
                // Retry shows loading and reloads through the activity, which calls start()
                // again.
                mLayoutStatusView.setOnRetryClickListener { v ->
                    mLayoutStatusView.showLoading()
                    EvaluationActivity.instancet!!.loadData()
                }
                mLayoutStatusView.showNoNetwork()
            }
        }, EvaluationActivity.instancet!!.intent.extras?.get("order_id").toString().toInt())
    }

    /**
     * call runs only when the upload succeeds. A failure is told to the user: BaseTask toasts a
     * server's message, and a lost network is toasted here.
     */
    fun uploadImage(images: ArrayList<File>, call: (t: FileUpload) -> Unit)
    {
        mTask.uploadImage(object : Rcb<FileUpload>
        {
            override fun onNext(t: FileUpload)
            {
                call(t)
            }

            override fun onError(msg: String)
            {
                if (msg == BaseTask.noNetwork) AppUtils().showToast("網絡連接失敗")
            }
        }, images)
    }

    /**
     * Saves formData against the same order_id that start() reads. call runs only on success; a
     * failure is told to the user as in uploadImage.
     */
    fun submitAll(formData: String, call: () -> Unit)
    {
        mTask.saveEvaluateList(object : Rcb<EmptyBean>
        {
            override fun onNext(t: EmptyBean)
            {
                call()
            }

            override fun onError(msg: String)
            {
                if (msg == BaseTask.noNetwork) AppUtils().showToast("網絡連接失敗")
            }
        }, EvaluationActivity.instancet!!.intent.extras?.get("order_id").toString().toInt(), formData)
    }
}
