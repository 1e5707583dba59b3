/*
 * Lets the user edit their profile. On creation it shows a loading state and asks the presenter
 * for the user info, which setUserInfoData fills into the form and caches as JSON under
 * "userInfo". Tapping the avatar requests permissions and opens an image picker; each picked image
 * is compressed with Luban, previewed, and uploaded, and setImageData stores the returned id as
 * the new avatarId. The gender buttons and birthday picker edit userData and the form. Submit
 * validates the three text fields before sending the update, and setUserUpdate closes the screen
 * once it succeeds.
 */
package com.company.makmak.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.Glide
import com.company.makmak.R
import com.company.makmak.module.bean.FileUpload
import com.company.makmak.module.bean.UserBean
import com.company.makmak.module.bean.UserInfo
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.util.ChoiceImageUtils
import com.company.makmak.util.DateUtil
import com.company.makmak.util.FileUtil
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.mine_info_editor_view.*
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class IMineInfoActivity : MvpActivity<IMineInfoView, IMineInfoPresenter<IMineInfoView>>(), IMineInfoView {

    /**
     * Null until setUserInfoData runs. While it is null, setGender skips writing to it and submit
     * passes a null avatarId and gender.
     */
    var userData: UserInfo? = null
    var image: File? = null

    override fun createPresenter(): IMineInfoPresenter<IMineInfoView> {
        return IMineInfoPresenter(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ChoiceImageUtils.choiceImage starts the picker with this request code when the avatar is
        // tapped.
        if (requestCode == ChoiceImageUtils.REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            // Each returned item gets its own compress-and-upload run, so if several come back,
            // the last upload to answer decides avatarId.
            val list = Matisse.obtainResult(data)
            for (uri in list) {
                val fileByUri = FileUtil.getFileByUri(uri, this)
                // Luban passes files under 100 KB through without compressing them.
                Luban.with(this)
                        .load(fileByUri)
                        .ignoreBy(100)
                        // GIF files are left uncompressed
                        .filter { path ->
                            !TextUtils.isEmpty(path) && !path.toLowerCase(Locale.ROOT).endsWith(".gif")
                        }
                        .setCompressListener(object : OnCompressListener {
                            override fun onStart() {
                            }

                            // Receives the compressed file, or the original when it was filtered
                            // out or under the threshold. The preview is set right away, before
                            // the upload responds.
                            override fun onSuccess(file: File) {
                                val files = ArrayList<File>()
                                files.add(file)
                                Glide.with(this@IMineInfoActivity).load(file).into(header_image_View)
                                // uploadImage takes a list, so the single file is wrapped in one.
                                mPresenter!!.uploadImage(files)
                            }

                            override fun onError(e: Throwable) {
                            }
                        }).launch()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_info_editor_view)

        AppUtils().requestCamera(this)
        nav_text_view.text = resources.getString(R.string.mine_info_nav_text)
        nav_back_view.setOnClickListener {
            finish()
        }
        // The loading view stays until setUserInfoData calls showContent.
        status_view.showLoading()
        header_image_View.setOnClickListener {
            // requestEachCombined emits one combined Permission for all three, granted only if
            // each one is granted. shouldShowRequestPermissionRationale is true when a denied one
            // may still be asked again; otherwise prompting is blocked, and a different message is
            // shown.
            RxPermissions(this)
                    .requestEachCombined(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { permission: Permission ->
                        if (permission.granted) {
                            ChoiceImageUtils.choiceImage(this, 1)
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            AppUtils().showToast(resources.getString(R.string.permission_refuse))
                        } else {
                            AppUtils().showToast(resources.getString(R.string.permission_reset))
                        }
                    }
        }

        sex_button1.setOnClickListener {
            setGender("1")
        }
        sex_button2.setOnClickListener {
            setGender("2")
        }

        birthday_edit_view.setOnClickListener {
            val startDate = Calendar.getInstance()
            // Calendar months are zero-based and day 0 rolls back a day, so set(1920, 1, 0) is
            // normalized to 31 January 1920 as the earliest selectable date.
            startDate.set(1920, 1, 0, 0, 0, 0)
            // The picked date is written to the field through DateUtil.formatDate, and that text
            // is what submit sends as the birthday.
            val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date: Date, view: View ->
                birthday_edit_view.text = DateUtil.formatDate(date)
            })
                    .setRangDate(startDate, Calendar.getInstance())
                    .build()
            // Opens on today, which is the upper end of the allowed range.
            pvTime.setDate(Calendar.getInstance())
            pvTime.show()
        }

        submit_button_view.setOnClickListener {
            val name = nickname_edit_view.text.toString()
            val birthday = birthday_edit_view.text.toString()
            val intro = introduction_edit_view.text.toString()
            // Checks run in the order name, birthday, intro. The first empty one shows its toast
            // and stops the handler, so nothing is sent until all three are filled.
            if (name.isEmpty()) {
                AppUtils().showToast("請輸入暱稱")
                return@setOnClickListener
            }
            if (birthday.isEmpty()) {
                AppUtils().showToast("請選擇出生日期")
                return@setOnClickListener
            }
            if (intro.isEmpty()) {
                AppUtils().showToast("請輸入簡介")
                return@setOnClickListener
            }
            // avatarId and gender come from userData, as updated by setImageData and setGender.
            mPresenter!!.getUserUpdate(userData?.avatarId, name, intro, birthday, userData?.gender)
        }

        // Requested last, after all listeners are set; the reply arrives in setUserInfoData.
        mPresenter!!.getUserInfo()
    }

    /**
     * Gender "1" selects the first button, and any other non-null value, such as "2", selects the
     * second. A null gender is shown as the first button but is not written into userData.
     */
    private fun setGender(gender: String?) {
        if (userData != null && gender != null) {
            userData!!.gender = gender
        }
        if (gender == "1") {
            sex_button1.setImageResource(R.mipmap.user_info_sel)
            sex_button2.setImageResource(R.mipmap.user_info_nosel)
        } else if (gender == null) {
            sex_button1.setImageResource(R.mipmap.user_info_sel)
            sex_button2.setImageResource(R.mipmap.user_info_nosel)
        } else {
            sex_button1.setImageResource(R.mipmap.user_info_nosel)
            sex_button2.setImageResource(R.mipmap.user_info_sel)
        }
    }

    override fun setUserInfoData(bean: UserBean) {
        status_view.showContent()
        // bean.data must be non-null here. The cached JSON is a snapshot taken now, so later edits
        // to userData do not change it.
        userData = bean.data!!.userInfo
        AppUtils().setStringValue("userInfo",Gson().toJson(userData))
        Glide.with(this).load(bean.data.userInfo.avatarUrl).into(header_image_View)
        nickname_edit_view.setText(bean.data.userInfo.nickname)
        setGender(bean.data.userInfo.gender)
        birthday_edit_view.text = bean.data?.userInfo?.info?.birthday
        // An empty introduction shows a placeholder hint rather than text, so the field stays
        // empty and submit will ask for one.
        if (bean.data.userInfo.introduction.isEmpty()) {
            introduction_edit_view.hint = "暫無簡介"
        } else {
            introduction_edit_view.setText(bean.data.userInfo.introduction)
        }
    }

    override fun setImageData(bean: FileUpload) {
        // Expects at least one entry in bean.data and an already loaded userData; only the first
        // entry's id is used.
        userData!!.avatarId = bean.data[0].id
    }

    /**
     * Called after a successful update. Closing returns to the previous screen.
     */
    override fun setUserUpdate() {
        finish()
    }
}
