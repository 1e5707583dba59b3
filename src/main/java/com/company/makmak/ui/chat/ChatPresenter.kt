/*
 * Forwards chat image uploads, audio uploads and emotion lookups to MessageTask, and hands each
 * successful result to the caller's lambda. Every onError is empty, so on failure the lambda never
 * runs and the caller gets no signal.
 */
package com.company.makmak.ui.chat

import com.company.makmak.module.MessageTask
import com.company.makmak.module.bean.FileUpload
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.ui.order.EmptyView
import java.io.File

class ChatPresenter<V : MvpView>(view: EmptyView) : MvpBasePresenter<V>() {
    val mTask by lazy { MessageTask() }
    fun uploadImage(files: ArrayList<File>, call: (FileUpload) -> Unit) {
        mTask.uploadImage(object : Rcb<FileUpload> {
            override fun onNext(t: FileUpload) {
                call(t)
            }

            override fun onError(msg: String) {

            }
        }, files)
    }

    /**
     * The map is optional extra request data, passed to MessageTask unchanged and null when left
     * out.
     */
    fun uploadAudio(files: ArrayList<File>, map: Map<String, String>? = null, call: (FileUpload) -> Unit) {
        mTask.uploadAudio(object : Rcb<FileUpload> {
            override fun onNext(t: FileUpload) {
                call(t)
            }

            override fun onError(msg: String) {

            }
        }, files, map)
    }

    fun getEmotion(call: (Any?) -> Unit) {
        mTask.getEmotion(object : Rcb<EmptyBean> {
            override fun onNext(t: EmptyBean) {
                // Only the bean's untyped data field is passed on, so the caller must cast it to
                // the shape it expects.
                call(t.data)
            }

            override fun onError(msg: String) {

            }
        })
    }
}
