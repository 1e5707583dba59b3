/*
 * Phone-number login screen. onCreate wires the views: the area picker sets areaCode, the code
 * button asks LoginPresenter for an SMS, and the login button sends phone and password. The
 * presenter answers through setSmsData, which starts the countdown runnable built in onCreate, and
 * through setLoginData, which binds the chat service and closes the screen. The agreement text is
 * turned into two clickable links.
 */
package com.company.makmak.ui.login

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.company.makmak.MyApp
import com.company.makmak.R
import com.company.makmak.module.bean.UserBean
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.util.AppUtils

/**
 * 登录
 */
class LoginActivity : MvpActivity<ILoginView, LoginPresenter<ILoginView>>(), ILoginView {

    override fun createPresenter(): LoginPresenter<ILoginView> {
        return LoginPresenter(this)
    }

    /**
     * Countdown tick, created in onCreate and posted by setSmsData; it reposts itself through this
     * field, so it must be set before any SMS reply arrives.
     */
    private var mRunnable: Runnable? = null;

    /**
     * Each entry is a dial code and a region label joined by |; showArea keeps only the part
     * before the bar, and the first entry matches the default areaCode.
     */
    private val codeListData = arrayOf("+86|內陸", "+852|香港", "+853|澳門", "+886|台灣")

    private var areaCode: String = "+86";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_fragment)

        //請求存儲權限
        AppUtils().requestExternalStorage(this);

        val navTextView = findViewById<TextView>(R.id.nav_text_view);
        navTextView.text = "賬號登錄"

        val navBackView = findViewById<ImageView>(R.id.nav_back_view)
        navBackView.setOnClickListener {
            finish();
        }

        //獲取區號
        val adcodeView = findViewById<TextView>(R.id.adcode_txt_view)
        adcodeView.setOnClickListener {
            showArea()
        }

        //獲取驗證碼
        val codeView = findViewById<TextView>(R.id.code_txt_view)
        codeView.setOnClickListener {
            val phoneInput = findViewById<EditText>(R.id.phone_edit_view)
            val phone = phoneInput.text.toString();
            if (phone.isEmpty()) {
                AppUtils().showToast("請完善輸入手機號")
                return@setOnClickListener
            }
            mPresenter?.getSms(phone, areaCode)
        }

        //登錄
        val loginButtonView = findViewById<Button>(R.id.login_button_view)
        loginButtonView.setOnClickListener {
            val phoneInput = findViewById<EditText>(R.id.phone_edit_view)
            val phone = phoneInput.text.toString();
            val passwordInput = findViewById<EditText>(R.id.password_txt_view)
            val password = passwordInput.text.toString();
            if (phone.isEmpty() || password.isEmpty()) {
                AppUtils().showToast("請完善登錄信息")
                return@setOnClickListener
            }
            // Both fields must be non-empty, and the loading indicator is shown before the request
            // goes out.
            AppUtils().showLoading(this)
            mPresenter!!.getLogin(phone, password)
        }

        // 驗證碼倒計時，每秒更新一次
        mRunnable = object : Runnable {

            // Seconds left. Each run lowers it first, so the first tick shows 59s and the sixtieth
            // run reaches 0; that run restores the button and resets to 60 without reposting, so
            // the next SMS reply starts a fresh count.
            var i = 60
            override fun run() {
                i--
                if (i == 0) {
                    findViewById<TextView>(R.id.code_txt_view).isClickable = true

                    findViewById<TextView>(R.id.code_txt_view).setTextColor(Color.parseColor("#000000"))

                    findViewById<TextView>(R.id.code_txt_view).text = resources.getString(R.string.login_code_text)

                    i = 60
                    return
                }

                if (i < 60) {
                    findViewById<TextView>(R.id.code_txt_view).setTextColor(Color.parseColor("#565656"))
                }
                findViewById<TextView>(R.id.code_txt_view).text = "${i}s"
                // Reposting the same runnable on its own view gives one tick per second until i
                // reaches 0.
                findViewById<TextView>(R.id.code_txt_view).postDelayed(mRunnable, 1000)
            }
        }

        val registerTxtView = findViewById<TextView>(R.id.registered_txt_view)
        registerTxtView.setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            startActivity(intent)
        }

        //用戶協議點擊事件
        val agreementText = this.window.findViewById<TextView>(R.id.agreement_txt_view)

        val agreementSpannable = SpannableStringBuilder()

        agreementSpannable.append(agreementText.text)

        // The first link runs ten characters from the first 《, so the agreement text in the layout
        // must keep that bracketed title at that length.
        var start = agreementText.text.indexOf("《")

        agreementSpannable.setSpan(object : ClickableSpan() {
            override fun onClick(p0: View) {
                AppUtils().userAgreement(this@LoginActivity)
            }
        }, start, start + 10, 0)

        // The second link starts at the last 《, covers six characters and opens the privacy
        // agreement.
        start = agreementText.text.lastIndexOf("《")

        agreementSpannable.setSpan(object : ClickableSpan() {
            override fun onClick(p0: View) {
                AppUtils().privacyAgreement(this@LoginActivity)
            }
        }, start, start + 6, 0)

        // LinkMovementMethod lets taps reach the ClickableSpans, and setting the text as SPANNABLE
        // keeps the spans.
        agreementText.movementMethod = LinkMovementMethod.getInstance()
        agreementText.setText(agreementSpannable, TextView.BufferType.SPANNABLE)
    }

    private fun showArea() {
        val alertDialog = AlertDialog.Builder(this)
            .setTitle("請選擇區域")
            .setItems(codeListData) { dialog, which ->
                val valueArea = codeListData[which]
                // For "+852|香港" the split gives "+852" and "香港", so areaCode becomes "+852" and
                // the code text shows it.
                val valueListArea = valueArea.split("|")
                areaCode = valueListArea[0]
                val codeView = findViewById<LinearLayout>(R.id.codeView)
                // After any choice the codeView layout is hidden with INVISIBLE, so it still keeps
                // its space.
                codeView.visibility = View.INVISIBLE
                val adcodeView = findViewById<TextView>(R.id.adcode_txt_view)
                adcodeView.text = areaCode
            }
            .create()
        alertDialog.show()
    }

    override fun setLoginData(bean: UserBean) {
        // Called after LoginPresenter has saved the token and user info; the screen then closes.
        MyApp.instance!!.bindChatService()

        finish()
    }

    /**
     * 获得验证码接口
     */
    override fun setSmsData() {
        // Starts the countdown. The first tick arrives after one second; the button takes no taps
        // until the countdown ends.
        findViewById<TextView>(R.id.code_txt_view).isClickable = false
        findViewById<TextView>(R.id.code_txt_view).postDelayed(mRunnable, 1000)
        AppUtils().showToast("請留意手機短信")
    }

}
