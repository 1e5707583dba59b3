/*
 * Runs the password reset screen on the registration layout, with a new title and a relabelled
 * button. The phone comes from locally stored user info and cannot be edited. The user picks an
 * area code, requests an SMS code, then submits the code and new password as a map through
 * ResetPasswordPresenter. The presenter's callbacks either start the 60-second code countdown or
 * close the screen on success. Both taps read areaCode and strip its plus sign before sending.
 */
package com.company.makmak.ui.login

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle

import com.company.makmak.R
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.util.AppUtils
import kotlinx.android.synthetic.main.register_fragment.*

class ResetPasswordActivity : MvpActivity<ResetPasswordView, ResetPasswordPresenter<ResetPasswordView>>(), ResetPasswordView {

    // The presenter holds this activity as its view for setSmsData and setAccountResetPassword.
    override fun createPresenter(): ResetPasswordPresenter<ResetPasswordView> {

        return ResetPasswordPresenter(this)
    }

    private var mRunnable: Runnable? = null
    private val codeListData = arrayOf("+86|內陸", "+852|香港", "+853|澳門", "+886|台灣")
    // Shown with the plus sign; sent without it, so "+886" becomes "886".
    private var areaCode = "+86"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //注册
        setContentView(R.layout.register_fragment)
        nav_text_view.text = "重置密碼"
        nav_back_view.setOnClickListener { finish() }
        //获取本地用户信息
        val userInfo = AppUtils().getUserInfo()
        // The field is locked either way; with no stored user info it stays empty, and every code
        // request then stops at the empty-phone toast below.
        register_phone_edit_view.isEnabled = false
        if (userInfo != null){
            register_phone_edit_view.setText(userInfo.phone)
        }
        areaCode_txt_view.setOnClickListener { showArea() }
        register_code_txt_view.setOnClickListener {
            val phone = register_phone_edit_view.text.toString()
            if(phone.isEmpty()){
                AppUtils().showToast("請輸入手機號")
                return@setOnClickListener
            }
            // The countdown waits for the presenter's success callback rather than starting on
            // this tap.
            mPresenter?.getSms(phone, areaCode.replace("+",""))
        }
        register_button_view.text = "確定"
        register_button_view.setOnClickListener {
            val phone = register_phone_edit_view.text.toString()
            val code = code_txtContent_view.text.toString()
            val password = register_password_txt_view.text.toString()
            if (phone.isNotEmpty() && password.isNotEmpty()) {
                // Keys are the request's parameter names; the one password field fills both
                // password and confirmation, and the code is sent even when empty.
                val postParams = mapOf(
                        "mobile" to "3",
                        "areaCode" to areaCode.replace("+",""),
                        "verificationCode" to code,
                        "phone" to phone,
                        "password" to password,
                        "password_confirmation" to password
                )
                mPresenter!!.getAccountResetPassword(postParams)
            }else{
                AppUtils().showToast("請完善信息")
            }
        }
        // 驗證碼倒計時，每秒刷新一次
        mRunnable = object : Runnable {
            // Counts 59 down to 1 on the button, one tick a second; when it reaches 0 it
            // re-enables the button and resets to 60 for the next request.
            var i = 60
            override fun run() {
                i--
                if (i == 0) {
                    register_code_txt_view.isClickable = true
                    register_code_txt_view.setTextColor(Color.parseColor("#000000"))
                    register_code_txt_view.text = resources.getString(R.string.login_code_text)
                    i = 60
                } else {
                    if (i < 60) register_code_txt_view.setTextColor(Color.parseColor("#565656"))
                    register_code_txt_view.text = "${i}s"
                    register_code_txt_view.postDelayed(mRunnable, 1000)
                }
            }
        }
    }
    //短信验证码
    override fun setSmsData() {
        // Starts the countdown only once the SMS request has succeeded; the button takes no taps
        // until it ends.
        register_code_txt_view.isClickable = false
        register_code_txt_view.postDelayed(mRunnable, 1000)
    }
    //设置成功
    override fun setAccountResetPassword() {
        // On failure the presenter only prints the message, so the screen stays open.
        finish()
    }

    //选择区号
    private fun showArea() {
        // Picking "+852|香港" keeps "+852" for both the label and later requests.
        val dialog = AlertDialog.Builder(this).setTitle("請選擇區域").setItems(codeListData) { _, which ->
            val item = codeListData[which]
            var items = item.split("|")
            areaCode = items[0]
            areaCode_txt_view.text = areaCode
        }.create()
        dialog.show()
    }

}
