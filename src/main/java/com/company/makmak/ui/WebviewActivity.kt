/*
 * Displays one web page, whose address comes from the launching intent's "url" extra, in an
 * X5WebView. onCreate loads that page and, when the view exposes an X5 extension, passes video
 * playback settings through it. Back presses step through the page history before closing, and
 * onDestroy blanks the view.
 */
package com.company.makmak.ui

import android.os.Bundle
import android.util.Log
import com.company.makmak.R
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.chat.ChatPresenter
import com.company.makmak.ui.order.EmptyView
import com.company.makmak.util.X5WebView

class WebviewActivity : MvpActivity<EmptyView, ChatPresenter<EmptyView>>(), EmptyView {
    /**
     * Looked up by id on each read, so it only resolves after setContentView in onCreate.
     */
    private val webview: X5WebView
        get() = findViewById(R.id.webview)

    override fun createPresenter(): ChatPresenter<EmptyView> = ChatPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        // The intent must carry extras or this throws. A missing "url" key loads the text "null",
        // since toString on a null value gives that.
        val bundle = intent.extras!!
        webview.loadUrl(bundle.get("url").toString())

        if (webview.x5WebViewExtension != null) {
            val data = Bundle()

            data.putBoolean("standardFullScreen", false)// true表示标准全屏，false表示X5全屏；不设置默认false，

            data.putBoolean("supportLiteWnd", false)// false：关闭小窗；true：开启小窗；不设置默认true，

            data.putInt("DefaultVideoScreen", 1)// 1：以页面内开始播放，2：以全屏开始播放；不设置默认：1

            webview.x5WebViewExtension.invokeMiscMethod("setVideoParams", data)
        }

        Log.e("X5WebView", "如果这个值不是null，说明现在用的是X5内核，wv.getX5WebViewExtension() = : " + webview.x5WebViewExtension)

    }

    /**
     * 网页可后退时先后退，否则关闭页面
     */
    override fun onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 关闭页面时清空网页内容
     */
    override fun onDestroy() {
        // Only when the page closes: a user who leaves it and comes back finds it and its history
        // as they were.
        webview.loadUrl("about:blank")
       webview.loadDataWithBaseURL( null , "", "text/html", "utf-8", null);
        super.onDestroy()
    }

}
