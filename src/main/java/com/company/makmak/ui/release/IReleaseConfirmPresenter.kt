package com.company.makmak.ui.release

import com.company.makmak.module.ArticleTask
import com.company.makmak.module.BaseTask
import com.company.makmak.module.HomeTask
import com.company.makmak.module.MineTask
import com.company.makmak.module.bean.FileUpload
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.util.AppUtils
import java.io.File

/**
 * Chains the upload and the save. Each step reaches the view only on success; a failure is told
 * to the user instead: BaseTask toasts a server's message, and a lost network is toasted here.
 */
class IReleaseConfirmPresenter<V : MvpView>(view: IReleaseConfirmView) : MvpBasePresenter<V>() {

    private val mineTask: MineTask by lazy { MineTask() }

    val mTask: HomeTask by lazy { HomeTask() }

    val task: ArticleTask by lazy {
        ArticleTask()
    }

    /**
     * Held here so the callbacks can reach the confirm view directly.
     */
    var mView: IReleaseConfirmView? = view
    fun uploadImage(images: ArrayList<File>) {
        mineTask.uploadImage(object : Rcb<FileUpload> {
            override fun onNext(t: FileUpload) {

                mView!!.setImageData(t)
            }

            // Nothing reaches the view on error, so setImageData and the save never run.
            override fun onError(msg: String) {
                if (msg == BaseTask.noNetwork) AppUtils().showToast("網絡連接失敗")
            }
        }, images)


    }

    fun getTravelSave(map: Map<String, String>) {
        task.getTravelSave(object : Rcb<EmptyBean> {
            override fun onNext(t: EmptyBean) {

                mView!!.setTravelSave(t)
            }

            // On failure setTravelSave is not called.
            override fun onError(msg: String) {
                if (msg == BaseTask.noNetwork) AppUtils().showToast("網絡連接失敗")
            }
        }, map)


    }


}
