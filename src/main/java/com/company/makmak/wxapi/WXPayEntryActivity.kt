/*
 * Receives WeChat pay results through the Open SDK, whose handleIntent calls back onResp. It opens
 * the success screen only on ERR_OK and closes itself after any response.
 */
package com.company.makmak.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.company.makmak.util.AppUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果回调：支付成功跳转支付成功页面
 */
class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    /**
     * Lazy, so the API object is created on the first handleIntent call, once the activity exists.
     */
    private val api by lazy { WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the latest delivery before it is handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp?.errCode == BaseResp.ErrCode.ERR_OK) {
            AppUtils().jumpSuccessPay(this)
        }
        // Also closes on cancel, on failure or on a null response, without any message.
        finish()
    }
}
