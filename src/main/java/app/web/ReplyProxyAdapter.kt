package app.web

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface

/** Answers the page that sent a web message, through the reply proxy that came with it. */
class ReplyProxyAdapter(private val proxy: JsReplyProxyBoundaryInterface) {

    fun postMessage(message: String) {
        proxy.postMessage(message)
    }
}
