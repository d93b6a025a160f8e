package content

import java.io.FileNotFoundException

/** A content uri with no file behind it; the message is the uri's text. */
class ContentFileNotFoundException(uri: String, cause: Throwable) : FileNotFoundException(uri) {

    init {
        initCause(cause)
    }
}

/** An operation that the content provider does not support. */
class UnsupportedOperationWrapper(cause: Throwable) : Exception(cause)

/** The bytes that fetchWithCoroutine writes to a uri. */
class ContentPayload(@JvmField val bytes: ByteArray)
