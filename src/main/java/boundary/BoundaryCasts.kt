package boundary

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object BoundaryCasts {

    /** Views an InvocationHandler that the WebView hands over as the given boundary interface. */
    @JvmStatic
    fun <T> castTo(type: Class<T>, handler: InvocationHandler?): T {
        return type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type), handler))
    }
}
