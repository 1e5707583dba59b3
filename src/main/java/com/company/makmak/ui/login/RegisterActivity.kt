/*
 * Runs the phone sign-up screen: the user picks an area code, requests an SMS code and submits
 * phone, code and password through RegisterPresenter. The presenter calls back setSmsData to start
 * a 60-second countdown on the code button, and calls setRegisterData once the account exists.
 * Both taps read areaCode, which keeps its plus sign for display and drops it before each request.
 */
package com.company.makmak.ui.login

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle

import com.company.makmak.MyApp
import com.company.makmak.R
import com.company.makmak.module.bean.UserBean
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.util.AppUtils
import kotlinx.android.synthetic.main.register_fragment.*

class RegisterActivity : MvpActivity<RegisterView, RegisterPresenter<RegisterView>>(), RegisterView {

    // The presenter keeps this activity as its view, so its success callbacks land on setSmsData
    // and setRegisterData.
    override fun createPresenter(): RegisterPresenter<RegisterView> {

        return RegisterPresenter(this)
    }

    // Set in onCreate; setSmsData posts it, and it reposts itself every second until its counter
    // reaches zero.
    private var mRunnable: Runnable? = null
    // Each entry is a dialing prefix and a region label joined by a bar; the dialog shows the
    // whole string, and showArea keeps only the part before the bar.
    private val codeListData = arrayOf("+86|內陸", "+852|香港", "+853|澳門", "+886|台灣")
    // Shown with the plus sign; requests send it stripped, so "+852" goes out as "852".
    private var areaCode = "+86"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //注册
        setContentView(R.layout.register_fragment)
        nav_text_view.text = "賬號註冊"
        nav_back_view.setOnClickListener { finish() }
        areaCode_txt_view.setOnClickListener { showArea() }
        register_code_txt_view.setOnClickListener {
            val phone = register_phone_edit_view.text.toString()
            if(phone.isEmpty()){
                AppUtils().showToast("請輸入手機號")
                return@setOnClickListener
            }
            // Only an empty phone is rejected here; the countdown does not start on this tap but
            // waits for the presenter's success callback.
            mPresenter?.getSms(phone, areaCode.replace("+",""))
        }
        register_button_view.setOnClickListener {
            val phone = register_phone_edit_view.text.toString()
            val code = code_txtContent_view.text.toString()
            val password = register_password_txt_view.text.toString()
            // The code field is not checked here, and the single password field fills both the
            // password and the confirmation arguments.
            if (phone.isNotEmpty() && password.isNotEmpty()) {
                mPresenter!!.getRegister(areaCode.replace("+",""),code,phone,password,password)
            }else{
                AppUtils().showToast("請完善登錄信息")
            }
        }
        // 驗證碼倒計時，每秒刷新一次
        mRunnable = object : Runnable {
            // On the first tick i drops to 59 and the button shows "59s"; on the 60th tick i
            // reaches 0, the button is restored and i returns to 60, ready for the next request.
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
        // The countdown starts only after the server accepts the SMS request, with its first tick
        // one second later; the button takes no taps until it ends.
        register_code_txt_view.isClickable = false
        register_code_txt_view.postDelayed(mRunnable, 1000)
    }

    override fun setRegisterData(bean: UserBean) {
        // Called after the presenter has stored the token and user info.
        MyApp.instance.bindChatService()
        PopActivityCollector.back(2)
    }

    //选择区号
    private fun showArea() {
        // Picking "+853|澳門" splits into "+853" and the label, so both the area code and its label
        // become "+853"; dismissing the dialog keeps the previous code.
        val dialog = AlertDialog.Builder(this).setTitle("請選擇區域").setItems(codeListData) { _, which ->
            val item = codeListData[which]
            var items = item.split("|")
            areaCode = items[0]
            areaCode_txt_view.text = areaCode
        }.create()
        dialog.show()
    }


}
