/*
 * Base socket client on the RFC 6455 protocol whose callbacks only log; JWebSocketClientService
 * subclasses it to forward messages.
 */
package com.company.makmak.service

import android.util.Log

import java.net.URI

import org.java_websocket.client.WebSocketClient
import org.java_websocket.drafts.Draft_6455
import org.java_websocket.handshake.ServerHandshake

open class JWebSocketClient (serverUri: URI) : WebSocketClient(serverUri, Draft_6455()) {

    override fun onOpen(handshakedata: ServerHandshake) {
        Log.e("JWebSocketClient", "onOpen()")
    }

    /**
     * Overridden in the service's anonymous subclass; this default discards the text.
     */
    override fun onMessage(message: String) {
        Log.e("JWebSocketClient", "onMessage()")
    }

    override fun onClose(code: Int, reason: String, remote: Boolean) {
        Log.e("JWebSocketClient", "onClose()")
    }

    override fun onError(ex: Exception) {
        Log.e("JWebSocketClient", "onError()")
    }

}
