package remote

/** A call run against a service client; completes source, a TaskSource, when done. */
interface RemoteInvocation {

    fun accept(client: Any?, source: Any?)
}

/** The key under which a listener is registered. */
data class ListenerHandle(val listener: Any?)
