/*
 * Loads, uploads and updates the signed-in user's profile for an IMineInfoView. Each call goes
 * through a lazily created MineTask, and its Rcb callback forwards the result to the view. Only
 * getUserInfo handles failure visibly: it switches the activity's status view to its no-network
 * state and adds a retry hook. The other two methods drop errors.
 */
package com.company.makmak.ui.mine

import android.view.View
import com.company.makmak.R
import com.company.makmak.module.MineTask
import com.company.makmak.module.bean.FileUpload
import com.company.makmak.module.bean.UserBean
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.util.AppUtils
import com.company.makmak.widget.MultipleStatusView
import java.io.File

class IMineInfoPresenter<V : MvpView> constructor(view: IMineInfoView) : MvpBasePresenter<V>() {
    var mView: IMineInfoView? = view

    private val mineTask by lazy { MineTask() }

    override fun start() {
        super.start()
    }

    /**
     * Returns without any request when getLoginStateNoLogin is false. On failure, mView must be an
     * IMineInfoActivity or the cast throws. Each retry shows loading and calls this method again,
     * so a repeated failure installs a fresh listener and shows no-network again.
     */
    fun getUserInfo() {
        if (!AppUtils().getLoginStateNoLogin()) {
            return;
        }
        mineTask.getUserDetail(object : Rcb<UserBean> {
            override fun onNext(t: UserBean) {
                mView!!.setUserInfoData(t)

            }

            override fun onError(msg: String) {
                var activity = mView as IMineInfoActivity
                var mStatusLayoutManager = activity.findViewById<MultipleStatusView>(R.id.status_view)
                mStatusLayoutManager.setOnRetryClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mStatusLayoutManager.showLoading()
                        getUserInfo()
                    }

                })
                mStatusLayoutManager.showNoNetwork()
            }
        })
    }

    fun uploadImage(images: ArrayList<File>){
        mineTask.uploadImage(object :Rcb<FileUpload>{
            override fun onNext(t: FileUpload) {
                mView!!.setImageData(t)
            }

            override fun onError(msg: String) {
            }
        },images)
    }

    /**
     * Every field defaults to null, so callers name only the fields they change; all five are
     * passed to MineTask in this order.
     */
    fun getUserUpdate(image_id:Int? = null,nickname:String? = null,introduction:String? = null,birthday:String? = null,gender:String? = null){
        mineTask.getUserUpdate(object :Rcb<EmptyBean>{
            override fun onNext(t: EmptyBean) {
                mView!!.setUserUpdate()
            }

            override fun onError(msg: String) {
            }

        },image_id,nickname,introduction,birthday,gender)
    }


}
