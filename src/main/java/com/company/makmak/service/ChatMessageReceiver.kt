/*
 * Turns socket frames rebroadcast by JWebSocketClientService into chat updates, and also drives
 * that service's lifecycle for a caller. onReceive decodes the "message" extra, toasts any server
 * msg, then branches on whether the payload is an object or an array and on the code. An open chat
 * with the matching peer gets live messages or SENT acknowledgements, while other single messages
 * and 201 batches are stored through AppUtils.saveChat. doRegisterReceiver,
 * startJWebSClientService and bindService should all run on the same instance before
 * unRegisterReceiver, which undoes all three using the fields they set.
 */
package com.company.makmak.service

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.company.makmak.MyApp
import com.company.makmak.R
import com.company.makmak.module.chat.ReceiveMsg
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.ui.MainActivity
import com.company.makmak.ui.chat.ChatActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.util.AppUtils
import com.google.gson.Gson
import com.google.gson.JsonParser

class ChatMessageReceiver: BroadcastReceiver() {

    val TAG = "ChatMessageReceiver"

    /**
     * Holds the separate instance registered by doRegisterReceiver, so unRegisterReceiver can pass
     * that exact object back.
     */
    private var chatMessageReceiver: ChatMessageReceiver? = null

    /**
     * Copied from the bound service in onServiceConnected and null until the binding completes.
     */
    var client: JWebSocketClient? = null

    private var binder: JWebSocketClientService.JWebSocketClientBinder? = null

    private var jWebSClientService: JWebSocketClientService? = null

    /**
     * Set by startJWebSClientService and reused by unRegisterReceiver to stop the same service.
     */
    private var intent : Intent? = null

    /**
     * Gson throws when the text is not JSON or when asJsonObject is called on another element
     * type, so any exception means false: "{}" gives true and "[1]" gives false.
     */
    private fun isJsonObject(content: String): Boolean {
        try {
            val jsonElement = JsonParser().parse(content)
            jsonElement.asJsonObject
        } catch (e: Exception) {
            return false
        }

        return true
    }

    /**
     * Same scheme as isJsonObject but for arrays, so "[1]" gives true and "{}" gives false.
     */
    fun isJsonArray(content: String): Boolean {
        try {
            val jsonElement = JsonParser().parse(content)
            jsonElement.asJsonArray
        } catch (e: Exception) {
            return false
        }

        return true
    }

    override fun onReceive(context: Context?, intent: Intent) {
        var message = intent.getStringExtra("message")
        // The frame is read loosely as an envelope of code, msg and data; data is serialised again
        // below and parsed into the specific type.
        var data = Gson().fromJson(message, EmptyBean::class.java)

        // 彈出服務器返回之错誤訊息
        if(data.msg != null && data.code != 401) {
            AppUtils().showToast(data.msg!!)
        }

        // 轉成 JSON 字串
        var str = JSON.toJSONString(data.data)

        // 判断是否為 JsonObject
        if (isJsonObject(str)) {

            var parsed = JsonParser().parse(JSON.toJSONString(data.data))
            var json = parsed.asJsonObject
            // JsonElement to Bean
            var rcvMsg: ReceiveMsg = Gson().fromJson(json, ReceiveMsg::class.java)

            // 開著對話框
            if (PopActivityCollector.activities.contains(ChatActivity.instancet as android.app.Activity?)) {
                // The message belongs to the open conversation when either the recipient or the
                // sender equals the chat's peer id, so both directions of that conversation match.
                if (rcvMsg.receive_user_id == ChatActivity.instancet!!.receive_user_id || (rcvMsg.user.user_id == ChatActivity.instancet!!.receive_user_id)) {
                    // Code 200 is a new message, shown directly in the open chat.
                    if(data.code == 200) {
                        ChatActivity.instancet!!.sendMsg(rcvMsg)
                    } else if(data.code == 1) {
                        try {
                            // index is advanced once per element, so it always equals the position
                            // of it; a match on the second element updates list[1].
                            var index: Int = 0
                            ChatActivity.instancet!!.list.forEach {
                                if (it.randomId == rcvMsg.randomId) {
                                    // 單引號轉義，避免破壞查詢條件
                                    var dataBean =
                                        MyApp.getInstance().dataDao.queryOne(" WHERE RANDOM_ID = '" + rcvMsg.randomId?.replace("'", "''") + "' AND RECEIVE_USER_ID = " + (rcvMsg.receive_user_id) + " order by _id desc")

                                    // When no stored row is found the database is left untouched,
                                    // but the list item is still flagged.
                                    if (dataBean != null) {
                                        dataBean.sentStatus = "SENT"
                                        MyApp.getInstance().dataDao.update(dataBean)
                                    }

                                    ChatActivity.instancet!!.list.get(index).sentStatus = "SENT"
                                    (ChatActivity.instancet!!.findViewById<View>(R.id.rv_chat_list) as RecyclerView).adapter?.notifyDataSetChanged()
                                }
                                index++
                            }
                        } catch (e: Exception) {
                            // Any failure during the acknowledgement is only logged, and the
                            // remaining items are not checked.
                            Log.e("ChatMessageReceiver", e.toString())
                        }
                    }
                } else {
                    // A message for another conversation while a chat is open is stored under the
                    // sender's id instead of being shown.
                    if(data.code == 200) {
                        AppUtils().saveChat(rcvMsg, rcvMsg.user.user_id)

                        // 手動更新訊息列表
                        if (MainActivity.instancet != null && MainActivity.instancet!!.messageFragment != null) {
                            // The message list screen rereads from the database to show the saved
                            // message; this is skipped if MainActivity or its fragment is absent.
                            MainActivity.instancet!!.messageFragment!!.dbSelect()
                        }
                    }
                }
            } else {
                // With no chat screen open, only code 200 messages are saved and acknowledgements
                // are dropped.
                if(data.code == 200) {
                    AppUtils().saveChat(rcvMsg, rcvMsg.user.user_id)

                    // 手動更新訊息列表
                    if (MainActivity.instancet != null && MainActivity.instancet!!.messageFragment != null) {
                        MainActivity.instancet!!.messageFragment!!.dbSelect()
                    }
                }
            }
        } else if (isJsonArray(JSON.toJSONString(data.data))) {

            var parsed = JsonParser().parse(JSON.toJSONString(data.data))
            var jsonArray = parsed.asJsonArray
            // Code 201 carries a batch; an array payload with any other code is ignored.
            if (data.code == 201) {
                var rcvMsg: ReceiveMsg
                for (element in jsonArray) {
                    // jsonArray to Bean
                    rcvMsg = Gson().fromJson(element, ReceiveMsg::class.java)
                    // receive_user_id is cleared on each item before saving, and each item is
                    // filed under its sender's id.
                    rcvMsg.receive_user_id = null
                    AppUtils().saveChat(rcvMsg, rcvMsg.user.user_id)
                }
            }
        }

    }

    fun doRegisterReceiver(context: Context) {
        try {
            // Registers a new instance, not this one.
            chatMessageReceiver =  ChatMessageReceiver()
            val filter = IntentFilter("com.company.makmak.servicecallback.content")
            // Not exported, so only broadcasts from inside the app, like the service's
            // package-scoped sends, reach it; the action must match the one the service sets.
            ContextCompat.registerReceiver(context, chatMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch(e: Exception) {
            Log.e("ChatMessageReceiver", e.message.toString())
        }
    }

    fun unRegisterReceiver(context: Context) {
        // unregisterReceiver throws for a receiver that was never registered, so
        // doRegisterReceiver must have run first.
        context.unregisterReceiver(chatMessageReceiver)
        // bindService bound through the application context, so it is unbound there too.
        context.applicationContext.unbindService(serviceConnection);
        // Stops the service started by startJWebSClientService through the saved intent.
        context.stopService(intent);
    }

    fun startJWebSClientService(context: Context) {
        intent = Intent(context, JWebSocketClientService::class.java)
        // Started on the application context so the service's life is not tied to the calling
        // component.
        context.applicationContext.startService(intent)
    }

    fun bindService(context: Context) {
        var intent = Intent(context, JWebSocketClientService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running, and the application context
        // matches the one used for unbinding.
        context.applicationContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            Log.e(TAG, "服务与活动成功绑定")
            // The binder is local to the process, so the cast gives direct access to the service
            // object and its current client.
            binder = iBinder as JWebSocketClientService.JWebSocketClientBinder
            jWebSClientService = binder!!.service
            client = jWebSClientService!!.client
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // Only logs; client keeps its last value.
            Log.e(TAG, "服务与活动成功断开")
        }
    }
}
