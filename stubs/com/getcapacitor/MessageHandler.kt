// Stand-in for Capacitor's MessageHandler, which takes in the page's messages, and its listener holder l_2.
package com.getcapacitor

import android.net.Uri
import android.webkit.WebView
import app.web.HandlerDispatcher
import app.web.ReplyProxyAdapter
import webmessage.WebMessageData

class MessageHandler {

    /** The web-message listener the WebView calls. */
    @JvmField
    val listener = HandlerDispatcher(4, l_2(this))

    @JvmField
    var replyProxy: ReplyProxyAdapter? = null

    @JvmField
    val messages = ArrayList<WebMessageData>()

    companion object {

        /** Keeps the reply proxy and takes in main-frame messages only. */
        @JvmStatic
        fun a(handler: MessageHandler, webView: WebView, data: WebMessageData, uri: Uri, isMainFrame: Boolean, replyProxy: ReplyProxyAdapter) {
            handler.replyProxy = replyProxy
            if (isMainFrame) {
                handler.messages.add(data)
            }
        }
    }
}

class l_2(@JvmField val a: Any)
