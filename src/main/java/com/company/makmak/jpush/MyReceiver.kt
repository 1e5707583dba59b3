/*
 * Handles push-service broadcasts inside one try block, so any failure is swallowed and the
 * broadcast is dropped. Malformed extras JSON is one such failure. The companion helper formats a
 * bundle's keys and values into a log string, and it reads the notification id and the connection
 * flag with typed getters.
 */
package com.company.makmak.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.company.makmak.module.chat.JpushNotificationExtras
import com.company.makmak.ui.MainActivity
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * Dispatches push broadcasts by action string: custom messages are passed on, an opened
 * notification opens the main screen (the message tab when its extras carry type 5), and the other
 * listed actions are accepted and ignored.
 */
class MyReceiver : BroadcastReceiver() {

    /**
     * Each branch compares a literal against the action, so a null action matches no branch and
     * nothing runs.
     */
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val bundle = intent.getExtras()
            if ("cn.jpush.android.intent.REGISTRATION" == intent.getAction()) {
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.getAction()) {
                processCustomMessage(context, bundle)
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.getAction()) {
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.getAction()) {
                // Gson returns null for a missing EXTRA string, which makes the type fall back to
                // 0. Malformed JSON throws instead, the outer catch swallows it, and no screen
                // opens. For example, extras {"type":5} pass 5 to MainActivity.
                val extras = Gson().fromJson(bundle?.getString("cn.jpush.android.EXTRA"), JpushNotificationExtras::class.java)
                // The receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed
                // to start MainActivity from it.
                context.startActivity(Intent(context, MainActivity::class.java).putExtra("type", extras?.type ?: 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else if ("cn.jpush.android.intent.CONNECTION" == intent.getAction()) {
                val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)

            }
        } catch (e: Exception) {
        }

    }

    private fun processCustomMessage(context: Context?, bundle: Bundle?) {
    }

    companion object {
        private const val TAG = "MyReceiver"

        // 打印所有的 intent extra 数据
        private fun printBundle(bundle: Bundle?): String {
            val sb = StringBuilder()
            for (key in bundle!!.keySet()) {
                if (key == "cn.jpush.android.NOTIFICATION_ID") {
                    sb.append("\nkey:$key, value:${bundle.getInt(key)}".trimIndent())
                } else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
                    sb.append("\nkey:$key, value:${bundle.getBoolean(key)}".trimIndent())
                } else if (key == "cn.jpush.android.EXTRA") {
                    // An absent or empty EXTRA is logged and skipped, so that key adds nothing to
                    // the result.
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        Log.e(TAG, "This message has no Extra data")
                        continue
                    }

                    try {
                        // For EXTRA {"a":1,"b":"x"}, this adds "key:cn.jpush.android.EXTRA, value:
                        // [a - 1]" and a matching entry for b. A parse error only logs.
                        val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                        val it = json.keys()

                        while (it.hasNext()) {
                            val myKey = it.next().toString()
                            sb.append("\nkey:" + key + ", value: [" +
                                    myKey + " - " + json.optString(myKey) + "]")
                        }
                    } catch (e: JSONException) {
                        Log.e(TAG, "Get message extra JSON error!")
                    }

                } else {
                    sb.append("\nkey:$key, value:${bundle.get(key)}".trimIndent())
                }
            }
            return sb.toString()
        }
    }

}
