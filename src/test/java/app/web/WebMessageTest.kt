/*
 * Robolectric tests of MessageHandler's web message listener. It is driven with InvocationHandlers
 * shaped like the boundary objects a WebView hands over. They check that text and array buffer
 * payloads are recorded and that one reply proxy answers through the handler. They also check that
 * array buffers fall back to plain data without the feature, and that payload type 2 is dropped
 * before the proxy is taken. A non-main-frame message sets the proxy but adds no message.
 */
package app.web

import android.net.Uri
import android.webkit.WebView
import com.getcapacitor.MessageHandler
import java.lang.reflect.InvocationHandler
import java.util.concurrent.Callable
import org.chromium.support_lib_boundary.WebViewProvider
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WebMessageTest {

    private val webView = WebView(RuntimeEnvironment.getApplication())
    private val origin = Uri.parse("https://app.local")
    private val handler = MessageHandler()
    private val replies = ArrayList<String>()
    private var peer: Any? = null

    /** The reply proxy as the WebView hands it over: one peer per proxy, answers recorded. */
    private val replyProxy = InvocationHandler { _, method, args ->
        when (method.name) {
            "getOrCreatePeer" -> peer ?: (args[0] as Callable<*>).call().also { peer = it }
            else -> replies.add(args[0] as String)
        }
    }

    /**
     * The handler answers each method by name from the given pairs and returns null for any name
     * not listed.
     */
    private fun answering(vararg answers: Pair<String, Any?>) = InvocationHandler { _, method, _ -> mapOf(*answers)[method.name] }

    /**
     * Type 0 reads the payload through getAsString and type 1 through getAsArrayBuffer. getData
     * always answers "plain", the text read when array buffers are unsupported, and getPorts
     * returns the requested number of empty handlers.
     */
    private fun message(type: Int, payload: Any?, ports: Int = 0) = answering(
        "getData" to "plain",
        "getPorts" to Array(ports) { answering() },
        "getMessagePayload" to answering("getType" to type, "getAsString" to payload, "getAsArrayBuffer" to payload)
    )

    @After
    fun restoreProvider() {
        // WebViewProvider.supportedFeatures is global, and one test narrows it, so the full list
        // is restored after each test.
        WebViewProvider.supportedFeatures = arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
    }

    @Test
    fun pageMessagesReachTheHandler() {
        handler.listener.onPostMessage(webView, message(0, "hello", ports = 2), origin, true, replyProxy)
        handler.listener.onPostMessage(webView, message(1, byteArrayOf(1, 2, 3)), origin, true, replyProxy)

        assertEquals("hello", handler.messages[0].data)
        assertArrayEquals(byteArrayOf(1, 2, 3), handler.messages[1].arrayBuffer)
        assertSame(peer, handler.replyProxy)
        handler.replyProxy!!.postMessage("pong")
        assertEquals(listOf("pong"), replies)
        assertArrayEquals(arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"), handler.listener.getSupportedFeatures())
    }

    @Test
    fun withoutArrayBufferSupportThePlainDataIsRead() {
        // Without WEB_MESSAGE_ARRAY_BUFFER, a type 1 payload is taken from getData instead of its
        // bytes.
        WebViewProvider.supportedFeatures = arrayOf("WEB_MESSAGE_LISTENER")
        handler.listener.onPostMessage(webView, message(1, byteArrayOf(1)), origin, true, replyProxy)
        assertEquals("plain", handler.messages.single().data)
        assertNull(handler.messages.single().arrayBuffer)
    }

    @Test
    fun otherPayloadsAreDroppedAndSubFramesNotTakenIn() {
        handler.listener.onPostMessage(webView, message(2, null), origin, true, replyProxy)
        assertNull(handler.replyProxy)
        handler.listener.onPostMessage(webView, message(0, "from a frame"), origin, false, replyProxy)
        assertNotNull(handler.replyProxy)
        assertTrue(handler.messages.isEmpty())
    }
}
