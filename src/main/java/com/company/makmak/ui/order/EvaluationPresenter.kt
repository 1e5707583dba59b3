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
import com.company.makmak.widget.MultipleStatusView
import java.io.File
import java.util.ArrayList

/**
 * Reaches its activity through EvaluationActivity.instancet, so it works only while that activity
 * is alive.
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
                // Content is shown only after setDetail has filled the screen.
                EvaluationActivity.instancet!!.findViewById<MultipleStatusView>(R.id.status_view).showContent()
            }

            override fun onError(msg: String)
            {
                // Only the no-network message changes the status view. Any other error leaves it
                // as it was.
                if (msg == BaseTask.noNetwork)
                {
                    val mLayoutStatusView =
                        EvaluationActivity.instancet!!.findViewById<MultipleStatusView>(R.id.status_view)
                    // Retry shows loading and reloads through the activity, which calls start()
                    // again.
                    mLayoutStatusView.setOnRetryClickListener { v ->
                        mLayoutStatusView.showLoading()
                        EvaluationActivity.instancet!!.loadData()
                    }
                    mLayoutStatusView.showNoNetwork()
                }
            }
        }, EvaluationActivity.instancet!!.intent.extras?.get("order_id").toString().toInt())
    }

    /**
     * call runs only when the upload succeeds, because onError does nothing.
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
            }
        }, images)
    }

    /**
     * Saves formData against the same order_id that start() reads. call runs only on success.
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
            }
        }, EvaluationActivity.instancet!!.intent.extras?.get("order_id").toString().toInt(), formData)
    }
}
