/*
 * Builds the settings screen, giving each row a click handler that logs out, opens password reset,
 * clears the image disk cache, opens web pages or agreements, or opens the dialer. createUI runs
 * once from onCreate after the layout is set, since every handler is found by id in that layout.
 * The cache-size label is filled at start and again after each clear. The password row is hidden
 * for a stored user with no phone number.
 */
package com.company.makmak.ui.mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.company.makmak.R
import com.company.makmak.adapter.ArticleListAdapter
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.MainActivity
import com.company.makmak.ui.WebviewActivity
import com.company.makmak.ui.login.ResetPasswordActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.util.GlideCacheUtil

class IMineSetActivity : MvpActivity<IMineSetView, IMineSetPresenter<IMineSetView>>(), IMineSetView{

    private var articleAdapter : ArticleListAdapter? = null

    override fun createPresenter(): IMineSetPresenter<IMineSetView> {
        return IMineSetPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_set_view)
        AppUtils().requestCall(this)
        createUI()
    }

    private fun createUI(){
        val navTextView = findViewById<TextView>(R.id.nav_text_view)
        navTextView.text = this.getResources().getString(R.string.mine_menu_set_text)
        // top back
        findViewById<ImageView>(R.id.nav_back_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // 版本
        val versionTv =  findViewById<TextView>(R.id.versionName_view)
        // Shows versionName read from the installed package's own info, requested with no flags.
        versionTv.text = packageManager.getPackageInfo(packageName, 0).versionName
        // log out
        findViewById<LinearLayout>(R.id.out_botton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Clears the login first, then closes this screen and calls showHome on the
                // running MainActivity. MainActivity.instancet must be set, or the non-null
                // assertion throws.
                AppUtils().loginOut()
                finish()
                MainActivity.instancet!!.showHome()
            }
        })
        // resetPassword
        findViewById<LinearLayout>(R.id.resetPassword).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var mIntent = Intent(this@IMineSetActivity,ResetPasswordActivity::class.java)
                startActivity(mIntent)
            }
        })
        // clear cache
        findViewById<LinearLayout>(R.id.cache_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The label is recomputed right after clearing, so it shows the size the query
                // finds at that moment.
                GlideCacheUtil().clearImageDiskCache(this@IMineSetActivity)
                setCacheSize()
            }
        })
        // about
        findViewById<LinearLayout>(R.id.about_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var mIntent = Intent(this@IMineSetActivity,WebviewActivity::class.java)
                // The page address is passed under the "url" extra for WebviewActivity to load.
                mIntent.putExtra("url","http://app.example/zc")
                startActivity(mIntent)
            }
        })
        // service phone
        findViewById<LinearLayout>(R.id.service_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in and needs no
                    // call permission. Any exception, such as no app able to handle the intent, is
                    // caught and ignored, so the tap then does nothing.
                    callPhone("10000000000")
                }catch (e : Exception){

                }
            }
        })
        // privacy agreement
        findViewById<LinearLayout>(R.id.privacy_agreement_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils().privacyAgreement(this@IMineSetActivity)
            }
        })
        // user agreement
        findViewById<LinearLayout>(R.id.user_agreement_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils().userAgreement(this@IMineSetActivity)
            }
        })

        setCacheSize()

        // With no stored user the row stays visible; an empty phone string hides the
        // reset-password row.
        AppUtils().getUserInfo()?.let {
            if (it.phone.length==0){
                var resetView = findViewById<LinearLayout>(R.id.resetPassword)
                resetView.visibility = View.GONE
            }
        }
    }

    private fun callPhoneDirectly(phoneNum: String) {
        val intent = Intent(Intent.ACTION_CALL)
        val data:Uri = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }

    private fun callPhone(phoneNum: String) {
        val callIntent : Intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        callIntent.data = data
        startActivity(callIntent)
    }

    private fun setCacheSize(){
        // If getInstance returns null, the size is null and the label is set to empty text.
        val cacheSize = GlideCacheUtil().getInstance()?.getCacheSize(this@IMineSetActivity)
        val cacheSizeTextView = findViewById<TextView>(R.id.cacheSize_text)
        cacheSizeTextView.text = cacheSize
    }

}
