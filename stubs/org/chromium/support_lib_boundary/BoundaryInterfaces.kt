// Stand-in for the WebView support library's boundary interfaces, and the WebView provider's feature list.
package org.chromium.support_lib_boundary

import android.net.Uri
import android.webkit.WebView
import java.lang.reflect.InvocationHandler
import java.util.concurrent.Callable

interface WebMessageListenerBoundaryInterface {

    fun onPostMessage(webView: WebView, message: InvocationHandler, uri: Uri, isMainFrame: Boolean, javaScriptReplyProxy: InvocationHandler)

    fun getSupportedFeatures(): Array<String>
}

interface WebMessageBoundaryInterface {

    val data: String?

    val ports: Array<InvocationHandler>

    val messagePayload: InvocationHandler
}

interface WebMessagePayloadBoundaryInterface {

    val type: Int

    val asString: String

    val asArrayBuffer: ByteArray
}

interface WebMessagePortBoundaryInterface

interface JsReplyProxyBoundaryInterface {

    fun postMessage(message: String)

    fun getOrCreatePeer(creator: Callable<Any>): Any
}

/** The features the installed WebView provider supports. */
object WebViewProvider {

    /**
     * Fixed to these two features and settable here, whereas a real WebView provider reports its
     * own supported features at runtime.
     */
    @JvmField
    var supportedFeatures = arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
}
