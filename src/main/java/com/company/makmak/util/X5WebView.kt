package com.company.makmak.util

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * The app's in-page browser (TBS X5 WebView) for layouts: JavaScript and DOM storage on, pages
 * fitted to the width, and links opened in the same view.
 */
class X5WebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    init {
        setWebViewClient(WebViewClient())
        val webSetting = settings
        webSetting.setJavaScriptEnabled(true)
        webSetting.setDomStorageEnabled(true)
        webSetting.setUseWideViewPort(true)
        webSetting.setLoadWithOverviewMode(true)
    }
}
