/*
 * Keeps one token-authenticated WebSocket open and forwards each incoming text frame to the app as
 * a package-scoped broadcast. onCreate builds the client from the stored user info and connects on
 * a worker thread. A Handler loop then runs every HEART_BEAT_RATE: it reconnects a closed client,
 * sends a heartbeat on an open one, or rebuilds a missing one. Bound callers get the service
 * itself through JWebSocketClientBinder and can read client, and onDestroy stops the loop and
 * closes the socket.
 */
package com.company.makmak.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.util.Log

import com.company.makmak.module.bean.Err
import com.company.makmak.module.bean.UserInfo
import com.company.makmak.net.RetrofitClient
import com.company.makmak.util.AppUtils
import com.google.gson.Gson

import java.net.URI

import javax.net.ssl.SSLParameters

import org.java_websocket.handshake.ServerHandshake

class JWebSocketClientService : Service() {

    private val TAG: String = "JWebSocketClientService"
    var client: JWebSocketClient? = null
    private val mBinder = JWebSocketClientBinder()
    /**
     * Created on the thread running onCreate, so heartbeat runs are queued on that thread's
     * looper.
     */
    private val mHandler: Handler = Handler()
    private var uri: URI? = null

    companion object {
        /**
         * 10 * 1000 ms, so the heartbeat check runs every 10 seconds.
         */
        private const val HEART_BEAT_RATE = 10 * 1000L
    }

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    override fun onCreate() {
        super.onCreate()
        initSocketClient()
        // The first check runs 10 seconds after creation, and each run then reposts itself.
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE) //開啟心跳檢測
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacks(heartBeatRunnable)
        // The socket and its threads go with the service.
        client?.close()
    }

    //初始化websocket連接
    private fun initSocketClient() {
        val basicUserInfo = AppUtils().getStringValue("userInfo")
        var userInfo = Gson().fromJson(basicUserInfo, UserInfo::class.java)
        // Without stored user info, fromJson yields null and no client is made; the heartbeat then
        // retries initSocketClient on every tick.
        if (userInfo != null) {
            // The token is passed in the query string of the socket URL.
            client = object : JWebSocketClient(URI("${RetrofitClient.wsBaseUrl}?api_token=${userInfo.api_token}")) {
                // Runs on the socket library's thread; the frame is parsed as Err only so that
                // unparseable frames end in the catch, where a toast replaces the broadcast.
                override fun onMessage(message: String) {
                    try {
                        Log.e("JWebSocketClientService", "收到的消息：" + message)

                        var errorMsg = Gson().fromJson(message, Err::class.java)

                        val frameCode = errorMsg.code
                        if(frameCode != null) {
                            val code = frameCode.toInt()
                        }

                        //將收到的消息發送廣播
                        val intent = Intent()
                        intent.action = "com.company.makmak.servicecallback.content"
                        // setPackage limits delivery to this app, matching the receiver registered
                        // as not exported.
                        intent.setPackage(packageName)
                        intent.putExtra("message", message)
                        sendBroadcast(intent)
                    } catch(e: Exception) {
                        AppUtils().showToast("Json 解釋錯誤")
                    }
                }

                override fun onOpen(handshakedata: ServerHandshake) {
                    super.onOpen(handshakedata)
                    Log.e(TAG, "websocket连接成功")
                }

                override fun onSetSSLParameters(sslParameters: SSLParameters?) {
                    try {
                        // The base SSL parameter handling runs only on Android N and above; on
                        // older versions the parameters are left unchanged.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            super.onSetSSLParameters(sslParameters)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // connect runs after client is assigned, because the worker thread dereferences it.
            connect()
        }
    }

    /***
     * 连接websocket
     */
    private fun connect() {
        object : Thread() {
            override fun run() {
                try {
                    //connectBlocking多出一个等待操作，会先连接再发送，否则未连接发送会报错
                    client!!.connectBlocking()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }.start()
    }

    /**
     * 开启重连
     */
    private fun reconnectWs() {
        // Removes pending heartbeat posts; when called from the heartbeat, the run still reposts
        // itself at its end, so the loop keeps its 10 second pace.
        mHandler.removeCallbacks(heartBeatRunnable)
        object : Thread() {
            override fun run() {
                try {
                    Log.e("JWebSocketClientService", "开启重连")
                    // reconnectBlocking reuses the same client object with its URL and token.
                    client!!.reconnectBlocking()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }.start()
    }

    private val heartBeatRunnable = object : Runnable {
        override fun run() {
            Log.e("JWebSocketClientService", "心跳包检测websocket连接状态")
            if (client != null) {
                if (client!!.isClosed) {
                    reconnectWs()
                } else {
                    try {
                        // A send failure is ignored; a closed socket is picked up by the next
                        // tick's isClosed check.
                        client!!.send("HeartBeat")
                    } catch (e: Exception) {
                    }
                }
            } else {
                //如果client已为空，重新初始化websocket
                client = null
                // Builds a client only if user info has been stored by now.
                initSocketClient()
            }
            //每隔一定的时间，对长连接进行一次心跳检测
            mHandler.postDelayed(this, HEART_BEAT_RATE)
        }
    }

    inner class JWebSocketClientBinder : Binder() {
        /**
         * Returns the enclosing service instance, which works only for callers in the same
         * process.
         */
        val service: JWebSocketClientService
            get() = this@JWebSocketClientService
    }
}
