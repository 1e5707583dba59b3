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
 * Relays view requests to the tasks. The view hears back only on success; a failure is told to
 * the user instead: BaseTask toasts a server's message, and a lost network is toasted here.
 */
class IReleaseNotesPresenter<V: MvpView> constructor(view: IReleaseNotesView): MvpBasePresenter<V>() {

    var mView :IReleaseNotesView?  = view

    val task: ArticleTask by lazy { ArticleTask() }

    private val mineTask: MineTask by lazy { MineTask() }

    val mTask: HomeTask by lazy { HomeTask() }

    fun uploadImage( images :ArrayList<File>){
        // On success the view builds and posts the article, which chains the second request.
        mineTask.uploadImage(object : Rcb<FileUpload>{
            override fun onNext(t: FileUpload) {
                mView!!.setImageData(t)
            }
            override fun onError(msg: String) {
                if (msg == BaseTask.noNetwork) AppUtils().showToast("網絡連接失敗")
            }
        }, images)
    }
    
    fun getArticleAdd(map :Map<String,String>){
        task.getArticleAdd(object : Rcb<EmptyBean>{
            override fun onNext(t: EmptyBean) {
                mView!!.setArticleAdd(t)
            }
            override fun onError(msg: String) {
                if (msg == BaseTask.noNetwork) AppUtils().showToast("網絡連接失敗")
            }
        }, map)
        
    }

}
