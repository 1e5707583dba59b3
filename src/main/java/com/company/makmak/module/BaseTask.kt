/*
 * Base for the network task classes. toSubscribe is their shared pipeline: it subscribes on the IO
 * scheduler, applies TestRetryWhenHeartBeatException retries, and moves results to the main
 * thread. It posts message 1 to AppUtils.mHandler while AppUtils.mDialog is set, then calls the
 * caller's Rcb. Every failure reaches Rcb.onError as a String. HTTP errors use the server's error
 * message and log out on code 401, and network errors use noNetwork. The two upload helpers build
 * multipart forms and go through the same pipeline.
 */
package com.company.makmak.module

import android.content.Intent
import com.company.makmak.MyApp
import com.company.makmak.module.bean.Err
import com.company.makmak.module.bean.FileUpload
import com.company.makmak.net.DataService
import com.company.makmak.net.Rcb
import com.company.makmak.net.RetrofitClient
import com.company.makmak.ui.login.LoginActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.util.AppUtils
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.net.UnknownHostException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.HttpException

open class BaseTask{

    companion object {
        /**
         * This is the exact string given to onError for network failures, so callers can compare
         * against it.
         */
        val noNetwork = "IOException"
    }
    /**
     * One Gson instance is reused to decode HTTP error bodies into Err.
     */
    private val gson = Gson()
    /**
     * Sends a "multiple"=1 field plus one image/jpeg part per file. Two files give parts file0
     * with name file0.jpeg and file1 with name file1.jpeg. An empty list makes 0..-1 an empty
     * range, so only "multiple" is sent.
     */
    fun uploadImage(observer: Rcb<FileUpload>,images:ArrayList<File>) {
        //创建 RequestBody，用于封装 构建RequestBody
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("multiple", "1")
        //对文件进行遍历
        for (i in 0..images.size - 1) {
            val file = images[i]
            val fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
            // fileBody封装了请求体，各个参数将在这里进行配置
            builder.addFormDataPart(
                    "file"+i,  //请求key字段
                    "file"+i + ".jpeg",  //文件名称
                    fileBody)
        }

        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)

        val map = HashMap<String, String>()
        toSubscribe(dataService?.uploadImgFile(builder.build(),map), observer)
    }
    /**
     * Uses the same upload endpoint as images, but with audio/mp3 parts that keep each file's own
     * name. The optional map, null by default, is forwarded as is.
     */
    fun uploadAudio(observer: Rcb<FileUpload>,files:ArrayList<File>,map: Map<String, String>?=null) {
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("multiple", "1")
        for (i in 0..files.size - 1) {
            val file = files[i]
            val fileBody = RequestBody.create(MediaType.parse("audio/mp3"), file)
            // fileBody封装了请求体，各个参数将在这里进行配置
            builder.addFormDataPart("file"+i, file.name, fileBody)
        }
        val dataService = RetrofitClient.getInstance().createReq(DataService::class.java)
        toSubscribe(dataService?.uploadImgFile(builder.build(), map), observer)
    }
    /**
     * 处理一下线程
     */
    protected fun <T> toSubscribe(o: Observable<T>?, callback: Rcb<T>) {
        // The retry operator sits before observeOn, so any resubscription it triggers runs
        // upstream on IO, and only the final outcome switches to the main thread.
        o!!.subscribeOn(Schedulers.io())
                .retryWhen(TestRetryWhenHeartBeatException())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(object : Observer<T> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    // The handler message is posted before the callback runs, for success and
                    // error alike.
                    override fun onNext(t: T) {
                        if(AppUtils.mDialog!=null){
                            AppUtils.mHandler.sendEmptyMessage(1)
                        }
                        callback.onNext(t)
                    }

                    override fun onError(e: Throwable) {
                        if(AppUtils.mDialog!=null){
                            AppUtils.mHandler.sendEmptyMessage(1)
                        }
                        if(e!=null&&e is HttpException){
                            var errorBody=""
                            try {
                                // If reading the body fails, a toast shows the exception and errorBody
                                // stays empty.
                                errorBody = e.response()!!.errorBody()!!.string()
                            } catch (e: IOException) {
                                AppUtils().showToast("$e")
                                errorBody =""
                            }
                            // A body that is empty or not the expected JSON leaves the HTTP
                            // status line ("HTTP 502 ...") as the message.
                            var msg = "${e.message()}"
                            try {
                                val err = gson.fromJson<Err>(errorBody, Err::class.java)
                                // A body such as {"code":401,"msg":"x"} clears the login through
                                // loginOut and opens LoginActivity from the current activity. The
                                // toast "x" and onError("x") still follow.
                                if (err.code == 401) {
                                    AppUtils().loginOut()
                                    val intent = Intent(MyApp.getContext(), LoginActivity::class.java)
                                    PopActivityCollector.getCurActivity().startActivity(intent)
                                }
                                // A parsed body whose msg is null gives the text "null", because
                                // of the string template.
                                msg = "${err.msg}"
                            }catch (e:Exception){

                            }
                            AppUtils().showToast(msg)
                            callback.onError(msg)
                        }else{
                            // Network failures send noNetwork without a toast, unlike the HTTP
                            // branch, which always toasts.
                            if(e is IOException){
                                callback.onError(noNetwork)
                            }else if(e is UnknownHostException){
                                callback.onError(noNetwork)
                            }else{
                                // Any other failure, such as a reply that does not parse
                                callback.onError("$e")
                            }
                        }
                    }
                    // Completion is not forwarded, so callers hear only onNext or onError.
                    override fun onComplete() {

                    }


                })

    }
}
