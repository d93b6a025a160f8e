package app.web

import org.chromium.support_lib_boundary.WebViewProvider

/** WebView features that the installed WebView provider may lack. */
object WebFeatures {

    @JvmField
    val messageArrayBuffer = Feature("WEB_MESSAGE_ARRAY_BUFFER")

    class Feature(private val name: String) {

        fun isSupported(): Boolean = name in WebViewProvider.supportedFeatures
    }
}
